// Stand-in for the app's servers (stubs/server): wallpaper/remove_approvehomescreenwallpaper, the
// approve queue's "remove all": drops the wallpapers still waiting for approval that the homescreens
// removed by homescreen/remove_approvehomescreen were uploaded with (noted in table
// "approvehomescreenwallpaper").
package server;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public final class HomescreenWallpaperActions {

    private HomescreenWallpaperActions() {}

    public static final String AREA = "wallpaper";
    static final String TABLE = "approvehomescreenwallpaper";

    public static String remove_approvehomescreenwallpaper(Call call) {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        Set<String> wallpapers = new HashSet<>();
        for (JSONObject row : call.table(TABLE).all()) wallpapers.add(row.optString("wallpaper"));
        call.table(TABLE).clear();
        call.table(WallpaperActions.TABLE).remove(row -> row.optString("id").startsWith(WallpaperActions.TYPE_TOBEAPPROVED)
                && wallpapers.contains(row.optString("id")));
        return Protocol.SUCCESS;
    }
}
