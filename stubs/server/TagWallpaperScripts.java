// Stand-in for the app's servers (stubs/server): the tag screen's wallpaper tab,
// wallpaper/get_tagwallpaper.php (form post: control, tag, lastlimit, limit), on the published
// rows of table "wallpaper" (WallpaperActions) that carry the tag, newest first.
package server;

import org.json.JSONObject;

import java.util.List;

public final class TagWallpaperScripts {

    public static final String AREA = "wallpaper";

    private TagWallpaperScripts() {}

    public static String get_tagwallpaper(Call call) throws Exception {
        List<JSONObject> rows = call.table(WallpaperActions.TABLE).where(row -> WallpaperActions.published(row) && SearchStore.tagged(row, call.param("tag")));
        return SearchStore.page(call, rows, row -> WallpaperActions.json(row).put("credit", row.optString("credit")));
    }
}
