// Stand-in for the app's servers (stubs/server): the community's "post/..." actions, on the rows
// of CommunityStore.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class CommunityPostActions {

    public static final String AREA = "post";

    private CommunityPostActions() {}

    /** type 0: every approved post; type 1: the approved posts of the official account. */
    public static String get_typepost(Call call) throws Exception {
        int type = call.intParam("type", 0);
        List<JSONObject> posts = call.table("post").where(p -> CommunityStore.approved(p)
                && (type != 1 || CommunityStore.OFFICIAL_USER.equals(p.optString("user"))));
        return CommunityStore.page(call, CommunityStore.sorted(call, posts, call.intParam("order", 1)));
    }

    /** The approved posts of the users the signed-in user follows. */
    public static String get_followingpost(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR;
        List<String> followed = new ArrayList<>();
        for (JSONObject row : call.table("follower").find("follower", call.userId())) followed.add(row.optString("user"));
        List<JSONObject> posts = call.table("post").where(p -> CommunityStore.approved(p) && followed.contains(p.optString("user")));
        return CommunityStore.page(call, CommunityStore.sorted(call, posts, call.intParam("order", 1)));
    }

    /** The approved posts of one topic. */
    public static String get_topicpost(Call call) throws Exception {
        String topic = call.param("topic");
        List<JSONObject> posts = call.table("post").where(p -> CommunityStore.approved(p) && topic.equalsIgnoreCase(p.optString("topic")));
        return CommunityStore.page(call, CommunityStore.sorted(call, posts, call.intParam("order", 1)));
    }

    /** One post, as a one-row array. */
    public static String get_post(Call call) throws Exception {
        JSONObject post = CommunityStore.post(call, call.param("post"));
        if (post == null) return "[]";
        List<JSONObject> one = new ArrayList<>();
        one.add(CommunityStore.answer(call, post));
        return Call.array(one);
    }

    /** The posts waiting for approval (admins and moderators only), oldest first. */
    public static String get_approvepost(Call call) throws Exception {
        if (!call.isAdmin() && !call.isModerator()) return Protocol.ERROR;
        List<JSONObject> posts = call.table("post").where(p -> p.optString("id").startsWith(CommunityStore.TO_BE_APPROVED));
        posts.sort((a, b) -> Long.compare(a.optLong("datetime"), b.optLong("datetime")));
        return CommunityStore.page(call, posts);
    }

    /** How many posts wait for approval (0 for everyone but admins and moderators). */
    public static String check_approvepost(Call call) throws Exception {
        if (!call.isAdmin() && !call.isModerator()) return "0";
        return String.valueOf(call.table("post").where(p -> p.optString("id").startsWith(CommunityStore.TO_BE_APPROVED)).size());
    }

    /** The signed-in user's own posts, for the duplicate check. */
    public static String get_duplicatepost(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR;
        List<JSONObject> answers = new ArrayList<>();
        for (JSONObject post : call.table("post").find("user", call.userId())) answers.add(CommunityStore.answer(call, post));
        return Call.array(answers);
    }

    public static String insert_post(Call call) throws Exception {
        String id = call.param("post");
        boolean approvedId = id.startsWith(CommunityStore.APPROVED);
        if (!call.signedIn() || id.isEmpty() || CommunityStore.post(call, id) != null) return Protocol.ERROR;
        if (!approvedId && !id.startsWith(CommunityStore.TO_BE_APPROVED)) return Protocol.ERROR;
        // Only users above normal may post straight into the approved posts.
        if (approvedId && call.user().optInt("authorization") <= Protocol.AUTHORIZATION_NORMAL) return Protocol.ERROR;
        long now = Call.now();
        call.table("post").insert(new JSONObject().put("id", id).put("user", call.userId())
                .put("datetime", now).put("editdatetime", now)
                .put("topic", call.param("topic")).put("title", call.param("title")).put("text", call.param("text"))
                .put("extra", call.param("extra")).put("tags", call.param("tags")).put("mentions", call.param("mentions"))
                .put("views", 0));
        return Protocol.SUCCESS;
    }

    /** Takes back a post just inserted whose images then failed to upload. */
    public static String remove_insertpost(Call call) throws Exception {
        JSONObject post = CommunityStore.post(call, call.param("post"));
        if (post == null || !call.userId().equals(post.optString("user"))) return Protocol.ERROR;
        call.table("post").remove(p -> p == post);
        return Protocol.SUCCESS;
    }

    public static String update_post(Call call) throws Exception {
        JSONObject post = CommunityStore.post(call, call.param("post"));
        if (post == null || !CommunityStore.mayChange(call, post)) return Protocol.ERROR;
        for (String field : new String[]{"topic", "title", "text", "extra", "tags"}) {
            if (call.has(field)) post.put(field, call.param(field));
        }
        post.put("editdatetime", Call.now());
        return Protocol.SUCCESS;
    }

    public static String remove_post(Call call) throws Exception {
        JSONObject post = CommunityStore.post(call, call.param("post"));
        if (post == null || !CommunityStore.mayChange(call, post)) return Protocol.ERROR;
        String id = post.optString("id");
        call.table("post").remove(p -> p == post);
        call.table("likepost").remove(r -> id.equals(r.optString("post")));
        call.table("favoritepost").remove(r -> id.equals(r.optString("post")));
        call.table("commentpost").remove(r -> id.equals(r.optString("post")));
        return Protocol.SUCCESS;
    }

    /** A moderator turns a waiting post into an approved one under "newpost". */
    public static String approve_post(Call call) throws Exception {
        if (!call.isAdmin() && !call.isModerator()) return Protocol.ERROR;
        JSONObject post = CommunityStore.post(call, call.param("post"));
        String newId = call.param("newpost");
        if (post == null || !newId.startsWith(CommunityStore.APPROVED) || CommunityStore.post(call, newId) != null) return Protocol.ERROR;
        post.put("id", newId);
        if (call.has("newextra")) post.put("extra", call.param("newextra"));
        return Protocol.SUCCESS;
    }

    /** A moderator turns a waiting post down, or, without "post", the whole queue (the approve screen's "Delete all"). */
    public static String remove_approvepost(Call call) throws Exception {
        if (!call.isAdmin() && !call.isModerator()) return Protocol.ERROR;
        String id = call.param("post");
        int removed = call.table("post").remove(p -> (id.isEmpty() || id.equals(p.optString("id"))) && p.optString("id").startsWith(CommunityStore.TO_BE_APPROVED));
        return removed > 0 || id.isEmpty() ? Protocol.SUCCESS : Protocol.ERROR;
    }

    /** Counts the signed-in user's first view of a post. */
    public static String update_viewspost(Call call) throws Exception {
        JSONObject post = CommunityStore.post(call, call.param("post"));
        if (post == null) return Protocol.ERROR;
        String user = call.userId();
        boolean seen = call.table("viewpost").where(r -> post.optString("id").equals(r.optString("post")) && user.equals(r.optString("user"))).size() > 0;
        if (!seen) {
            call.table("viewpost").insert(new JSONObject().put("post", post.optString("id")).put("user", user));
            post.put("views", post.optInt("views") + 1);
        }
        return Protocol.SUCCESS;
    }
}
