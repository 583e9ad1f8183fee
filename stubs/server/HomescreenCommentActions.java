// Stand-in for the app's servers (stubs/server): comment/*homescreen actions. Table
// "commenthomescreen": {id, homescreen, user, text, tags, mentions, datetime}. Comments are
// answered with their author's public fields, as CommentSerializer reads them.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class HomescreenCommentActions {

    private HomescreenCommentActions() {}

    public static final String AREA = "comment";
    static final String TABLE = "commenthomescreen";

    private static List<JSONObject> comments(Call call) {
        String homescreen = call.param("homescreen");
        List<JSONObject> rows = call.table(TABLE).where(row -> row.optString("homescreen").equals(homescreen));
        rows.sort((a, b) -> Long.compare(a.optLong("datetime"), b.optLong("datetime")));
        return rows;
    }

    /** How many comments the homescreen has. */
    public static String check_commentshomescreen(Call call) {
        return String.valueOf(comments(call).size());
    }

    /** The comments, oldest first, paged by lastlimit/limit. */
    public static String get_commentshomescreen(Call call) throws Exception {
        List<JSONObject> rows = comments(call);
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", rows.size());
        List<JSONObject> out = new ArrayList<>();
        for (int i = from; i < rows.size() && out.size() < limit; i++) {
            JSONObject row = rows.get(i);
            JSONObject user = call.table("users").first("id", row.optString("user"));
            JSONObject json = user == null ? new JSONObject() : UserActions.publicJson(user);
            json.put("id", row.optString("id")).put("user", row.optString("user")).put("homescreen", row.optString("homescreen"))
                    .put("datetime", String.valueOf(row.optLong("datetime"))).put("text", row.optString("text"));
            if (!json.has("authorization")) json.put("authorization", Protocol.AUTHORIZATION_NORMAL);
            out.add(json);
        }
        return Call.array(out);
    }

    /** The signed-in user's comments on homescreens, for the app's duplicate check (ClsDuplicateComment). */
    public static String get_duplicatecommentshomescreen(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : call.table(TABLE).find("user", call.userId())) {
            JSONObject json = UserActions.publicJson(call.user());
            json.put("id", row.optString("id")).put("user", row.optString("user")).put("homescreen", row.optString("homescreen"))
                    .put("datetime", String.valueOf(row.optLong("datetime"))).put("text", row.optString("text"));
            out.add(json);
        }
        return Call.array(out);
    }

    public static String insert_commenthomescreen(Call call) throws Exception {
        String id = call.param("comment");
        if (!call.signedIn() || id.isEmpty() || HomescreenActions.find(call, call.param("homescreen")) == null
                || call.table(TABLE).first("id", id) != null) return Protocol.ERROR;
        call.table(TABLE).insert(new JSONObject().put("id", id).put("homescreen", call.param("homescreen")).put("user", call.userId())
                .put("text", call.param("text")).put("tags", call.param("tags")).put("mentions", call.param("mentions")).put("datetime", Call.now()));
        return Protocol.SUCCESS;
    }

    /** Its author, the homescreen's uploader or a moderator may remove a comment. */
    public static String remove_commenthomescreen(Call call) {
        JSONObject row = call.table(TABLE).first("id", call.param("comment"));
        if (row == null || !call.signedIn()) return Protocol.ERROR;
        JSONObject homescreen = HomescreenActions.find(call, row.optString("homescreen"));
        boolean allowed = row.optString("user").equals(call.userId()) || call.isModerator() || call.isAdmin()
                || (homescreen != null && homescreen.optString("user").equals(call.userId()));
        if (!allowed) return Protocol.ERROR;
        call.table(TABLE).remove(r -> r == row);
        return Protocol.SUCCESS;
    }
}
