// Stand-in for the app's servers (stubs/server): the tag screen's posts tab,
// post/get_tagpost.php (form post: control, user, tag, lastlimit, limit), on the approved rows of
// table "post" (CommunityStore) that carry the tag, newest first, each with its author, whether
// the asking user liked it, and its "type" and "shared" count as that tab reads them.
package server;

import org.json.JSONObject;

import java.util.List;

public final class TagPostScripts {

    public static final String AREA = "post";

    private TagPostScripts() {}

    public static String get_tagpost(Call call) throws Exception {
        List<JSONObject> rows = call.table("post").where(post -> CommunityStore.approved(post) && SearchStore.tagged(post, call.param("tag")));
        return SearchStore.page(call, rows, post -> CommunityStore.answer(call, post)
                .put("type", post.optInt("type")).put("shared", post.optInt("shared")));
    }
}
