// Stand-in for the app's servers (stubs/server): the community's "comment/..." actions, on the
// commentpost rows of CommunityStore.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class CommunityCommentActions {

    public static final String AREA = "comment";

    private CommunityCommentActions() {}

    static JSONObject answer(Call call, JSONObject comment) throws Exception {
        JSONObject answer = new JSONObject().put("id", comment.optString("id")).put("post", comment.optString("post"))
                .put("datetime", comment.optString("datetime")).put("text", comment.optString("text"));
        return CommunityStore.withAuthor(call, answer, comment.optString("user"));
    }

    /** A post's comments, newest first, one page ("limit", "lastlimit"). */
    public static String get_commentspost(Call call) throws Exception {
        String post = call.param("post");
        List<JSONObject> comments = call.table("commentpost").find("post", post);
        comments.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", Integer.MAX_VALUE);
        List<JSONObject> answers = new ArrayList<>();
        for (int i = from; i < comments.size() && answers.size() < limit; i++) answers.add(answer(call, comments.get(i)));
        return Call.array(answers);
    }

    /** The signed-in user's comments on posts, for the app's duplicate check. */
    public static String get_duplicatecommentspost(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR;
        List<JSONObject> answers = new ArrayList<>();
        for (JSONObject comment : call.table("commentpost").find("user", call.userId())) answers.add(answer(call, comment));
        return Call.array(answers);
    }

    public static String insert_commentpost(Call call) throws Exception {
        String id = call.param("comment");
        if (!call.signedIn() || id.isEmpty() || call.param("text").trim().isEmpty()) return Protocol.ERROR;
        if (CommunityStore.post(call, call.param("post")) == null || call.table("commentpost").first("id", id) != null) return Protocol.ERROR;
        call.table("commentpost").insert(new JSONObject().put("id", id).put("post", call.param("post")).put("user", call.userId())
                .put("datetime", Call.now()).put("text", call.param("text")).put("tags", call.param("tags"))
                .put("mentions", call.param("mentions")));
        return Protocol.SUCCESS;
    }

    /** The author, or an admin or moderator, removes a comment. */
    public static String remove_commentpost(Call call) throws Exception {
        JSONObject comment = call.table("commentpost").first("id", call.param("comment"));
        if (comment == null || !call.signedIn()) return Protocol.ERROR;
        if (!call.userId().equals(comment.optString("user")) && !call.isAdmin() && !call.isModerator()) return Protocol.ERROR;
        call.table("commentpost").remove(c -> c == comment);
        return Protocol.SUCCESS;
    }
}
