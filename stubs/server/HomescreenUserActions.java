// Stand-in for the app's servers (stubs/server): user/get_likesuserhomescreen, the users who like a
// homescreen (latest first, paged by lastlimit/limit), with their public fields.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class HomescreenUserActions {

    private HomescreenUserActions() {}

    public static final String AREA = "user";

    public static String get_likesuserhomescreen(Call call) throws Exception {
        List<JSONObject> likes = HomescreenLikeActions.likes(call, call.param("homescreen"));
        likes.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", likes.size());
        List<JSONObject> users = new ArrayList<>();
        for (int i = from; i < likes.size() && users.size() < limit; i++) {
            JSONObject user = call.table("users").first("id", likes.get(i).optString("user"));
            if (user != null) users.add(UserActions.publicJson(user));
        }
        return Call.array(users);
    }
}
