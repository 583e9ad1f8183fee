// Stand-in for the app's servers (stubs/server): the search screen's ringtones tab, on the listed
// rows of table "ringtones", matched by title, author, text and tags, answered under the keys the
// app's RingtonesUtility reads.
package server;

import org.json.JSONObject;

import java.util.List;

public final class SearchRingtonesActions {

    public static final String AREA = "ringtones";

    private static final String[] TEXT = {"id", "user", "url", "tags", "date", "size", "title", "author", "duration", "text"};
    private static final String[] NUMBERS = {"downloads", "type", "views"};

    private SearchRingtonesActions() {}

    private static String search(Call call, List<String> words) throws Exception {
        List<JSONObject> rows = call.table("ringtones").where(row -> SearchStore.listed(row)
                && SearchStore.matches(words, row, "title", "author", "text", "tags"));
        return SearchStore.page(call, rows, row -> SearchStore.keys(row, TEXT, NUMBERS));
    }

    public static String get_searchringtones(Call call) throws Exception {
        return search(call, SearchStore.words(call));
    }

    public static String get_previewsearchringtones(Call call) throws Exception {
        return search(call, List.of());
    }
}
