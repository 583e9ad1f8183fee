// Stand-in for the app's servers (stubs/server): follower/get_followingsuser.php, the older plain
// script under serverurl_phpfollower that lists the users "user" follows (the follower rows
// {user, follower} of AccountUserActions).
package server;

public final class AccountFollowerScripts {

    public static final String AREA = "follower";

    private AccountFollowerScripts() {}

    public static String get_followingsuser(Call call) throws Exception {
        return AccountUserActions.users(call, call.table("follower").find("follower", call.param("user")), "user");
    }
}
