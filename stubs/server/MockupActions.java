// Stand-in for the app's servers (stubs/server): the mockups' "mockup/..." actions, on the rows of
// table "mockup" (one row a mockup, under the JSON keys the app's MockupUtility reads), with the
// likes ("likemockup"), favourites ("favoritemockup") and views ("viewmockup") kept beside it.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MockupActions {

    public static final String AREA = "mockup";

    static final String APPROVED = "approved_";
    static final String TO_BE_APPROVED = "tobeapproved_";

    // What a mockup row holds besides id, user and datetime (as the upload screen sends them).
    static final String[] TEXT_FIELDS = {"url", "thumb", "title", "text", "tags", "screenresolution", "mentions"};
    static final String[] INT_FIELDS = {"colorpalette", "width", "height", "lefttopx", "lefttopy", "righttopx", "righttopy",
            "leftbottomx", "leftbottomy", "rightbottomx", "rightbottomy", "transparentbackground", "screenshotwidth",
            "screenshotheight", "screenshotcornerx", "screenshotcornery"};

    private MockupActions() {}

    static JSONObject mockup(Call call, String id) {
        return id.isEmpty() ? null : call.table("mockup").first("id", id);
    }

    static boolean approved(JSONObject mockup) {
        return mockup.optString("id").startsWith(APPROVED);
    }

    static int likes(Call call, String id) {
        return call.table("likemockup").find("mockup", id).size();
    }

    /** The row as the app reads it: every key present, views counted. */
    static JSONObject answer(JSONObject row) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("id", row.optString("id")).put("user", row.optString("user")).put("datetime", row.optLong("datetime"));
        for (String field : TEXT_FIELDS) answer.put(field, row.optString(field));
        for (String field : INT_FIELDS) answer.put(field, row.optInt(field));
        answer.put("views", row.optInt("views"));
        return answer;
    }

    /** Order 2 sorts by likes, any other by date, newest first; then the page "lastlimit".."limit". */
    static String page(Call call, List<JSONObject> rows, int order) throws Exception {
        List<JSONObject> sorted = new ArrayList<>(rows);
        if (order == 2) sorted.sort((a, b) -> Integer.compare(likes(call, b.optString("id")), likes(call, a.optString("id"))));
        else sorted.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        int from = Math.max(0, call.intParam("lastlimit", 0));
        int limit = Math.max(0, call.intParam("limit", 20));
        List<JSONObject> answers = new ArrayList<>();
        for (int i = from; i < sorted.size() && answers.size() < limit; i++) answers.add(answer(sorted.get(i)));
        return Call.array(answers);
    }

    static boolean mayChange(Call call, JSONObject mockup) {
        return call.signedIn() && (call.userId().equals(mockup.optString("user")) || call.isAdmin() || call.isModerator());
    }

    /** Every approved mockup, by "order". */
    public static String get_typemockup(Call call) throws Exception {
        return page(call, call.table("mockup").where(MockupActions::approved), call.intParam("order", 1));
    }

    /** The approved mockups of the users the signed-in user follows. */
    public static String get_followingmockup(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR;
        List<String> followed = new ArrayList<>();
        for (JSONObject row : call.table("follower").find("follower", call.userId())) followed.add(row.optString("user"));
        return page(call, call.table("mockup").where(m -> approved(m) && followed.contains(m.optString("user"))), call.intParam("order", 1));
    }

    /** The mockups waiting for approval (admins and moderators only). */
    public static String get_approvemockup(Call call) throws Exception {
        if (!call.isAdmin() && !call.isModerator()) return Protocol.ERROR;
        return page(call, call.table("mockup").where(m -> m.optString("id").startsWith(TO_BE_APPROVED)), 1);
    }

    /** How many mockups wait for approval (0 for everyone but admins and moderators). */
    public static String check_approvemockup(Call call) throws Exception {
        if (!call.isAdmin() && !call.isModerator()) return "0";
        return String.valueOf(call.table("mockup").where(m -> m.optString("id").startsWith(TO_BE_APPROVED)).size());
    }

    public static String insert_mockup(Call call) throws Exception {
        String id = call.param("mockup");
        if (!call.signedIn() || mockup(call, id) != null) return Protocol.ERROR;
        if (!id.startsWith(APPROVED) && !id.startsWith(TO_BE_APPROVED)) return Protocol.ERROR;
        // Only users above normal may put a mockup straight among the approved ones.
        if (id.startsWith(APPROVED) && call.user().optInt("authorization") <= Protocol.AUTHORIZATION_NORMAL) return Protocol.ERROR;
        JSONObject row = new JSONObject().put("id", id).put("user", call.userId()).put("datetime", Call.now()).put("views", 0);
        for (String field : TEXT_FIELDS) row.put(field, call.param(field));
        for (String field : INT_FIELDS) row.put(field, call.intParam(field, 0));
        call.table("mockup").insert(row);
        return Protocol.SUCCESS;
    }

    /** Takes back a mockup just inserted whose files then failed to upload. */
    public static String remove_insertmockup(Call call) throws Exception {
        JSONObject mockup = mockup(call, call.param("mockup"));
        if (mockup == null || !call.userId().equals(mockup.optString("user"))) return Protocol.ERROR;
        call.table("mockup").remove(m -> m == mockup);
        return Protocol.SUCCESS;
    }

    public static String update_mockup(Call call) throws Exception {
        JSONObject mockup = mockup(call, call.param("mockup"));
        if (mockup == null || !mayChange(call, mockup)) return Protocol.ERROR;
        for (String field : TEXT_FIELDS) if (call.has(field)) mockup.put(field, call.param(field));
        for (String field : INT_FIELDS) if (call.has(field)) mockup.put(field, call.intParam(field, 0));
        return Protocol.SUCCESS;
    }

    public static String remove_mockup(Call call) throws Exception {
        JSONObject mockup = mockup(call, call.param("mockup"));
        if (mockup == null || !mayChange(call, mockup)) return Protocol.ERROR;
        String id = mockup.optString("id");
        call.table("mockup").remove(m -> m == mockup);
        call.table("likemockup").remove(r -> id.equals(r.optString("mockup")));
        call.table("favoritemockup").remove(r -> id.equals(r.optString("mockup")));
        return Protocol.SUCCESS;
    }

    /** A moderator turns a waiting mockup down, or, without "mockup", the whole queue (the approve screen's "remove all"). */
    public static String remove_approvemockup(Call call) throws Exception {
        if (!call.isAdmin() && !call.isModerator()) return Protocol.ERROR;
        String id = call.param("mockup");
        call.table("mockup").remove(m -> m.optString("id").startsWith(TO_BE_APPROVED) && (id.isEmpty() || id.equals(m.optString("id"))));
        return Protocol.SUCCESS;
    }

    /** A moderator turns a waiting mockup into an approved one under "newmockup". */
    public static String approve_mockup(Call call) throws Exception {
        if (!call.isAdmin() && !call.isModerator()) return Protocol.ERROR;
        JSONObject mockup = mockup(call, call.param("mockup"));
        String newId = call.param("newmockup");
        if (mockup == null || !mockup.optString("id").startsWith(TO_BE_APPROVED) || !newId.startsWith(APPROVED) || mockup(call, newId) != null) return Protocol.ERROR;
        mockup.put("id", newId);
        return Protocol.SUCCESS;
    }

    /** Counts each signed-in user's first view of a mockup. */
    public static String update_viewsmockup(Call call) throws Exception {
        JSONObject mockup = mockup(call, call.param("mockup"));
        if (mockup == null) return Protocol.ERROR;
        String id = mockup.optString("id"), user = call.userId();
        if (call.table("viewmockup").where(r -> id.equals(r.optString("mockup")) && user.equals(r.optString("user"))).isEmpty()) {
            call.table("viewmockup").insert(new JSONObject().put("mockup", id).put("user", user));
            mockup.put("views", mockup.optInt("views") + 1);
        }
        return Protocol.SUCCESS;
    }
}
