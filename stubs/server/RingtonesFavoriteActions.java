// Stand-in for the app's servers (stubs/server): favorite/*ringtones actions. Table
// "favoriteringtones": {ringtones, user, datetime}, one row per user and ringtone.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class RingtonesFavoriteActions {

    private RingtonesFavoriteActions() {}

    public static final String AREA = "favorite";
    static final String TABLE = "favoriteringtones";

    private static List<JSONObject> mine(Call call) {
        String ringtones = call.param("ringtones");
        return call.table(TABLE).where(row -> row.optString("ringtones").equals(ringtones) && row.optString("user").equals(call.userId()));
    }

    /** 1 when the signed-in user has the ringtones among its favourites, else 0. */
    public static String check_favoriteringtones(Call call) {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        return mine(call).isEmpty() ? "0" : "1";
    }

    public static String insert_favoriteringtones(Call call) throws Exception {
        if (!call.signedIn() || RingtonesActions.find(call, call.param("ringtones")) == null) return Protocol.ERROR;
        if (mine(call).isEmpty()) {
            call.table(TABLE).insert(new JSONObject().put("ringtones", call.param("ringtones")).put("user", call.userId()).put("datetime", Call.now()));
        }
        return Protocol.SUCCESS;
    }

    public static String remove_favoriteringtones(Call call) {
        if (!call.signedIn()) return Protocol.ERROR;
        List<JSONObject> rows = mine(call);
        call.table(TABLE).remove(rows::contains);
        return Protocol.SUCCESS;
    }

    /** The signed-in user's favourite ringtoness, latest first, paged by lastlimit/limit. */
    public static String get_favoriteringtones(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        List<JSONObject> favorites = call.table(TABLE).find("user", call.userId());
        favorites.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject favorite : favorites) {
            JSONObject row = RingtonesActions.find(call, favorite.optString("ringtones"));
            if (row != null && RingtonesActions.published(row)) rows.add(RingtonesActions.json(row));
        }
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", rows.size());
        return Call.array(rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + Math.max(0, limit))));
    }
}
