// Stand-in for the app's servers (stubs/server): the comments under a mockup ("comment/...mockup"),
// rows {id, mockup, user, datetime, text} of table "commentmockup", answered with their author.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MockupCommentActions {

    public static final String AREA = "comment";

    private MockupCommentActions() {}

    static JSONObject answer(Call call, JSONObject comment) throws Exception {
        JSONObject answer = new JSONObject().put("id", comment.optString("id")).put("mockup", comment.optString("mockup"))
                .put("datetime", comment.optString("datetime")).put("text", comment.optString("text"));
        JSONObject user = call.table("users").first("id", comment.optString("user"));
        JSONObject author = user == null ? new JSONObject().put("id", comment.optString("user")) : UserActions.publicJson(user);
        for (String field : new String[]{"displayname", "familyname", "givenname", "photo", "creativename", "creativephoto", "creativenickname"}) {
            answer.put(field, author.optString(field));
        }
        return answer.put("user", comment.optString("user")).put("authorization", author.optInt("authorization"));
    }

    /** A mockup's comments, newest first, one page ("limit", "lastlimit"). */
    public static String get_commentsmockup(Call call) throws Exception {
        List<JSONObject> comments = call.table("commentmockup").find("mockup", call.param("mockup"));
        comments.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", Integer.MAX_VALUE);
        List<JSONObject> answers = new ArrayList<>();
        for (int i = from; i < comments.size() && answers.size() < limit; i++) answers.add(answer(call, comments.get(i)));
        return Call.array(answers);
    }

    public static String insert_commentmockup(Call call) throws Exception {
        String id = call.param("comment");
        if (!call.signedIn() || id.isEmpty() || call.param("text").trim().isEmpty()) return Protocol.ERROR;
        JSONObject mockup = MockupActions.mockup(call, call.param("mockup"));
        if (mockup == null || !MockupActions.approved(mockup) || call.table("commentmockup").first("id", id) != null) return Protocol.ERROR;
        call.table("commentmockup").insert(new JSONObject().put("id", id).put("mockup", mockup.optString("id"))
                .put("user", call.userId()).put("datetime", Call.now()).put("text", call.param("text")));
        return Protocol.SUCCESS;
    }

    /** The author, or an admin or moderator, removes a comment. */
    public static String remove_commentmockup(Call call) throws Exception {
        JSONObject comment = call.table("commentmockup").first("id", call.param("comment"));
        if (comment == null || !call.signedIn()) return Protocol.ERROR;
        if (!call.userId().equals(comment.optString("user")) && !call.isAdmin() && !call.isModerator()) return Protocol.ERROR;
        call.table("commentmockup").remove(c -> c == comment);
        return Protocol.SUCCESS;
    }
}
