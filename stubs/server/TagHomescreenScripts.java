// Stand-in for the app's servers (stubs/server): the tag screen's homescreens tab,
// homescreen/get_taghomescreen.php (form post: control, tag, lastlimit, limit), on the listed rows
// of table "homescreen" that carry the tag, newest first.
package server;

import org.json.JSONObject;

import java.util.List;

public final class TagHomescreenScripts {

    public static final String AREA = "homescreen";

    private static final String[] TEXT = {"id", "user", "url", "date", "launchername", "launcherurl", "widgetname",
            "widgetprovider", "widgeturl", "iconname", "iconurl", "wallpaperid", "wallpaperurl", "info", "launcherbackup", "tags", "text"};
    private static final String[] NUMBERS = {"colorpalette"};

    private TagHomescreenScripts() {}

    public static String get_taghomescreen(Call call) throws Exception {
        List<JSONObject> rows = call.table("homescreen").where(row -> SearchStore.listed(row) && SearchStore.tagged(row, call.param("tag")));
        return SearchStore.page(call, rows, row -> SearchStore.keys(row, TEXT, NUMBERS));
    }
}
