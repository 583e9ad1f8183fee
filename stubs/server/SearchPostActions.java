// Stand-in for the app's servers (stubs/server): the search screen's posts tab, on the approved
// rows of table "post" (CommunityStore), matched by title, text, tags and topic.
package server;

import org.json.JSONObject;

import java.util.List;

public final class SearchPostActions {

    public static final String AREA = "post";

    private SearchPostActions() {}

    private static String search(Call call, List<String> words) throws Exception {
        List<JSONObject> rows = call.table("post").where(post -> post.optString("id").startsWith(CommunityStore.APPROVED)
                && SearchStore.matches(words, post, "title", "text", "tags", "topic"));
        return SearchStore.page(call, rows, post -> CommunityStore.answer(call, post));
    }

    public static String get_searchpost(Call call) throws Exception {
        return search(call, SearchStore.words(call));
    }

    public static String get_previewsearchpost(Call call) throws Exception {
        return search(call, List.of());
    }
}
