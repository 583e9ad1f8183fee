// Stand-in for the app's servers (stubs/server): favorite/*wallpaper actions. Table
// "favoritewallpaper": {wallpaper, user, datetime}, one row per user and wallpaper.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class WallpaperFavoriteActions {

    private WallpaperFavoriteActions() {}

    public static final String AREA = "favorite";
    static final String TABLE = "favoritewallpaper";

    private static List<JSONObject> mine(Call call) {
        String wallpaper = call.param("wallpaper");
        return call.table(TABLE).where(row -> row.optString("wallpaper").equals(wallpaper) && row.optString("user").equals(call.userId()));
    }

    /** 1 when the signed-in user has the wallpaper among its favourites, else 0. */
    public static String check_favoritewallpaper(Call call) {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        return mine(call).isEmpty() ? "0" : "1";
    }

    public static String insert_favoritewallpaper(Call call) throws Exception {
        if (!call.signedIn() || WallpaperActions.find(call, call.param("wallpaper")) == null) return Protocol.ERROR;
        if (mine(call).isEmpty()) {
            call.table(TABLE).insert(new JSONObject().put("wallpaper", call.param("wallpaper")).put("user", call.userId()).put("datetime", Call.now()));
        }
        return Protocol.SUCCESS;
    }

    public static String remove_favoritewallpaper(Call call) {
        if (!call.signedIn()) return Protocol.ERROR;
        List<JSONObject> rows = mine(call);
        call.table(TABLE).remove(rows::contains);
        return Protocol.SUCCESS;
    }

    /** The signed-in user's favourite wallpapers, latest first, paged by lastlimit/limit. */
    public static String get_favoritewallpaper(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        List<JSONObject> favorites = call.table(TABLE).find("user", call.userId());
        favorites.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject favorite : favorites) {
            JSONObject row = WallpaperActions.find(call, favorite.optString("wallpaper"));
            if (row != null && WallpaperActions.published(row)) rows.add(WallpaperActions.json(row));
        }
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", rows.size());
        return Call.array(rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + Math.max(0, limit))));
    }
}
