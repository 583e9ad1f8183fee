// Stand-in for the app's servers (stubs/server): the search screen's wallpapers tab, on the
// published rows of table "wallpaper" (WallpaperActions), matched by title, text and tags.
package server;

import org.json.JSONObject;

import java.util.List;

public final class SearchWallpaperActions {

    public static final String AREA = "wallpaper";

    private SearchWallpaperActions() {}

    private static String search(Call call, List<String> words) throws Exception {
        List<JSONObject> rows = call.table(WallpaperActions.TABLE).where(row -> WallpaperActions.published(row)
                && SearchStore.matches(words, row, "title", "text", "tags"));
        return SearchStore.page(call, rows, WallpaperActions::json);
    }

    public static String get_searchwallpaper(Call call) throws Exception {
        return search(call, SearchStore.words(call));
    }

    public static String get_previewsearchwallpaper(Call call) throws Exception {
        return search(call, List.of());
    }
}
