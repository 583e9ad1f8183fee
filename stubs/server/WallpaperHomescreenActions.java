// Stand-in for the app's servers (stubs/server): homescreen/*wallpaperhomescreen, the home screens
// (table "homescreen", its rows in the keys HomescreenUtility reads) made with a wallpaper
// (their "wallpaperid").
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class WallpaperHomescreenActions {

    private WallpaperHomescreenActions() {}

    public static final String AREA = "homescreen";

    private static List<JSONObject> homescreens(Call call) {
        String wallpaper = call.param("wallpaper");
        List<JSONObject> rows = call.table("homescreen").where(row -> row.optString("wallpaperid").equals(wallpaper)
                && !row.optString("id").startsWith(WallpaperActions.TYPE_TOBEAPPROVED));
        rows.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        return rows;
    }

    /** How many home screens use the wallpaper. */
    public static String check_wallpaperhomescreen(Call call) {
        return String.valueOf(homescreens(call).size());
    }

    /** Those home screens, latest first, at most limit. */
    public static String get_wallpaperhomescreen(Call call) {
        List<JSONObject> rows = homescreens(call);
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", rows.size());
        List<JSONObject> out = new ArrayList<>();
        for (int i = from; i < rows.size() && out.size() < limit; i++) out.add(rows.get(i));
        return Call.array(out);
    }
}
