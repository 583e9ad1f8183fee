// Stand-in for the app's servers (stubs/server): the likes of a mockup ("like/...mockup"), rows
// {mockup, user, datetime} of table "likemockup".
package server;

import org.json.JSONObject;

public final class MockupLikeActions {

    public static final String AREA = "like";

    private MockupLikeActions() {}

    static boolean liked(Call call, String id) {
        String user = call.userId();
        return !call.table("likemockup").where(r -> id.equals(r.optString("mockup")) && user.equals(r.optString("user"))).isEmpty();
    }

    public static String insert_likemockup(Call call) throws Exception {
        String id = call.param("mockup");
        if (!call.signedIn() || MockupActions.mockup(call, id) == null) return Protocol.ERROR;
        if (!liked(call, id)) call.table("likemockup").insert(new JSONObject().put("mockup", id).put("user", call.userId()).put("datetime", Call.now()));
        return Protocol.SUCCESS;
    }

    public static String remove_likemockup(Call call) throws Exception {
        String id = call.param("mockup"), user = call.userId();
        if (!call.signedIn()) return Protocol.ERROR;
        call.table("likemockup").remove(r -> id.equals(r.optString("mockup")) && user.equals(r.optString("user")));
        return Protocol.SUCCESS;
    }

    /** "1" when the signed-in user likes the mockup, "0" otherwise. */
    public static String check_likemockup(Call call) throws Exception {
        return call.signedIn() && liked(call, call.param("mockup")) ? Protocol.SUCCESS : "0";
    }

    /** How many users like the mockup. */
    public static String get_likesmockup(Call call) throws Exception {
        return String.valueOf(MockupActions.likes(call, call.param("mockup")));
    }
}
