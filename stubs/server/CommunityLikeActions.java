// Stand-in for the app's servers (stubs/server): "like/insert_likepost" and "like/remove_likepost",
// on the likepost rows of CommunityStore.
package server;

import org.json.JSONObject;

public final class CommunityLikeActions {

    public static final String AREA = "like";

    private CommunityLikeActions() {}

    public static String insert_likepost(Call call) throws Exception {
        String post = call.param("post");
        if (!call.signedIn() || CommunityStore.post(call, post) == null) return Protocol.ERROR;
        if (!CommunityStore.likedBy(call, post, call.userId())) {
            call.table("likepost").insert(new JSONObject().put("post", post).put("user", call.userId()).put("datetime", Call.now()));
        }
        return Protocol.SUCCESS;
    }

    public static String remove_likepost(Call call) throws Exception {
        String post = call.param("post");
        if (!call.signedIn()) return Protocol.ERROR;
        call.table("likepost").remove(r -> post.equals(r.optString("post")) && call.userId().equals(r.optString("user")));
        return Protocol.SUCCESS;
    }
}
