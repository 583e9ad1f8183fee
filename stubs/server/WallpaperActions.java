// Stand-in for the app's servers (stubs/server): wallpaper/* actions, the wallpaper area's lists,
// card, upload, edit, approve queue and download switch. Rows of table "wallpaper" hold the keys
// the app parses (WallpaperUtility.wallpaperFromJson): id (its type prefix: official_, user_,
// tobeapproved_, deleted_), user, url, thumb, tags, date, resolution, title, size, downloads,
// colorpalette, text, views, downloadenabled; plus datetime (seconds) for the order.
package server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class WallpaperActions {

    private WallpaperActions() {}

    static final String TABLE = "wallpaper";
    static final String TYPE_OFFICIAL = "official_";
    static final String TYPE_USER = "user_";
    static final String TYPE_TOBEAPPROVED = "tobeapproved_";
    private static final String[] TEXT = {"id", "user", "url", "thumb", "tags", "date", "resolution", "title", "size", "text"};
    private static final String[] COUNT = {"downloads", "colorpalette", "views", "downloadenabled"};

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
        return id.startsWith(TYPE_OFFICIAL) || id.startsWith(TYPE_USER);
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

    /** Published wallpapers whose id has the type prefix (all published ones without a type). */
    public static String get_typewallpaper(Call call) throws Exception {
        String type = call.param("type");
        return page(call, call.table(TABLE).where(row -> published(row) && row.optString("id").startsWith(type)));
    }

    /** Published wallpapers of the users the signed-in user follows. */
    public static String get_followingwallpaper(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        List<String> following = new ArrayList<>();
        for (JSONObject follow : call.table("follower").find("follower", call.userId())) following.add(follow.optString("user"));
        return page(call, call.table(TABLE).where(row -> published(row) && following.contains(row.optString("user"))));
    }

    /** One user's wallpapers; the user sees its own still waiting for approval too. */
    public static String get_userwallpaper(Call call) throws Exception {
        String user = call.param("user");
        boolean own = user.equals(call.userId());
        return page(call, call.table(TABLE).where(row -> row.optString("user").equals(user)
                && (published(row) || (own && row.optString("id").startsWith(TYPE_TOBEAPPROVED)))));
    }

    /** The wallpaper of the card: [row] or []. */
    public static String get_wallpaper(Call call) throws Exception {
        JSONObject row = find(call, call.param("wallpaper"));
        List<JSONObject> out = new ArrayList<>();
        if (row != null) out.add(json(row));
        return Call.array(out);
    }

    /** How many wallpapers wait for approval (moderators and admins only). */
    public static String check_approvewallpaper(Call call) throws Exception {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        return String.valueOf(call.table(TABLE).where(row -> row.optString("id").startsWith(TYPE_TOBEAPPROVED)).size());
    }

    public static String get_approvewallpaper(Call call) throws Exception {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        return page(call, call.table(TABLE).where(row -> row.optString("id").startsWith(TYPE_TOBEAPPROVED)));
    }

    /** Drops every wallpaper waiting for approval. */
    public static String remove_approvewallpaper(Call call) throws Exception {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        call.table(TABLE).remove(row -> row.optString("id").startsWith(TYPE_TOBEAPPROVED));
        return Protocol.SUCCESS;
    }

    /** Publishes a waiting wallpaper under its new id, url and thumb; its stored files move to the new addresses. */
    public static String approve_wallpaper(Call call) throws Exception {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        JSONObject row = find(call, call.param("wallpaper"));
        String newId = call.param("newwallpaper");
        if (row == null || newId.isEmpty() || find(call, newId) != null) return Protocol.ERROR;
        move(call, row.optString("url"), call.param("newurl"));
        move(call, row.optString("thumb"), call.param("newthumb"));
        row.put("id", newId).put("url", call.param("newurl")).put("thumb", call.param("newthumb"))
                .put("text", call.param("text")).put("tags", call.param("tags")).put("datetime", Call.now());
        return Protocol.SUCCESS;
    }

    /** Published wallpapers whose download is switched off. */
    public static String get_downloaddisabledwallpaper(Call call) throws Exception {
        return page(call, call.table(TABLE).where(row -> published(row) && row.optInt("downloadenabled") == 0));
    }

    public static String update_downloadenabledwallpaper(Call call) throws Exception {
        JSONObject row = find(call, call.param("wallpaper"));
        if (row == null || !canEdit(call, row)) return Protocol.ERROR;
        row.put("downloadenabled", call.intParam("downloadenabled", 1) > 0 ? 1 : 0);
        return Protocol.SUCCESS;
    }

    public static String update_downloadswallpaper(Call call) throws Exception {
        JSONObject row = find(call, call.param("wallpaper"));
        if (row == null) return Protocol.ERROR;
        row.put("downloads", row.optInt("downloads") + 1);
        return Protocol.SUCCESS;
    }

    public static String update_viewswallpaper(Call call) throws Exception {
        JSONObject row = find(call, call.param("wallpaper"));
        if (row == null) return Protocol.ERROR;
        row.put("views", row.optInt("views") + 1);
        return Protocol.SUCCESS;
    }

    /** A new upload, stored under the id the app made (it waits for approval unless official). */
    public static String insert_wallpaper(Call call) throws Exception {
        String id = call.param("wallpaper");
        if (!call.signedIn() || id.isEmpty() || find(call, id) != null) return Protocol.ERROR;
        JSONObject row = new JSONObject().put("id", id).put("user", call.userId());
        for (String key : new String[]{"url", "thumb", "tags", "resolution", "title", "size", "text", "mentions"}) row.put(key, call.param(key));
        row.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()))
                .put("colorpalette", call.intParam("colorpalette", 0)).put("downloads", 0).put("views", 0)
                .put("downloadenabled", 1).put("datetime", Call.now());
        call.table(TABLE).insert(row);
        return Protocol.SUCCESS;
    }

    /** Undoes an upload whose later steps failed: the row and its two files. */
    public static String remove_insertwallpaper(Call call) throws Exception {
        JSONObject row = find(call, call.param("wallpaper"));
        if (row == null || !canEdit(call, row)) return Protocol.ERROR;
        remove(call, row);
        return Protocol.SUCCESS;
    }

    public static String update_wallpaper(Call call) throws Exception {
        JSONObject row = find(call, call.param("wallpaper"));
        if (row == null || !canEdit(call, row)) return Protocol.ERROR;
        for (String key : new String[]{"title", "text", "tags", "mentions"}) {
            if (call.has(key)) row.put(key, call.param(key));
        }
        return Protocol.SUCCESS;
    }

    /** Removes the wallpaper with its files, favourites, likes and comments. */
    public static String remove_wallpaper(Call call) throws Exception {
        JSONObject row = find(call, call.param("wallpaper"));
        if (row == null || !canEdit(call, row)) return Protocol.ERROR;
        remove(call, row);
        return Protocol.SUCCESS;
    }

    /** Moves the stored file of one served address to another (addresses outside /files/ are left alone). */
    static void move(Call call, String from, String to) throws java.io.IOException {
        int a = from.indexOf("/files/");
        int b = to.indexOf("/files/");
        if (a < 0 || b < 0 || from.equals(to)) return;
        java.io.File source = FileActions.file(call, from.substring(a + "/files/".length()));
        java.io.File target = FileActions.file(call, to.substring(b + "/files/".length()));
        if (source == null || target == null || !source.isFile()) return;
        target.getParentFile().mkdirs();
        java.nio.file.Files.move(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static void remove(Call call, JSONObject row) {
        String id = row.optString("id");
        for (String key : new String[]{"url", "thumb"}) {
            String address = row.optString(key);
            int files = address.indexOf("/files/");
            if (files >= 0) {
                java.io.File file = FileActions.file(call, address.substring(files + "/files/".length()));
                if (file != null) file.delete();
            }
        }
        call.table(TABLE).remove(r -> r == row);
        for (String table : new String[]{WallpaperFavoriteActions.TABLE, WallpaperLikeActions.TABLE, WallpaperCommentActions.TABLE}) {
            call.table(table).remove(r -> r.optString("wallpaper").equals(id));
        }
    }
}
