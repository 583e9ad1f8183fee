// Stand-in for the app's servers (stubs/server): homescreen/* actions, the homescreen area's lists,
// card, upload, edit, views and approve queue. Rows of table "homescreen" hold the keys the app
// parses (HomescreenUtility.fromJson): id (its type prefix: approved_, tobeapproved_, deleted_),
// user, url, date, launchername, launcherurl, widgetname, widgetprovider, widgeturl, iconname,
// iconurl, wallpaperid, wallpaperurl, launcherbackup, colorpalette, tags, text, views; plus
// datetime (seconds) for the order and mentions as sent.
package server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class HomescreenActions {

    private HomescreenActions() {}

    static final String TABLE = "homescreen";
    static final String TYPE_APPROVED = "approved_";
    static final String TYPE_TOBEAPPROVED = "tobeapproved_";
    private static final String[] TEXT = {"id", "user", "url", "date", "launchername", "launcherurl", "widgetname", "widgetprovider",
            "widgeturl", "iconname", "iconurl", "wallpaperid", "wallpaperurl", "launcherbackup", "tags", "text"};
    private static final String[] COUNT = {"colorpalette", "views"};
    /** The fields an upload or an edit sets from the parameters of the same name. */
    private static final String[] EDITABLE = {"launchername", "launcherurl", "widgetname", "widgeturl", "iconname", "iconurl",
            "wallpaperid", "wallpaperurl", "launcherbackup", "tags", "text", "mentions"};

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
        return row.optString("id").startsWith(TYPE_APPROVED);
    }

    static boolean canEdit(Call call, JSONObject row) {
        return call.signedIn() && (row.optString("user").equals(call.userId()) || call.isModerator() || call.isAdmin());
    }

    /** order 2 is popular (likes, then views), anything else recent; then lastlimit/limit. */
    static String page(Call call, List<JSONObject> rows) throws Exception {
        Comparator<JSONObject> recent = Comparator.comparingLong(row -> row.optLong("datetime"));
        Comparator<JSONObject> popular = Comparator.<JSONObject>comparingInt(row -> HomescreenLikeActions.likes(call, row.optString("id")).size())
                .thenComparingInt(row -> row.optInt("views")).thenComparing(recent);
        rows.sort((call.intParam("order", 1) == 2 ? popular : recent).reversed());
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = call.intParam("limit", rows.size());
        List<JSONObject> out = new ArrayList<>();
        for (int i = from; i < rows.size() && out.size() < limit; i++) out.add(json(rows.get(i)));
        return Call.array(out);
    }

    /** Every published homescreen. */
    public static String get_typehomescreen(Call call) throws Exception {
        return page(call, call.table(TABLE).where(HomescreenActions::published));
    }

    /** Published homescreens of the users the signed-in user follows. */
    public static String get_followinghomescreen(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        List<String> following = new ArrayList<>();
        for (JSONObject follow : call.table("follower").find("follower", call.userId())) following.add(follow.optString("user"));
        return page(call, call.table(TABLE).where(row -> published(row) && following.contains(row.optString("user"))));
    }

    /** The one homescreen asked for, as a one-row array (empty when there is none). */
    public static String get_homescreen(Call call) throws Exception {
        JSONObject row = find(call, call.param("homescreen"));
        List<JSONObject> out = new ArrayList<>();
        if (row != null) out.add(json(row));
        return Call.array(out);
    }

    public static String update_viewshomescreen(Call call) throws Exception {
        JSONObject row = find(call, call.param("homescreen"));
        if (row == null) return Protocol.ERROR;
        row.put("views", row.optInt("views") + 1);
        return Protocol.SUCCESS;
    }

    /** A signed-in user's upload; it waits for approval under its tobeapproved_ id. */
    public static String insert_homescreen(Call call) throws Exception {
        String id = call.param("homescreen");
        if (!call.signedIn() || id.isEmpty() || find(call, id) != null) return Protocol.ERROR;
        JSONObject row = new JSONObject().put("id", id).put("user", call.userId()).put("url", call.param("url"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).put("widgetprovider", "")
                .put("colorpalette", call.intParam("colorpalette", 0)).put("views", 0).put("datetime", Call.now());
        for (String key : EDITABLE) row.put(key, call.param(key));
        call.table(TABLE).insert(row);
        return Protocol.SUCCESS;
    }

    /** Takes back an upload whose later steps failed. */
    public static String remove_inserthomescreen(Call call) {
        String id = call.param("homescreen");
        if (!call.signedIn()) return Protocol.ERROR;
        call.table(TABLE).remove(row -> row.optString("id").equals(id) && row.optString("user").equals(call.userId()));
        return Protocol.SUCCESS;
    }

    /** The owner or a moderator edits the fields the upload screen sends. */
    public static String update_homescreen(Call call) throws Exception {
        JSONObject row = find(call, call.param("homescreen"));
        if (row == null || !canEdit(call, row)) return Protocol.ERROR;
        for (String key : EDITABLE) if (call.has(key)) row.put(key, call.param(key));
        return Protocol.SUCCESS;
    }

    /** Drops the launcher backup of a homescreen (an edit that removes it). */
    public static String remove_homescreenlauncherbackup(Call call) throws Exception {
        JSONObject row = find(call, call.param("homescreen"));
        if (row == null || !canEdit(call, row)) return Protocol.ERROR;
        row.put("launcherbackup", "");
        return Protocol.SUCCESS;
    }

    /** The owner or a moderator removes a homescreen, with its likes, favourites and comments. */
    public static String remove_homescreen(Call call) {
        String id = call.param("homescreen");
        JSONObject row = find(call, id);
        if (row == null || !canEdit(call, row)) return Protocol.ERROR;
        call.table(TABLE).remove(r -> r == row);
        call.table(HomescreenLikeActions.TABLE).remove(r -> r.optString("homescreen").equals(id));
        call.table(HomescreenFavoriteActions.TABLE).remove(r -> r.optString("homescreen").equals(id));
        call.table(HomescreenCommentActions.TABLE).remove(r -> r.optString("homescreen").equals(id));
        return Protocol.SUCCESS;
    }

    /** How many homescreens wait for approval (moderators and admins only). */
    public static String check_approvehomescreen(Call call) {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        return String.valueOf(call.table(TABLE).where(row -> row.optString("id").startsWith(TYPE_TOBEAPPROVED)).size());
    }

    public static String get_approvehomescreen(Call call) throws Exception {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        return page(call, call.table(TABLE).where(row -> row.optString("id").startsWith(TYPE_TOBEAPPROVED)));
    }

    /**
     * Drops every homescreen waiting for approval. The wallpapers they were uploaded with are noted
     * for wallpaper/remove_approvehomescreenwallpaper, which the app calls next.
     */
    public static String remove_approvehomescreen(Call call) throws Exception {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        for (JSONObject row : call.table(TABLE).where(r -> r.optString("id").startsWith(TYPE_TOBEAPPROVED))) {
            if (!row.optString("wallpaperid").isEmpty()) {
                call.table(HomescreenWallpaperActions.TABLE).insert(new JSONObject().put("wallpaper", row.optString("wallpaperid")));
            }
        }
        call.table(TABLE).remove(row -> row.optString("id").startsWith(TYPE_TOBEAPPROVED));
        return Protocol.SUCCESS;
    }

    /** Publishes a waiting homescreen under its new id, url, launcher backup and wallpaper. */
    public static String approve_homescreen(Call call) throws Exception {
        if (!call.isModerator() && !call.isAdmin()) return Protocol.ERROR;
        JSONObject row = find(call, call.param("homescreen"));
        String newId = call.param("newhomescreen");
        if (row == null || newId.isEmpty() || find(call, newId) != null) return Protocol.ERROR;
        row.put("id", newId).put("url", call.param("newurl")).put("launcherbackup", call.param("newlauncherbackup"))
                .put("text", call.param("text")).put("tags", call.param("tags")).put("datetime", Call.now());
        if (!call.param("newwallpaperid").isEmpty()) row.put("wallpaperid", call.param("newwallpaperid"));
        return Protocol.SUCCESS;
    }
}
