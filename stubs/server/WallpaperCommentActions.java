// Stand-in for the app's servers (stubs/server): comment/*wallpaper actions. Table
// "commentwallpaper": {id (made by the app), wallpaper, user, text, tags, mentions, datetime}.
// Comments are answered with their author's public fields, as CommentSerializer reads them.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class WallpaperCommentActions {

    private WallpaperCommentActions() {}

    public static final String AREA = "comment";
    static final String TABLE = "commentwallpaper";

    private static List<JSONObject> comments(Call call) {
        String wallpaper = call.param("wallpaper");
        List<JSONObject> rows = call.table(TABLE).where(row -> row.optString("wallpaper").equals(wallpaper));
        rows.sort((a, b) -> Long.compare(a.optLong("datetime"), b.optLong("datetime")));
        return rows;
    }

    /** How many comments the wallpaper has. */
    public static String check_commentswallpaper(Call call) {
        return String.valueOf(comments(call).size());
    }

    /** The comments, oldest first, paged by lastlimit/limit. */
    public static String get_commentswallpaper(Call call) throws Exception {
        List<JSONObject> rows = comments(call);
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", rows.size());
        List<JSONObject> out = new ArrayList<>();
        for (int i = from; i < rows.size() && out.size() < limit; i++) {
            JSONObject row = rows.get(i);
            JSONObject user = call.table("users").first("id", row.optString("user"));
            JSONObject json = user == null ? new JSONObject() : UserActions.publicJson(user);
            json.put("id", row.optString("id")).put("user", row.optString("user")).put("wallpaper", row.optString("wallpaper"))
                    .put("datetime", String.valueOf(row.optLong("datetime"))).put("text", row.optString("text"));
            if (!json.has("authorization")) json.put("authorization", Protocol.AUTHORIZATION_NORMAL);
            out.add(json);
        }
        return Call.array(out);
    }

    /** The signed-in user's comments on wallpapers, for the app's duplicate check (DuplicateCommentCache). */
    public static String get_duplicatecommentswallpaper(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : call.table(TABLE).find("user", call.userId())) {
            out.add(CommunityStore.withAuthor(call, new JSONObject().put("id", row.optString("id")).put("wallpaper", row.optString("wallpaper"))
                    .put("datetime", String.valueOf(row.optLong("datetime"))).put("text", row.optString("text")), call.userId()));
        }
        return Call.array(out);
    }

    public static String insert_commentwallpaper(Call call) throws Exception {
        String id = call.param("comment");
        if (!call.signedIn() || id.isEmpty() || WallpaperActions.find(call, call.param("wallpaper")) == null
                || call.table(TABLE).first("id", id) != null) return Protocol.ERROR;
        call.table(TABLE).insert(new JSONObject().put("id", id).put("wallpaper", call.param("wallpaper")).put("user", call.userId())
                .put("text", call.param("text")).put("tags", call.param("tags")).put("mentions", call.param("mentions")).put("datetime", Call.now()));
        return Protocol.SUCCESS;
    }

    /** Its author, the wallpaper's uploader or a moderator may remove a comment. */
    public static String remove_commentwallpaper(Call call) {
        JSONObject row = call.table(TABLE).first("id", call.param("comment"));
        if (row == null || !call.signedIn()) return Protocol.ERROR;
        JSONObject wallpaper = WallpaperActions.find(call, row.optString("wallpaper"));
        boolean allowed = row.optString("user").equals(call.userId()) || call.isModerator() || call.isAdmin()
                || (wallpaper != null && wallpaper.optString("user").equals(call.userId()));
        if (!allowed) return Protocol.ERROR;
        call.table(TABLE).remove(r -> r == row);
        return Protocol.SUCCESS;
    }
}
