// Stand-in for the app's servers (stubs/server): the accounts' user/* actions. Follower lists
// (fans and friends), the signed-in user's blocked users, the banned and VIP lists, and the
// moderation of a user (ban, temporary ban, unban, VIP, moderator). Tables: follower {user,
// follower, datetime} (follower follows user), blockeduser {user, blocked, datetime} (user blocked
// blocked), users (authorization, banned, bannedend).
package server;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AccountUserActions {

    public static final String AREA = "user";

    /** How long a temporary ban lasts, in seconds (as Call.now()). */
    static final long TEMPORARY_BAN_SECONDS = 24L * 60 * 60;

    private AccountUserActions() {}

    /** One page of rows ("lastlimit" skipped, at most "limit"), newest first, as the users they name. */
    static String users(Call call, List<JSONObject> rows, String userField) throws Exception {
        rows.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", Integer.MAX_VALUE);
        List<JSONObject> answers = new ArrayList<>();
        for (int i = from; i < rows.size() && answers.size() < limit; i++) {
            JSONObject user = call.table("users").first("id", rows.get(i).optString(userField));
            if (user != null) answers.add(UserActions.publicJson(user));
        }
        return Call.array(answers);
    }

    /** The users who follow "user" (its fans). */
    public static String get_followersuser(Call call) throws Exception {
        return users(call, call.table("follower").find("user", call.param("user")), "follower");
    }

    /** The users "user" follows (its friends). */
    public static String get_followingsuser(Call call) throws Exception {
        return users(call, call.table("follower").find("follower", call.param("user")), "user");
    }

    /** The users the signed-in user blocked. */
    public static String get_blockeduser(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        return users(call, call.table("blockeduser").find("user", call.userId()), "blocked");
    }

    /** 1 when the signed-in user blocked "user", else 0. */
    public static String check_blockeduser(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        return blocked(call, call.userId(), call.param("user")) ? "1" : "0";
    }

    static boolean blocked(Call call, String user, String blocked) {
        return !call.table("blockeduser").where(r -> user.equals(r.optString("user")) && blocked.equals(r.optString("blocked"))).isEmpty();
    }

    /** Blocks "user" for the signed-in user; a block also ends the signed-in user's follow of it. */
    public static String insert_blockeduser(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        String user = call.param("user");
        if (user.isEmpty() || user.equals(call.userId()) || call.table("users").first("id", user) == null) return Protocol.ERROR;
        if (!blocked(call, call.userId(), user)) {
            call.table("blockeduser").insert(new JSONObject().put("user", call.userId()).put("blocked", user).put("datetime", Call.now()));
        }
        call.table("follower").remove(r -> user.equals(r.optString("user")) && call.userId().equals(r.optString("follower")));
        return Protocol.SUCCESS;
    }

    public static String remove_blockeduser(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        String user = call.param("user");
        call.table("blockeduser").remove(r -> call.userId().equals(r.optString("user")) && user.equals(r.optString("blocked")));
        return Protocol.SUCCESS;
    }

    /** The banned users, for moderators and admins. */
    public static String get_banneduser(Call call) throws Exception {
        if (!call.isAdmin() && !call.isModerator()) return Protocol.ERROR;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : call.table("users").where(u -> u.optInt("banned") != Protocol.NOT_BANNED)) {
            rows.add(new JSONObject().put("user", user.optString("id")).put("datetime", user.optLong("banneddatetime")));
        }
        return users(call, rows, "user");
    }

    /** The VIP (creative) users. */
    public static String get_vipuser(Call call) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : call.table("users").where(u -> u.optInt("authorization") == Protocol.AUTHORIZATION_VIP)) {
            rows.add(new JSONObject().put("user", user.optString("id")).put("datetime", user.optLong("vipdatetime")));
        }
        return users(call, rows, "user");
    }

    /**
     * The target "user" when the signed-in user may change it: an admin (or, when moderators may,
     * a moderator) whose role is above the target's.
     */
    private static JSONObject target(Call call, boolean moderatorMay) {
        if (!call.isAdmin() && !(moderatorMay && call.isModerator())) return null;
        JSONObject user = call.table("users").first("id", call.param("user"));
        if (user == null || user.optInt("authorization") >= call.user().optInt("authorization")) return null;
        return user;
    }

    /** Bans for good: the role drops to normal and the uploaded profile photo is deleted. */
    public static String ban_user(Call call) throws Exception {
        JSONObject user = target(call, false);
        if (user == null) return Protocol.ERROR;
        String photo = call.param("usercreativephoto");
        int files = photo.indexOf("/files/");
        if (files >= 0) {
            File file = FileActions.file(call, photo.substring(files + "/files/".length()));
            if (file != null) file.delete();
            if (user.optString("creativephoto").equals(photo)) user.put("creativephoto", "null");
        }
        user.put("authorization", Protocol.AUTHORIZATION_NORMAL).put("banned", Protocol.BANNED).put("bannedend", 0L)
                .put("banneddatetime", Call.now());
        return Protocol.SUCCESS;
    }

    /** Bans for TEMPORARY_BAN_SECONDS; moderators may too. The sign-in check lifts it at the end. */
    public static String temporaryban_user(Call call) throws Exception {
        JSONObject user = target(call, true);
        if (user == null || user.optInt("banned") != Protocol.NOT_BANNED) return Protocol.ERROR;
        user.put("authorization", Protocol.AUTHORIZATION_NORMAL).put("banned", Protocol.BANNED)
                .put("bannedend", Call.now() + TEMPORARY_BAN_SECONDS).put("banneddatetime", Call.now());
        return Protocol.SUCCESS;
    }

    public static String unban_user(Call call) throws Exception {
        JSONObject user = target(call, false);
        if (user == null || user.optInt("banned") == Protocol.NOT_BANNED) return Protocol.ERROR;
        user.put("banned", Protocol.NOT_BANNED).put("bannedend", 0L);
        return Protocol.SUCCESS;
    }

    /** One role step: from must be the target's role, to is its new one. */
    private static String role(Call call, int from, int to) throws Exception {
        JSONObject user = target(call, false);
        if (user == null || user.optInt("banned") != Protocol.NOT_BANNED || user.optInt("authorization") != from) return Protocol.ERROR;
        user.put("authorization", to);
        if (to == Protocol.AUTHORIZATION_VIP) user.put("vipdatetime", Call.now());
        return Protocol.SUCCESS;
    }

    public static String add_vipuser(Call call) throws Exception {
        return role(call, Protocol.AUTHORIZATION_NORMAL, Protocol.AUTHORIZATION_VIP);
    }

    public static String remove_vipuser(Call call) throws Exception {
        return role(call, Protocol.AUTHORIZATION_VIP, Protocol.AUTHORIZATION_NORMAL);
    }

    public static String add_moderatoruser(Call call) throws Exception {
        return role(call, Protocol.AUTHORIZATION_VIP, Protocol.AUTHORIZATION_MODERATOR);
    }

    public static String remove_moderatoruser(Call call) throws Exception {
        return role(call, Protocol.AUTHORIZATION_MODERATOR, Protocol.AUTHORIZATION_VIP);
    }
}
