// Stand-in for the app's servers (stubs/server): ringtones/get_userringtones, the author's
// ringtones tab: the stored rows of "user" in table "ringtones" (as the upload stores them), newest
// first, one page ("lastlimit", "limit"). Rows still waiting for approval (id "tobeapproved_...")
// show to their owner only.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AccountRingtonesActions {

    public static final String AREA = "ringtones";

    private AccountRingtonesActions() {}

    private static String userRows(Call call, String table) throws Exception {
        String user = call.param("user");
        boolean own = call.signedIn() && user.equals(call.userId());
        List<JSONObject> rows = call.table(table).where(r -> user.equals(r.optString("user"))
                && (own || !r.optString("id").startsWith("tobeapproved_")));
        rows.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", Integer.MAX_VALUE);
        List<JSONObject> answers = new ArrayList<>();
        for (int i = from; i < rows.size() && answers.size() < limit; i++) answers.add(new JSONObject(rows.get(i).toString()));
        return Call.array(answers);
    }

    public static String get_userringtones(Call call) throws Exception {
        return userRows(call, "ringtones");
    }
}
