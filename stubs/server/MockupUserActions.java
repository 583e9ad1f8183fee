// Stand-in for the app's servers (stubs/server): the users who like a mockup
// ("user/get_likesusermockup"), their stored rows newest like first.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MockupUserActions {

    public static final String AREA = "user";

    private MockupUserActions() {}

    public static String get_likesusermockup(Call call) throws Exception {
        List<JSONObject> likes = call.table("likemockup").find("mockup", call.param("mockup"));
        likes.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        int from = Math.max(0, call.intParam("lastlimit", 0)), limit = Math.max(0, call.intParam("limit", 20));
        List<JSONObject> users = new ArrayList<>();
        for (int i = from; i < likes.size() && users.size() < limit; i++) {
            JSONObject user = call.table("users").first("id", likes.get(i).optString("user"));
            if (user != null) users.add(UserActions.publicJson(user));
        }
        return Call.array(users);
    }
}
