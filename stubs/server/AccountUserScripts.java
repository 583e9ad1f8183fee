// Stand-in for the app's servers (stubs/server): the own account's older plain scripts under
// serverurl_phpuser, user/get_likesuser.php (who liked an author's content, and how often) and
// user/get_positionuser.php (the users ranked by the likes their content received). Likes are the
// rows of likepost, likewallpaper, likeringtones, likehomescreen and likemockup {<kind>, user}
// on the content rows {id, user} of post, wallpaper, ringtones, homescreen and mockup.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountUserScripts {

    public static final String AREA = "user";

    private static final String[] KINDS = {"post", "wallpaper", "ringtones", "homescreen", "mockup"};

    private AccountUserScripts() {}

    /** The likes that "author"'s content received, counted by the user who gave them. */
    static Map<String, Integer> likesBy(Call call, String author) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String kind : KINDS) {
            Set<String> ids = new HashSet<>();
            for (JSONObject row : call.table(kind).find("user", author)) ids.add(row.optString("id"));
            for (JSONObject like : call.table("like" + kind).where(r -> ids.contains(r.optString(kind)))) {
                counts.merge(like.optString("user"), 1, Integer::sum);
            }
        }
        return counts;
    }

    /** The users who liked "id"'s content, most likes first, each with its "totalcount". */
    public static String get_likesuser(Call call) throws Exception {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(likesBy(call, call.param("id")).entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        List<JSONObject> answers = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : entries) {
            JSONObject user = call.table("users").first("id", entry.getKey());
            if (user != null) answers.add(UserActions.publicJson(user).put("totalcount", entry.getValue()));
        }
        return Call.array(answers);
    }

    /** Every user not banned, ranked by the likes their content received (most first). */
    public static String get_positionuser(Call call) throws Exception {
        List<JSONObject> users = call.table("users").where(u -> u.optInt("banned") == Protocol.NOT_BANNED);
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (JSONObject user : users) {
            int total = 0;
            for (int count : likesBy(call, user.optString("id")).values()) total += count;
            totals.put(user.optString("id"), total);
        }
        users.sort((a, b) -> totals.get(b.optString("id")) - totals.get(a.optString("id")));
        List<JSONObject> answers = new ArrayList<>();
        for (JSONObject user : users) answers.add(UserActions.publicJson(user));
        return Call.array(answers);
    }
}
