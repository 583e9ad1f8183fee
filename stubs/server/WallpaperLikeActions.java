// Stand-in for the app's servers (stubs/server): like/*wallpaper actions. Table "likewallpaper":
// {wallpaper, user, datetime}, one row per user and wallpaper.
package server;

import org.json.JSONObject;

import java.util.List;

public final class WallpaperLikeActions {

    private WallpaperLikeActions() {}

    public static final String AREA = "like";
    static final String TABLE = "likewallpaper";

    static List<JSONObject> likes(Call call) {
        String wallpaper = call.param("wallpaper");
        return call.table(TABLE).where(row -> row.optString("wallpaper").equals(wallpaper));
    }

    /** 1 when the signed-in user likes the wallpaper, else 0. */
    public static String check_likewallpaper(Call call) {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        for (JSONObject like : likes(call)) if (like.optString("user").equals(call.userId())) return "1";
        return "0";
    }

    /** How many users like the wallpaper. */
    public static String get_likeswallpaper(Call call) {
        return String.valueOf(likes(call).size());
    }

    public static String insert_likewallpaper(Call call) throws Exception {
        if (!call.signedIn() || WallpaperActions.find(call, call.param("wallpaper")) == null) return Protocol.ERROR;
        if (check_likewallpaper(call).equals("0")) {
            call.table(TABLE).insert(new JSONObject().put("wallpaper", call.param("wallpaper")).put("user", call.userId()).put("datetime", Call.now()));
        }
        return Protocol.SUCCESS;
    }

    public static String remove_likewallpaper(Call call) {
        if (!call.signedIn()) return Protocol.ERROR;
        String wallpaper = call.param("wallpaper");
        call.table(TABLE).remove(row -> row.optString("wallpaper").equals(wallpaper) && row.optString("user").equals(call.userId()));
        return Protocol.SUCCESS;
    }
}
