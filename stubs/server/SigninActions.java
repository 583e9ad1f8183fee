// Stand-in for the app's servers (stubs/server): signin/* actions, the e-mail sign-in. send_code
// "mails" a code (the mails table is the stand-in's outbox: TestServer.lastCode(email)); the
// others take client, email and that code, and answer once the code is validated.
package server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public final class SigninActions {

    private SigninActions() {}

    static final long CODE_SECONDS = 3600;  // a code is good for an hour
    static final int SENDS_PER_HOUR = 5;    // codes sent to one address per hour
    static final int ATTEMPTS = 5;          // wrong codes before the code is spent

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String send_code(Call call) throws Exception {
        String email = call.param("email").trim().toLowerCase();
        if (call.param("client").isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Protocol.ERROR;
        long now = Call.now();
        if (call.table("codes").where(row -> row.optString("email").equals(email) && row.optLong("datetime") > now - 3600).size() >= SENDS_PER_HOUR) {
            return Protocol.ERROR_SIGNIN_LIMIT;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        call.table("codes").insert(new JSONObject().put("email", email).put("client", call.param("client")).put("code", code)
                .put("datetime", now).put("attempts", 0).put("validated", false));
        call.table("mails").insert(new JSONObject().put("to", email).put("subject", "Your sign-in code")
                .put("body", "Your sign-in code is " + code + ".").put("code", code).put("datetime", now));
        System.out.println("[server stand-in] mail to " + email + ": sign-in code " + code);
        return Protocol.SUCCESS;
    }

    /** The code is right: new user, one user or several users of that e-mail. */
    public static String validate_code(Call call) throws Exception {
        JSONObject sent = lastCode(call);
        if (sent == null) return Protocol.ERROR_SIGNIN_CODE;
        if (sent.optInt("attempts") >= ATTEMPTS) return Protocol.ERROR_SIGNIN_LIMIT;
        if (!sent.optString("code").equals(call.param("code").trim())) {
            sent.put("attempts", sent.optInt("attempts") + 1);
            return Protocol.ERROR_SIGNIN_CODE;
        }
        sent.put("validated", true);
        int users = usersOf(call).size();
        return users == 0 ? Protocol.SUCCESS_SIGNIN_NEWUSER : users == 1 ? Protocol.SUCCESS_SIGNIN_SINGLEUSER : Protocol.SUCCESS_SIGNIN_MULTIPLEUSER;
    }

    /** The users of the e-mail, to pick one. */
    public static String get_idemailuser(Call call) throws Exception {
        if (!validated(call)) return Protocol.ERROR_SIGNIN_CODE;
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : usersOf(call)) users.add(UserActions.publicJson(user));
        return Call.array(users);
    }

    public static String check_creativename(Call call) throws Exception {
        if (!validated(call)) return Protocol.ERROR_SIGNIN_CODE;
        String name = call.param("creativename").trim();
        if (name.isEmpty() || UserActions.nameTaken(call, "creativename", name, call.param("id"))) return Protocol.ERROR_SIGNIN_CREATIVENAME;
        return Protocol.SUCCESS;
    }

    public static String check_creativenickname(Call call) throws Exception {
        if (!validated(call)) return Protocol.ERROR_SIGNIN_CODE;
        String nickname = call.param("creativenickname").trim();
        if (nickname.isEmpty() || UserActions.nameTaken(call, "creativenickname", nickname, call.param("id"))) return Protocol.ERROR_SIGNIN_CREATIVENICKNAME;
        return Protocol.SUCCESS;
    }

    /** Names the user of id (making it, for a new id, as a user of the e-mail). */
    public static String insert_creativenamenickname(Call call) throws Exception {
        String check = check_creativename(call);
        if (!check.equals(Protocol.SUCCESS)) return check;
        check = check_creativenickname(call);
        if (!check.equals(Protocol.SUCCESS)) return check;
        String id = call.param("id");
        if (id.isEmpty()) return Protocol.ERROR;
        JSONObject user = call.table("users").first("id", id);
        if (user == null) {
            user = call.table("users").insert(UserActions.newUser(id, email(call)));
        } else if (!user.optString("email").equals(email(call))) {
            return Protocol.ERROR;
        }
        user.put("creativename", call.param("creativename").trim()).put("creativenickname", call.param("creativenickname").trim());
        return Protocol.SUCCESS;
    }

    /** Drops a user made by insert_creativenamenickname when the sign-in is given up. */
    public static String remove_insertuser(Call call) throws Exception {
        if (!validated(call)) return Protocol.ERROR_SIGNIN_CODE;
        String email = email(call);
        call.table("users").remove(user -> user.optString("id").equals(call.param("id")) && user.optString("email").equals(email));
        return Protocol.SUCCESS;
    }

    /** A new session for the user of id: [{"session": ...}]. */
    public static String get_session(Call call) throws Exception {
        if (!validated(call)) return Protocol.ERROR_SIGNIN_CODE;
        JSONObject user = call.table("users").first("id", call.param("id"));
        if (user == null || !user.optString("email").equals(email(call))) return Protocol.ERROR;
        StringBuilder session = new StringBuilder();
        for (int i = 0; i < 32; i++) session.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(RANDOM.nextInt(36)));
        user.put("session", session.toString());
        return Call.array(List.of(new JSONObject().put("session", session.toString())));
    }

    /** The signed-in user's profile, or responsecode_errorsigninsession. */
    public static String get_sessionuser(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        return Call.array(List.of(UserActions.publicJson(call.user())));
    }

    private static String email(Call call) {
        return call.param("email").trim().toLowerCase();
    }

    private static List<JSONObject> usersOf(Call call) {
        return call.table("users").find("email", email(call));
    }

    /** The last unexpired code sent to this e-mail for this client. */
    private static JSONObject lastCode(Call call) {
        String email = email(call);
        long now = Call.now();
        List<JSONObject> codes = call.table("codes").where(row -> row.optString("email").equals(email)
                && row.optString("client").equals(call.param("client")) && row.optLong("datetime") > now - CODE_SECONDS);
        return codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    private static boolean validated(Call call) {
        JSONObject sent = lastCode(call);
        return sent != null && sent.optBoolean("validated") && sent.optString("code").equals(call.param("code").trim());
    }
}
