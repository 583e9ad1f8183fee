// Stand-in for the app's servers (stubs/server): the plain scripts the homescreen browser posts to
// (serverurl_phphomescreen): get_typehomescreen.php, the published homescreens; and
// get_userhomescreen.php, one user's. Rows as HomescreenActions keeps them, plus the "info" key the
// browser reads.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class HomescreenScripts {

    private HomescreenScripts() {}

    public static final String AREA = "homescreen";

    /** Newest first, at most limit, each with the browser's "info" key. */
    static String list(Call call, List<JSONObject> rows) throws Exception {
        rows.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        int limit = call.intParam("limit", rows.size());
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rows.size() && out.size() < limit; i++) {
            out.add(HomescreenActions.json(rows.get(i)).put("info", rows.get(i).optString("info")));
        }
        return Call.array(out);
    }

    public static String get_typehomescreen(Call call) throws Exception {
        return list(call, call.table(HomescreenActions.TABLE).where(HomescreenActions::published));
    }

    public static String get_userhomescreen(Call call) throws Exception {
        String user = call.param("user");
        return list(call, call.table(HomescreenActions.TABLE).where(row -> HomescreenActions.published(row) && row.optString("user").equals(user)));
    }
}
