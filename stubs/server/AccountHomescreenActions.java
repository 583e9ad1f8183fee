// Stand-in for the app's servers (stubs/server): homescreen/get_userhomescreen as the request
// action the author's homescreens tab sends (HomescreenScripts answers the php form): the published
// homescreens of "user" (its owner sees its waiting ones too), newest first, one page ("lastlimit",
// "limit"), as HomescreenActions answers them.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AccountHomescreenActions {

    public static final String AREA = "homescreen";

    private AccountHomescreenActions() {}

    public static String get_userhomescreen(Call call) throws Exception {
        String user = call.param("user");
        boolean own = call.signedIn() && user.equals(call.userId());
        List<JSONObject> rows = call.table(HomescreenActions.TABLE).where(r -> user.equals(r.optString("user"))
                && (own || HomescreenActions.published(r)));
        rows.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", Integer.MAX_VALUE);
        List<JSONObject> answers = new ArrayList<>();
        for (int i = from; i < rows.size() && answers.size() < limit; i++) answers.add(HomescreenActions.json(rows.get(i)));
        return Call.array(answers);
    }
}
