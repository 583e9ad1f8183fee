// Stand-in for the app's servers (stubs/server): ringtones/* actions, the ringtone area's tabs,
// card, upload, edit, approve queue and counters. Rows of table "ringtones" hold the keys the app
// parses (RingtonesUtility.getRingtoneFromJson): id (its type prefix: ringtone_, tone_,
// tobeapproved_, deleted_), user, url, tags, date, size, title, author, duration, downloads, text,
// type (1 ringtone, 2 tone), views; plus datetime (seconds) for the order.
package server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class RingtonesActions {

    private RingtonesActions() {}

    public static final String AREA = "ringtones";
    static final String TABLE = "ringtones";
    static final String TYPE_RINGTONE = "ringtone_";
    static final String TYPE_TONE = "tone_";
    static final String TYPE_TOBEAPPROVED = "tobeapproved_";
    private static final String[] TEXT = {"id", "user", "url", "tags", "date", "size", "title", "author", "duration", "text"};
    private static final String[] COUNT = {"downloads", "type", "views"};

    /** The row as the app reads it. */
    static JSONObject json(JSONObject row) throws Exception {
        JSONObject json = new JSONObject();
        for (String key : TEXT) json.put(key, row.optString(key));
        for (String key : COUNT) json.put(key, row.optInt(key));
        return json;
    }

    static JSONObject find(Call call, String id) {
        return id.isEmpty() ? null : call.table(TABLE).first("id", id);
    }

    static boolean published(JSONObject row) {
        String id = row.optString("id");
        return id.startsWith(TYPE_RINGTONE) || id.startsWith(TYPE_TONE);
    }

    static boolean canEdit(Call call, JSONObject row) {
        return call.signedIn() && (row.optString("user").equals(call.userId()) || call.isModerator() || call.isAdmin());
    }

    /** order 2 is popular (downloads, then views), anything else recent; then lastlimit/limit. */
    static String page(Call call, List<JSONObject> rows) throws Exception {
        Comparator<JSONObject> recent = Comparator.comparingLong(row -> row.optLong("datetime"));
        Comparator<JSONObject> popular = Comparator.<JSONObject>comparingInt(row -> row.optInt("downloads"))
                .thenComparingInt(row -> row.optInt("views")).thenComparing(recent);
        rows.sort((call.intParam("order", 1) == 2 ? popular : recent).reversed());
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", rows.size());
        List<JSONObject> out = new ArrayList<>();
        for (int i = from; i < rows.size() && out.size() < limit; i++) out.add(json(rows.get(i)));
        return Call.array(out);
    }

    /** Published ringtones of one int type (all published ones for type 0 or none). */
    public static String get_typeringtones(Call call) throws Exception {
        int type = call.intParam("inttype", 0);
        return page(call, call.table(TABLE).where(row -> published(row) && (type == 0 || row.optInt("type") == type)));
    }

    /** Published ringtones of the users the signed-in user follows. */
    public static String get_followingringtones(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        List<String> following = new ArrayList<>();
        for (JSONObject follow : call.table("follower").find("follower", call.userId())) following.add(follow.optString("user"));
        return page(call, call.table(TABLE).where(row -> published(row) && following.contains(row.optString("user"))));
    }

    /** The ringtone of the card: [row] or []. */
    public static String get_ringtones(Call call) throws Exception {
        JSONObject row = find(call, call.param("ringtones"));
        List<JSONObject> out = new ArrayList<>();
        if (row != null) out.add(json(row));
        return Call.array(out);
    }

    /** How many ringtones wait for approval (moderators and admins only). */
    public static String check_approveringtones(Call call) throws Exception {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        return String.valueOf(call.table(TABLE).where(row -> row.optString("id").startsWith(TYPE_TOBEAPPROVED)).size());
    }

    public static String get_approveringtones(Call call) throws Exception {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        return page(call, call.table(TABLE).where(row -> row.optString("id").startsWith(TYPE_TOBEAPPROVED)));
    }

    /** Drops every ringtone waiting for approval. */
    public static String remove_approveringtones(Call call) throws Exception {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        call.table(TABLE).remove(row -> row.optString("id").startsWith(TYPE_TOBEAPPROVED));
        return Protocol.SUCCESS;
    }

    /** Publishes a waiting ringtone under its new id and url; its file moves to the new url. */
    public static String approve_ringtones(Call call) throws Exception {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        JSONObject row = find(call, call.param("ringtones"));
        String newId = call.param("newringtones");
        if (row == null || newId.isEmpty() || find(call, newId) != null) return Protocol.ERROR;
        WallpaperActions.move(call, row.optString("url"), call.param("newurl"));
        row.put("id", newId).put("url", call.param("newurl")).put("text", call.param("text"))
                .put("tags", call.param("tags")).put("datetime", Call.now());
        return Protocol.SUCCESS;
    }

    public static String update_downloadsringtones(Call call) throws Exception {
        JSONObject row = find(call, call.param("ringtones"));
        if (row == null) return Protocol.ERROR;
        row.put("downloads", row.optInt("downloads") + 1);
        return Protocol.SUCCESS;
    }

    public static String update_viewsringtones(Call call) throws Exception {
        JSONObject row = find(call, call.param("ringtones"));
        if (row == null) return Protocol.ERROR;
        row.put("views", row.optInt("views") + 1);
        return Protocol.SUCCESS;
    }

    /** A new upload, stored under the id the app made (it waits for approval unless published). */
    public static String insert_ringtones(Call call) throws Exception {
        String id = call.param("ringtones");
        if (!call.signedIn() || id.isEmpty() || find(call, id) != null) return Protocol.ERROR;
        JSONObject row = new JSONObject().put("id", id).put("user", call.userId());
        for (String key : new String[]{"url", "tags", "size", "title", "author", "duration", "text", "mentions"}) row.put(key, call.param(key));
        row.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()))
                .put("type", call.intParam("type", 1)).put("downloads", 0).put("views", 0).put("datetime", Call.now());
        call.table(TABLE).insert(row);
        return Protocol.SUCCESS;
    }

    /** Undoes an upload whose later steps failed: the row and its file. */
    public static String remove_insertringtones(Call call) throws Exception {
        JSONObject row = find(call, call.param("ringtones"));
        if (row == null || !canEdit(call, row)) return Protocol.ERROR;
        remove(call, row);
        return Protocol.SUCCESS;
    }

    public static String update_ringtones(Call call) throws Exception {
        JSONObject row = find(call, call.param("ringtones"));
        if (row == null || !canEdit(call, row)) return Protocol.ERROR;
        for (String key : new String[]{"title", "author", "text", "tags", "mentions"}) {
            if (call.has(key)) row.put(key, call.param(key));
        }
        if (call.has("type")) row.put("type", call.intParam("type", row.optInt("type")));
        return Protocol.SUCCESS;
    }

    /** Removes the ringtone with its file, favourites, likes and comments. */
    public static String remove_ringtones(Call call) throws Exception {
        JSONObject row = find(call, call.param("ringtones"));
        if (row == null || !canEdit(call, row)) return Protocol.ERROR;
        remove(call, row);
        return Protocol.SUCCESS;
    }

    private static void remove(Call call, JSONObject row) {
        String id = row.optString("id");
        String address = row.optString("url");
        int files = address.indexOf("/files/");
        if (files >= 0) {
            java.io.File file = FileActions.file(call, address.substring(files + "/files/".length()));
            if (file != null) file.delete();
        }
        call.table(TABLE).remove(r -> r == row);
        for (String table : new String[]{RingtonesFavoriteActions.TABLE, RingtonesLikeActions.TABLE, RingtonesCommentActions.TABLE}) {
            call.table(table).remove(r -> r.optString("ringtones").equals(id));
        }
    }
}
