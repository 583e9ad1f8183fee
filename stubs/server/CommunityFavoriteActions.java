// Stand-in for the app's servers (stubs/server): the "favorite/...post" actions, on the
// favoritepost rows of CommunityStore.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class CommunityFavoriteActions {

    public static final String AREA = "favorite";

    private CommunityFavoriteActions() {}

    /** "1" when the signed-in user keeps the post among the favourites, else "0". */
    public static String check_favoritepost(Call call) throws Exception {
        return CommunityStore.favoriteOf(call, call.param("post"), call.userId()) ? "1" : "0";
    }

    public static String insert_favoritepost(Call call) throws Exception {
        String post = call.param("post");
        if (!call.signedIn() || CommunityStore.post(call, post) == null) return Protocol.ERROR;
        if (!CommunityStore.favoriteOf(call, post, call.userId())) {
            call.table("favoritepost").insert(new JSONObject().put("post", post).put("user", call.userId()).put("datetime", Call.now()));
        }
        return Protocol.SUCCESS;
    }

    public static String remove_favoritepost(Call call) throws Exception {
        String post = call.param("post");
        if (!call.signedIn()) return Protocol.ERROR;
        call.table("favoritepost").remove(r -> post.equals(r.optString("post")) && call.userId().equals(r.optString("user")));
        return Protocol.SUCCESS;
    }

    /** The signed-in user's favourite posts, latest kept first, one page. */
    public static String get_favoritepost(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR;
        List<JSONObject> kept = call.table("favoritepost").find("user", call.userId());
        kept.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject row : kept) {
            JSONObject post = CommunityStore.post(call, row.optString("post"));
            if (post != null) posts.add(post);
        }
        return CommunityStore.page(call, posts);
    }
}
