// Stand-in for the app's servers (stubs/server): the community's stored rows and how the actions
// answer them. Tables:
//   post         {id ("approved_N" or "tobeapproved_N"), user, datetime, editdatetime, topic, title,
//                 text, extra, tags, mentions, views}
//   likepost     {post, user, datetime}         a user likes a post
//   favoritepost {post, user, datetime}         a user keeps a post among the favourites
//   viewpost     {post, user}                   a user's counted view
//   commentpost  {id, post, user, datetime, text, tags, mentions}
// A post row the app reads carries its counts (views, likes, comments), the signed-in user's
// likeuser and commentuser (1 or 0) and its author's public fields.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class CommunityStore {

    /** The account the "garmera" tab shows (string userid_garmera). */
    static final String OFFICIAL_USER = "garmera";
    static final String APPROVED = "approved_";
    static final String TO_BE_APPROVED = "tobeapproved_";

    private CommunityStore() {}

    static JSONObject post(Call call, String id) throws Exception {
        return call.table("post").first("id", id);
    }

    static boolean approved(JSONObject post) {
        return post.optString("id").startsWith(APPROVED);
    }

    /** The author fields of a user row as the app's post and comment rows carry them. */
    static JSONObject withAuthor(Call call, JSONObject answer, String userId) throws Exception {
        JSONObject user = call.table("users").first("id", userId);
        answer.put("user", userId);
        answer.put("displayname", user == null ? "" : user.optString("displayname"));
        answer.put("familyname", user == null ? "" : user.optString("familyname"));
        answer.put("givenname", user == null ? "" : user.optString("givenname"));
        answer.put("photo", user == null ? "" : user.optString("photo"));
        answer.put("authorization", user == null ? Protocol.AUTHORIZATION_NORMAL : user.optInt("authorization"));
        answer.put("creativename", user == null ? "" : user.optString("creativename"));
        answer.put("creativephoto", user == null ? "" : user.optString("creativephoto"));
        answer.put("creativenickname", user == null ? "" : user.optString("creativenickname"));
        return answer;
    }

    static int likes(Call call, String postId) {
        return call.table("likepost").find("post", postId).size();
    }

    static int comments(Call call, String postId) throws Exception {
        return call.table("commentpost").find("post", postId).size();
    }

    static boolean likedBy(Call call, String postId, String userId) throws Exception {
        return !userId.isEmpty() && call.table("likepost").where(r -> postId.equals(r.optString("post")) && userId.equals(r.optString("user"))).size() > 0;
    }

    static boolean favoriteOf(Call call, String postId, String userId) throws Exception {
        return !userId.isEmpty() && call.table("favoritepost").where(r -> postId.equals(r.optString("post")) && userId.equals(r.optString("user"))).size() > 0;
    }

    static boolean commentedBy(Call call, String postId, String userId) throws Exception {
        return !userId.isEmpty() && call.table("commentpost").where(r -> postId.equals(r.optString("post")) && userId.equals(r.optString("user"))).size() > 0;
    }

    /** The post as the app reads it (PostUtility.getPostFromJson). */
    static JSONObject answer(Call call, JSONObject post) throws Exception {
        String id = post.optString("id");
        JSONObject answer = new JSONObject();
        answer.put("id", id);
        answer.put("datetime", post.optString("datetime"));
        answer.put("editdatetime", post.optString("editdatetime", post.optString("datetime")));
        answer.put("topic", post.optString("topic"));
        answer.put("title", post.optString("title"));
        answer.put("text", post.optString("text"));
        answer.put("extra", post.optString("extra"));
        answer.put("tags", post.optString("tags"));
        answer.put("views", post.optInt("views"));
        answer.put("likes", likes(call, id));
        answer.put("comments", comments(call, id));
        answer.put("likeuser", likedBy(call, id, call.userId()) ? 1 : 0);
        answer.put("commentuser", commentedBy(call, id, call.userId()) ? 1 : 0);
        return withAuthor(call, answer, post.optString("user"));
    }

    /** order 2 sorts by likes, anything else by date; both newest first. */
    static List<JSONObject> sorted(Call call, List<JSONObject> posts, int order) throws Exception {
        List<JSONObject> list = new ArrayList<>(posts);
        Comparator<JSONObject> byDate = Comparator.comparingLong(p -> p.optLong("datetime"));
        if (order == 2) {
            Comparator<JSONObject> byLikes = Comparator.comparingInt(p -> likes(call, p.optString("id")));
            list.sort(byLikes.thenComparing(byDate).reversed());
        } else {
            list.sort(byDate.reversed());
        }
        return list;
    }

    /** One page: "lastlimit" rows skipped, at most "limit" answered (all when no limit is sent). */
    static String page(Call call, List<JSONObject> posts) throws Exception {
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", Integer.MAX_VALUE);
        List<JSONObject> answers = new ArrayList<>();
        for (int i = from; i < posts.size() && answers.size() < limit; i++) answers.add(answer(call, posts.get(i)));
        return Call.array(answers);
    }

    static boolean mayChange(Call call, JSONObject post) throws Exception {
        return call.signedIn() && (call.userId().equals(post.optString("user")) || call.isAdmin() || call.isModerator());
    }
}
