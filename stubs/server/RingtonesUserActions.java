// Stand-in for the app's servers (stubs/server): user/get_likesuserringtones, the users who like a
// ringtone (latest first, paged by lastlimit/limit), in the public form of UserActions.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class RingtonesUserActions {

    private RingtonesUserActions() {}

    public static final String AREA = "user";

    public static String get_likesuserringtones(Call call) throws Exception {
        List<JSONObject> likes = RingtonesLikeActions.likes(call);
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
