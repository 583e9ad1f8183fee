// Stand-in for the app's servers (stubs/server): the search screen's mockups tab, on the approved
// rows of table "mockup" (MockupActions), matched by title, text and tags.
package server;

import org.json.JSONObject;

import java.util.List;

public final class SearchMockupActions {

    public static final String AREA = "mockup";

    private SearchMockupActions() {}

    private static String search(Call call, List<String> words) throws Exception {
        List<JSONObject> rows = call.table("mockup").where(row -> MockupActions.approved(row)
                && SearchStore.matches(words, row, "title", "text", "tags"));
        return SearchStore.page(call, rows, MockupActions::answer);
    }

    public static String get_searchmockup(Call call) throws Exception {
        return search(call, SearchStore.words(call));
    }

    public static String get_previewsearchmockup(Call call) throws Exception {
        return search(call, List.of());
    }
}
