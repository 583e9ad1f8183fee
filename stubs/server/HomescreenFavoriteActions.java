// Stand-in for the app's servers (stubs/server): favorite/*homescreen actions. Table
// "favoritehomescreen": {homescreen, user, datetime}.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class HomescreenFavoriteActions {

    private HomescreenFavoriteActions() {}

    public static final String AREA = "favorite";
    static final String TABLE = "favoritehomescreen";

    private static List<JSONObject> mine(Call call) {
        String homescreen = call.param("homescreen");
        return call.table(TABLE).where(row -> row.optString("homescreen").equals(homescreen) && row.optString("user").equals(call.userId()));
    }

    /** 1 when the signed-in user has the homescreen among its favourites, else 0. */
    public static String check_favoritehomescreen(Call call) {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        return mine(call).isEmpty() ? "0" : "1";
    }

    public static String insert_favoritehomescreen(Call call) throws Exception {
        if (!call.signedIn() || HomescreenActions.find(call, call.param("homescreen")) == null) return Protocol.ERROR;
        if (mine(call).isEmpty()) {
            call.table(TABLE).insert(new JSONObject().put("homescreen", call.param("homescreen")).put("user", call.userId()).put("datetime", Call.now()));
        }
        return Protocol.SUCCESS;
    }

    public static String remove_favoritehomescreen(Call call) {
        if (!call.signedIn()) return Protocol.ERROR;
        List<JSONObject> rows = mine(call);
        call.table(TABLE).remove(rows::contains);
        return Protocol.SUCCESS;
    }

    /** The signed-in user's favourite homescreens, latest first, paged by lastlimit/limit. */
    public static String get_favoritehomescreen(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        List<JSONObject> favorites = call.table(TABLE).find("user", call.userId());
        favorites.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject favorite : favorites) {
            JSONObject row = HomescreenActions.find(call, favorite.optString("homescreen"));
            if (row != null && HomescreenActions.published(row)) rows.add(HomescreenActions.json(row));
        }
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", rows.size());
        return Call.array(rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + Math.max(0, limit))));
    }
}
