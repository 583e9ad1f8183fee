// Stand-in for the app's servers (stubs/server): the search screen's users tab, on table "users".
// A user matches by creative nickname, creative name or display name; banned users are not listed.
package server;

import org.json.JSONObject;

import java.util.List;

public final class SearchUserActions {

    public static final String AREA = "user";

    private SearchUserActions() {}

    private static String search(Call call, List<String> words) throws Exception {
        List<JSONObject> rows = call.table("users").where(user -> user.optInt("banned") == Protocol.NOT_BANNED
                && SearchStore.matches(words, user, "creativenickname", "creativename", "displayname"));
        return SearchStore.page(call, rows, UserActions::publicJson);
    }

    public static String get_searchuser(Call call) throws Exception {
        return search(call, SearchStore.words(call));
    }

    public static String get_previewsearchuser(Call call) throws Exception {
        return search(call, List.of());
    }
}
