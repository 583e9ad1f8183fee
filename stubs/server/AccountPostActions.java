// Stand-in for the app's servers (stubs/server): post/get_userpost, the approved posts of "user"
// for its profile's content tab (the signed-in user sees its own posts waiting for approval too).
package server;

import org.json.JSONObject;

import java.util.List;

public final class AccountPostActions {

    public static final String AREA = "post";

    private AccountPostActions() {}

    public static String get_userpost(Call call) throws Exception {
        String user = call.param("user");
        boolean own = call.signedIn() && user.equals(call.userId());
        List<JSONObject> posts = call.table("post").where(p -> user.equals(p.optString("user"))
                && (own || p.optString("id").startsWith(CommunityStore.APPROVED)));
        return CommunityStore.page(call, CommunityStore.sorted(call, posts, call.intParam("order", 1)));
    }
}
