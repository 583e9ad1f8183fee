// Stand-in for the app's servers (stubs/server): notification/get_usernotification, the signed-in
// user's stored notifications, newest first (the notifications' actions write the rows).
package server;

import org.json.JSONObject;

import java.util.List;

public final class NotificationActions {

    private NotificationActions() {}

    public static String get_usernotification(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        List<JSONObject> notifications = call.table("notification").find("user", call.userId());
        notifications.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        return Call.array(notifications);
    }
}
