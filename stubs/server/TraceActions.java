// Stand-in for the app's servers (stubs/server): trace/* actions the shared helpers call:
// get_tracetags (the tags in use, most used first) and check_traceupload (how many uploads of a
// kind the signed-in user made in the last day).
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TraceActions {

    private TraceActions() {}

    static final int TAGS = 100;
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    // TraceUploadLimiter's types
    private static final String[] UPLOAD_TABLES = {"", "wallpaper", "ringtones", "homescreen", "userphoto", "mockup"};

    /** [{"tag": ...}] from the "tags" and the #words of "text" of every stored row. */
    public static String get_tracetags(Call call) throws Exception {
        Map<String, Integer> counts = new HashMap<>();
        for (String table : new String[]{"wallpaper", "ringtones", "homescreen", "mockup", "post", "comment"}) {
            for (JSONObject row : call.table(table).all()) {
                for (String tag : row.optString("tags").split("[,\\s]+")) {
                    tag = tag.replace("#", "").trim().toLowerCase();
                    if (!tag.isEmpty()) counts.merge(tag, 1, Integer::sum);
                }
                Matcher words = HASHTAG.matcher(row.optString("text"));
                while (words.find()) counts.merge(words.group(1).toLowerCase(), 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> b.getValue() != a.getValue().intValue() ? b.getValue() - a.getValue() : a.getKey().compareTo(b.getKey()));
        List<JSONObject> tags = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : ranked.subList(0, Math.min(TAGS, ranked.size()))) {
            tags.add(new JSONObject().put("tag", entry.getKey()));
        }
        return Call.array(tags);
    }

    /** The count (>= 0) of the user's uploads of type (1 wallpaper ... 5 mockup) in the last 24 hours. */
    public static String check_traceupload(Call call) throws Exception {
        int type = call.intParam("type", 0);
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        if (type < 1 || type >= UPLOAD_TABLES.length) return Protocol.ERROR;
        long since = Call.now() - 24 * 3600;
        String user = call.userId();
        int count;
        if (UPLOAD_TABLES[type].equals("userphoto")) {
            count = call.table("files").where(row -> row.optString("user").equals(user) && row.optString("path").startsWith("userphoto/")
                    && row.optLong("datetime") > since).size();
        } else {
            count = call.table(UPLOAD_TABLES[type]).where(row -> row.optString("user").equals(user) && row.optLong("datetime") > since).size();
        }
        return String.valueOf(count);
    }
}
