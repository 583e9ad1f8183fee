// Stand-in for the app's servers (stubs/server): the favourite mockups ("favorite/...mockup"), rows
// {mockup, user, datetime} of table "favoritemockup".
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MockupFavoriteActions {

    public static final String AREA = "favorite";

    private MockupFavoriteActions() {}

    static boolean favorite(Call call, String id) {
        String user = call.userId();
        return !call.table("favoritemockup").where(r -> id.equals(r.optString("mockup")) && user.equals(r.optString("user"))).isEmpty();
    }

    public static String insert_favoritemockup(Call call) throws Exception {
        String id = call.param("mockup");
        if (!call.signedIn() || MockupActions.mockup(call, id) == null) return Protocol.ERROR;
        if (!favorite(call, id)) call.table("favoritemockup").insert(new JSONObject().put("mockup", id).put("user", call.userId()).put("datetime", Call.now()));
        return Protocol.SUCCESS;
    }

    public static String remove_favoritemockup(Call call) throws Exception {
        String id = call.param("mockup"), user = call.userId();
        if (!call.signedIn()) return Protocol.ERROR;
        call.table("favoritemockup").remove(r -> id.equals(r.optString("mockup")) && user.equals(r.optString("user")));
        return Protocol.SUCCESS;
    }

    /** "1" when the mockup is among the signed-in user's favourites, "0" otherwise. */
    public static String check_favoritemockup(Call call) throws Exception {
        return call.signedIn() && favorite(call, call.param("mockup")) ? Protocol.SUCCESS : "0";
    }

    /** The signed-in user's favourite mockups (still approved), newest first. */
    public static String get_favoritemockup(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR;
        List<String> ids = new ArrayList<>();
        for (JSONObject row : call.table("favoritemockup").find("user", call.userId())) ids.add(row.optString("mockup"));
        return MockupActions.page(call, call.table("mockup").where(m -> MockupActions.approved(m) && ids.contains(m.optString("id"))), 1);
    }
}
