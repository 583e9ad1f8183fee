// Stand-in for the app's servers (stubs/server): like/*homescreen actions. Table "likehomescreen":
// {homescreen, user, datetime}, one row per user and homescreen.
package server;

import org.json.JSONObject;

import java.util.List;

public final class HomescreenLikeActions {

    private HomescreenLikeActions() {}

    public static final String AREA = "like";
    static final String TABLE = "likehomescreen";

    static List<JSONObject> likes(Call call, String homescreen) {
        return call.table(TABLE).where(row -> row.optString("homescreen").equals(homescreen));
    }

    /** 1 when the signed-in user likes the homescreen, else 0. */
    public static String check_likehomescreen(Call call) {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        for (JSONObject like : likes(call, call.param("homescreen"))) if (like.optString("user").equals(call.userId())) return "1";
        return "0";
    }

    /** How many users like the homescreen. */
    public static String get_likeshomescreen(Call call) {
        return String.valueOf(likes(call, call.param("homescreen")).size());
    }

    public static String insert_likehomescreen(Call call) throws Exception {
        if (!call.signedIn() || HomescreenActions.find(call, call.param("homescreen")) == null) return Protocol.ERROR;
        if (check_likehomescreen(call).equals("0")) {
            call.table(TABLE).insert(new JSONObject().put("homescreen", call.param("homescreen")).put("user", call.userId()).put("datetime", Call.now()));
        }
        return Protocol.SUCCESS;
    }

    public static String remove_likehomescreen(Call call) {
        if (!call.signedIn()) return Protocol.ERROR;
        String homescreen = call.param("homescreen");
        call.table(TABLE).remove(row -> row.optString("homescreen").equals(homescreen) && row.optString("user").equals(call.userId()));
        return Protocol.SUCCESS;
    }
}
