// Stand-in for the app's servers (stubs/server): the tag screen's ringtones tab,
// ringtones/get_tagringtones.php (form post: control, tag, lastlimit, limit), on the listed rows of
// table "ringtones" that carry the tag, newest first.
package server;

import org.json.JSONObject;

import java.util.List;

public final class TagRingtonesScripts {

    public static final String AREA = "ringtones";

    private static final String[] TEXT = {"id", "user", "url", "tags", "date", "size", "title", "author", "duration", "text"};
    private static final String[] NUMBERS = {"downloads"};

    private TagRingtonesScripts() {}

    public static String get_tagringtones(Call call) throws Exception {
        List<JSONObject> rows = call.table("ringtones").where(row -> SearchStore.listed(row) && SearchStore.tagged(row, call.param("tag")));
        return SearchStore.page(call, rows, row -> SearchStore.keys(row, TEXT, NUMBERS));
    }
}
