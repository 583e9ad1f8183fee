// Stand-in for the app's servers (stubs/server): the accounts' follower/* actions, on the follower
// table {user, follower, datetime} (follower follows user): counts of fans and friends, whether the
// signed-in user follows "user", follow and unfollow.
package server;

import org.json.JSONObject;

public final class AccountFollowerActions {

    public static final String AREA = "follower";

    private AccountFollowerActions() {}

    static boolean follows(Call call, String follower, String user) {
        return !call.table("follower").where(r -> user.equals(r.optString("user")) && follower.equals(r.optString("follower"))).isEmpty();
    }

    /** How many users follow "user". */
    public static String check_countfollower(Call call) throws Exception {
        return String.valueOf(call.table("follower").find("user", call.param("user")).size());
    }

    /** How many users "user" follows. */
    public static String check_countfollowings(Call call) throws Exception {
        return String.valueOf(call.table("follower").find("follower", call.param("user")).size());
    }

    /** 1 when the signed-in user follows "user", else 0. */
    public static String check_follower(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        return follows(call, call.userId(), call.param("user")) ? "1" : "0";
    }

    /** Follows "user": not oneself, nor a user either side has blocked. */
    public static String insert_follower(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        String user = call.param("user");
        if (user.isEmpty() || user.equals(call.userId()) || call.table("users").first("id", user) == null) return Protocol.ERROR;
        if (AccountUserActions.blocked(call, call.userId(), user) || AccountUserActions.blocked(call, user, call.userId())) return Protocol.ERROR;
        if (!follows(call, call.userId(), user)) {
            call.table("follower").insert(new JSONObject().put("user", user).put("follower", call.userId()).put("datetime", Call.now()));
        }
        return Protocol.SUCCESS;
    }

    public static String remove_follower(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        String user = call.param("user");
        call.table("follower").remove(r -> user.equals(r.optString("user")) && call.userId().equals(r.optString("follower")));
        return Protocol.SUCCESS;
    }
}
