// Stand-in for the app's servers (stubs/server): like/*ringtones actions. Table "likeringtones":
// {ringtones, user, datetime}, one row per user and ringtone.
package server;

import org.json.JSONObject;

import java.util.List;

public final class RingtonesLikeActions {

    private RingtonesLikeActions() {}

    public static final String AREA = "like";
    static final String TABLE = "likeringtones";

    static List<JSONObject> likes(Call call) {
        String ringtones = call.param("ringtones");
        return call.table(TABLE).where(row -> row.optString("ringtones").equals(ringtones));
    }

    /** 1 when the signed-in user likes the ringtones, else 0. */
    public static String check_likeringtones(Call call) {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        for (JSONObject like : likes(call)) if (like.optString("user").equals(call.userId())) return "1";
        return "0";
    }

    /** How many users like the ringtones. */
    public static String get_likesringtones(Call call) {
        return String.valueOf(likes(call).size());
    }

    public static String insert_likeringtones(Call call) throws Exception {
        if (!call.signedIn() || RingtonesActions.find(call, call.param("ringtones")) == null) return Protocol.ERROR;
        if (check_likeringtones(call).equals("0")) {
            call.table(TABLE).insert(new JSONObject().put("ringtones", call.param("ringtones")).put("user", call.userId()).put("datetime", Call.now()));
        }
        return Protocol.SUCCESS;
    }

    public static String remove_likeringtones(Call call) {
        if (!call.signedIn()) return Protocol.ERROR;
        String ringtones = call.param("ringtones");
        call.table(TABLE).remove(row -> row.optString("ringtones").equals(ringtones) && row.optString("user").equals(call.userId()));
        return Protocol.SUCCESS;
    }
}
