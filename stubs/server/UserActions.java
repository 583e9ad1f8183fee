// Stand-in for the app's servers (stubs/server): user/* actions (profiles: read and edit), and the
// user row's public form that other actions answer with.
package server;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class UserActions {

    private UserActions() {}

    static final String[] PROFILE = {"displayname", "familyname", "givenname", "photo", "country", "bio",
            "playstore", "instagram", "threads", "twitter", "facebook", "web", "youtube", "tiktok", "telegram",
            "creativename", "creativephoto", "creativenickname"};

    /** A new user row: empty profile, normal and not banned. */
    static JSONObject newUser(String id, String email) throws Exception {
        JSONObject user = new JSONObject().put("id", id).put("email", email).put("session", "");
        for (String field : PROFILE) user.put(field, "");
        return user.put("creativephoto", "photo").put("authorization", Protocol.AUTHORIZATION_NORMAL)
                .put("banned", Protocol.NOT_BANNED).put("bannedend", 0L).put("datetime", Call.now());
    }

    /** The user as the app reads it (UserUtility.getUserFromJson): no e-mail, no session. */
    public static JSONObject publicJson(JSONObject user) throws Exception {
        JSONObject json = new JSONObject().put("id", user.optString("id"));
        for (String field : PROFILE) json.put(field, user.optString(field));
        return json.put("authorization", user.optInt("authorization")).put("banned", user.optInt("banned"));
    }

    static boolean nameTaken(Call call, String field, String value, String exceptId) {
        for (JSONObject user : call.table("users").all()) {
            if (!user.optString("id").equals(exceptId) && user.optString(field).equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    /** The signed-in user may edit itself; a moderator or admin anyone. */
    private static JSONObject editable(Call call) {
        JSONObject user = call.table("users").first("id", call.param("user"));
        if (user == null || !call.signedIn()) return null;
        if (user == call.user() || call.isAdmin() || call.isModerator()) return user;
        return null;
    }

    /** One user by id, else by creative nickname: [user] or []. */
    public static String get_user(Call call) throws Exception {
        JSONObject user = call.param("id").isEmpty() ? null : call.table("users").first("id", call.param("id"));
        if (user == null && !call.param("creativenickname").isEmpty()) {
            for (JSONObject row : call.table("users").all()) {
                if (row.optString("creativenickname").equalsIgnoreCase(call.param("creativenickname"))) user = row;
            }
        }
        return Call.array(user == null ? Collections.emptyList() : List.of(publicJson(user)));
    }

    /**
     * After a Google or Facebook sign-in (ClsSignIn): the user of the sent id, made with the sent
     * e-mail when new, takes the names and photo sent and the app's session, so the requests that
     * follow are signed in as it.
     */
    public static String insertupdate_user(Call call) throws Exception {
        String id = call.signinId();
        if (id.isEmpty() || call.signinSession().isEmpty()) return Protocol.ERROR;
        JSONObject user = call.table("users").first("id", id);
        if (user == null) user = call.table("users").insert(newUser(id, call.signinEmail()));
        for (String field : new String[]{"displayname", "familyname", "givenname", "photo"}) user.put(field, call.param(field));
        user.put("email", call.signinEmail()).put("session", call.signinSession());
        return Protocol.SUCCESS;
    }

    /** Whether user may take creativename: no other user has it. */
    public static String check_creativename(Call call) throws Exception {
        String name = call.param("creativename").trim();
        if (name.isEmpty()) return Protocol.ERROR;
        return nameTaken(call, "creativename", name, call.param("user")) ? Protocol.ERROR_SIGNIN_CREATIVENAME : Protocol.SUCCESS;
    }

    public static String update_user(Call call) throws Exception {
        JSONObject user = editable(call);
        if (user == null) return Protocol.ERROR;
        String name = call.param("newcreativename").trim();
        if (name.isEmpty() || nameTaken(call, "creativename", name, user.optString("id"))) return Protocol.ERROR_SIGNIN_CREATIVENAME;
        for (String field : new String[]{"country", "bio", "playstore", "instagram", "threads", "twitter", "facebook", "web", "youtube", "tiktok", "telegram"}) {
            if (call.has(field)) user.put(field, call.param(field));
        }
        user.put("creativename", name).put("creativephoto", call.param("newcreativephoto"));
        return Protocol.SUCCESS;
    }

    /** Deletes the user's uploaded photo (usercreativephoto, a /files/ address) and unsets it. */
    public static String remove_userphoto(Call call) throws Exception {
        JSONObject user = editable(call);
        if (user == null) return Protocol.ERROR;
        String photo = call.param("usercreativephoto");
        int files = photo.indexOf("/files/");
        if (files >= 0) {
            File file = FileActions.file(call, photo.substring(files + "/files/".length()));
            if (file != null) file.delete();
        }
        if (user.optString("creativephoto").equals(photo)) user.put("creativephoto", "null");
        return Protocol.SUCCESS;
    }
}
