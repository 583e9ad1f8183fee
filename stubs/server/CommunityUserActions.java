// Stand-in for the app's servers (stubs/server): "user/get_likesuserpost", the users who like a
// post, latest like first, as the app's user rows.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class CommunityUserActions {

    public static final String AREA = "user";

    private static final String[] FIELDS = {"displayname", "familyname", "givenname", "photo", "country", "bio", "playstore",
            "instagram", "threads", "twitter", "facebook", "web", "youtube", "tiktok", "telegram", "creativename",
            "creativephoto", "creativenickname"};

    private CommunityUserActions() {}

    public static String get_likesuserpost(Call call) throws Exception {
        List<JSONObject> likes = call.table("likepost").find("post", call.param("post"));
        likes.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", Integer.MAX_VALUE);
        List<JSONObject> answers = new ArrayList<>();
        for (int i = from; i < likes.size() && answers.size() < limit; i++) {
            JSONObject user = call.table("users").first("id", likes.get(i).optString("user"));
            if (user == null) continue;
            JSONObject answer = new JSONObject().put("id", user.optString("id"))
                    .put("authorization", user.optInt("authorization")).put("banned", user.optInt("banned"));
            for (String field : FIELDS) answer.put(field, user.optString(field));
            answers.add(answer);
        }
        return Call.array(answers);
    }
}
