// Stand-in for the app's servers (stubs/server): the search screen's homescreens tab, on the listed
// rows of table "homescreen", matched by launcher, widget and icon names, text and tags, answered
// under the keys the app's HomescreenUtility reads.
package server;

import org.json.JSONObject;

import java.util.List;

public final class SearchHomescreenActions {

    public static final String AREA = "homescreen";

    private static final String[] TEXT = {"id", "user", "url", "date", "launchername", "launcherurl", "widgetname",
            "widgetprovider", "widgeturl", "iconname", "iconurl", "wallpaperid", "wallpaperurl", "launcherbackup", "tags", "text"};
    private static final String[] NUMBERS = {"colorpalette", "views"};

    private SearchHomescreenActions() {}

    private static String search(Call call, List<String> words) throws Exception {
        List<JSONObject> rows = call.table("homescreen").where(row -> SearchStore.listed(row)
                && SearchStore.matches(words, row, "launchername", "widgetname", "iconname", "text", "tags"));
        return SearchStore.page(call, rows, row -> SearchStore.keys(row, TEXT, NUMBERS));
    }

    public static String get_searchhomescreen(Call call) throws Exception {
        return search(call, SearchStore.words(call));
    }

    public static String get_previewsearchhomescreen(Call call) throws Exception {
        return search(call, List.of());
    }
}
