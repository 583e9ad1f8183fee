// Stand-in for the app's servers (stubs/server): "user/get_likesuserpost", the users who like a
// post, latest like first, as the app's user rows; the community intro's nickname check and save.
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

    /** Whether the signed-in user may take creativenickname: no other user has it. */
    public static String check_creativenickname(Call call) throws Exception {
        String nickname = call.param("creativenickname").trim();
        if (nickname.isEmpty()) return Protocol.ERROR;
        return UserActions.nameTaken(call, "creativenickname", nickname, call.userId()) ? Protocol.ERROR_SIGNIN_CREATIVENICKNAME : Protocol.SUCCESS;
    }

    /** The community intro: names the signed-in user, if neither name is another user's. */
    public static String insert_creativenickname(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR;
        String name = call.param("creativename").trim();
        String nickname = call.param("creativenickname").trim();
        if (name.isEmpty() || UserActions.nameTaken(call, "creativename", name, call.userId())) return Protocol.ERROR_SIGNIN_CREATIVENAME;
        if (nickname.isEmpty() || UserActions.nameTaken(call, "creativenickname", nickname, call.userId())) return Protocol.ERROR_SIGNIN_CREATIVENICKNAME;
        call.table("users").first("id", call.userId()).put("creativename", name).put("creativenickname", nickname);
        return Protocol.SUCCESS;
    }
}
