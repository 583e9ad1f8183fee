// Stand-in for the app's servers (stubs/server): favorite/get_favoritehomescreen.php, the plain
// script the homescreen browser posts to for one user's favourite homescreens.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class HomescreenFavoriteScripts {

    private HomescreenFavoriteScripts() {}

    public static final String AREA = "favorite";

    public static String get_favoritehomescreen(Call call) throws Exception {
        String user = call.param("user");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject favorite : call.table(HomescreenFavoriteActions.TABLE).find("user", user)) {
            JSONObject row = HomescreenActions.find(call, favorite.optString("homescreen"));
            if (row != null && HomescreenActions.published(row)) rows.add(row);
        }
        return HomescreenScripts.list(call, rows);
    }
}
