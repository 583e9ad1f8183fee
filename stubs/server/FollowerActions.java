// Stand-in for the app's servers (stubs/server): follower/get_followingcreativenickname, the users
// the signed-in user follows (follower table: {user, follower}), for the @nickname suggestions.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class FollowerActions {

    private FollowerActions() {}

    public static String get_followingcreativenickname(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        List<JSONObject> following = new ArrayList<>();
        for (JSONObject follow : call.table("follower").find("follower", call.userId())) {
            JSONObject user = call.table("users").first("id", follow.optString("user"));
            if (user != null) following.add(UserActions.publicJson(user));
        }
        return Call.array(following);
    }
}
