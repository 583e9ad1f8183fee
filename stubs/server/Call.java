// Stand-in for the app's servers (stubs/server): one request as an action or script sees it: its
// decrypted parameters, the uploaded file, the signed-in user (checked against the stored
// session) and the store.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

public final class Call {

    private final String name;
    private final Map<String, String> params;
    private final byte[] file;
    private final JSONObject user;
    private final Store store;
    private String signinId = "", signinEmail = "", signinSession = "";

    Call(String name, Map<String, String> params, byte[] file, JSONObject user, Store store) {
        this.name = name;
        this.params = params;
        this.file = file;
        this.user = user;
        this.store = store;
    }

    /** "area/action" for an action, "folder/script" for a script. */
    public String name() {
        return name;
    }

    /** The parameter's value, "" when the app did not send it. */
    public String param(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    public int intParam(String key, int fallback) {
        try {
            return Integer.parseInt(param(key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public Map<String, String> params() {
        return params;
    }

    /** The uploaded file's bytes ("file" of file/upload_file), or null. */
    public byte[] file() {
        return file;
    }

    /** The signed-in user's stored row, or null when the request is not signed in. */
    public JSONObject user() {
        return user;
    }

    public String userId() {
        return user == null ? "" : user.optString("id");
    }

    /** Sets the id, e-mail and session the app sent with an action (stored user or not). */
    Call signin(String id, String email, String session) {
        this.signinId = id;
        this.signinEmail = email;
        this.signinSession = session;
        return this;
    }

    public String signinId() {
        return signinId;
    }

    public String signinEmail() {
        return signinEmail;
    }

    public String signinSession() {
        return signinSession;
    }

    public boolean signedIn() {
        return user != null;
    }

    public boolean isAdmin() {
        return user != null && user.optInt("authorization") == Protocol.AUTHORIZATION_ADMIN;
    }

    public boolean isModerator() {
        return user != null && user.optInt("authorization") == Protocol.AUTHORIZATION_MODERATOR;
    }

    public Store store() {
        return store;
    }

    public Store.Table table(String name) {
        return store.table(name);
    }

    /** Now, in seconds since the epoch (the server's date-times). */
    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** The rows as the JSON array text the app parses. */
    public static String array(Collection<JSONObject> rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(row);
        return array.toString();
    }
}
