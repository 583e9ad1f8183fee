// Stand-in for the app's servers (stubs/server): notification/* actions, the signed-in user's
// stored notifications (table "notification") and the pushes the server sends (table "pushes").
//   notification {id, user (recipient), sender, type, datetime (seconds), message, extra, status,
//                 cancel (the id a cancelling entry removes, 0 for none)}
//   pushes       {to (a user id) or topic ("news"), data (the message's data map), datetime}
// Status values are the app's notificationstatus_*: 0 to read, 1 read, 2 canceled.
// NotificationActions.add is how the server notifies a user: it stores the row and pushes it.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NotificationActions {

    private NotificationActions() {}

    public static final int STATUS_TOREAD = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_CANCELED = 2;
    /** notificationtype_news: the title travels in "extra", the text in "message". */
    public static final int TYPE_NEWS = 27;

    /** Stores a notification for recipient from sender and pushes it to the recipient. */
    public static JSONObject add(Store store, String recipient, String sender, int type, String message, String extra, long cancel) throws Exception {
        JSONObject row = store.table("notification").insert(new JSONObject()
                .put("id", String.valueOf(store.next("notification")))
                .put("user", recipient).put("sender", sender).put("type", type).put("datetime", Call.now())
                .put("message", message).put("extra", extra).put("status", STATUS_TOREAD).put("cancel", cancel));
        store.table("pushes").insert(new JSONObject().put("to", recipient).put("data", pushData(store, row)).put("datetime", Call.now()));
        return row;
    }

    /** The signed-in user's notifications that are not canceled, newest first, each with its sender. */
    public static String get_usernotification(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        List<JSONObject> notifications = call.table("notification").where(row -> call.userId().equals(row.optString("user"))
                && row.optInt("status") != STATUS_CANCELED);
        notifications.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject row : notifications) answer.add(listJson(call.store(), row));
        return Call.array(answer);
    }

    /** One of the user's notifications takes the status (id, status). */
    public static String update_statusnotification(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        int status = call.intParam("status", -1);
        JSONObject row = call.table("notification").first("id", call.param("id").trim());
        if (row == null || !call.userId().equals(row.optString("user")) || status < STATUS_TOREAD || status > STATUS_CANCELED) {
            return Protocol.ERROR;
        }
        row.put("status", status);
        return Protocol.SUCCESS;
    }

    /** Read all (status 1: the ones to read) or cancel all (status 2: every one) of the user's. */
    public static String update_statusallnotification(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        int status = call.intParam("status", -1);
        if (status != STATUS_READ && status != STATUS_CANCELED) return Protocol.ERROR;
        for (JSONObject row : call.table("notification").find("user", call.userId())) {
            if (status == STATUS_CANCELED || row.optInt("status") == STATUS_TOREAD) row.put("status", status);
        }
        return Protocol.SUCCESS;
    }

    /**
     * The ids of the user's notifications a cancelling message replaces: same type (the app sends
     * the original type), message, extra and sender, and not later than its datetime: [{"id"}].
     */
    public static String get_idnotification(Call call) throws Exception {
        if (!call.signedIn()) return Protocol.ERROR_SIGNIN_SESSION;
        int type = call.intParam("type", -1);
        long datetime;
        try {
            datetime = Long.parseLong(call.param("datetime").trim());
        } catch (NumberFormatException e) {
            return Protocol.ERROR;
        }
        List<JSONObject> ids = new ArrayList<>();
        for (JSONObject row : call.table("notification").find("user", call.userId())) {
            if (row.optInt("type") == type && row.optLong("datetime") <= datetime && row.optString("message").equals(call.param("message"))
                    && row.optString("extra").equals(call.param("extra")) && row.optString("sender").equals(call.param("senderiduser"))) {
                ids.add(new JSONObject().put("id", row.optLong("id")));
            }
        }
        return Call.array(ids);
    }

    /** An admin's news message (title, text) pushed to the "news" topic. */
    public static String send_remotemessage(Call call) throws Exception {
        if (!call.isAdmin()) return Protocol.ERROR;
        String text = call.param("text").trim();
        if (text.isEmpty()) return Protocol.ERROR;
        JSONObject data = new JSONObject().put("id", String.valueOf(call.store().next("notification"))).put("type", String.valueOf(TYPE_NEWS))
                .put("datetime", String.valueOf(Call.now())).put("message", text).put("extra", call.param("title").trim())
                .put("status", String.valueOf(STATUS_TOREAD)).put("senderiduser", call.userId())
                .put("senderdisplaynameuser", call.user().optString("displayname")).put("senderphotouser", call.user().optString("photo"))
                .put("recipientiduser", "");
        call.table("pushes").insert(new JSONObject().put("topic", "news").put("data", data).put("datetime", Call.now()));
        return Protocol.SUCCESS;
    }

    /** A row as NotificationList reads it: the notification's fields, then its sender's profile. */
    private static JSONObject listJson(Store store, JSONObject row) throws Exception {
        JSONObject sender = store.table("users").first("id", row.optString("sender"));
        JSONObject json = new JSONObject().put("id", row.optLong("id")).put("type", row.optInt("type"))
                .put("datetime", String.valueOf(row.optLong("datetime"))).put("message", row.optString("message"))
                .put("extra", row.optString("extra")).put("status", row.optInt("status"))
                .put("id_senderuser", row.optString("sender")).put("id_recipientuser", row.optString("user"))
                .put("id_cancel", row.optLong("cancel"));
        json.put("displayname_senderuser", sender == null ? "" : sender.optString("displayname"));
        json.put("photo_senderuser", sender == null ? "" : sender.optString("photo"));
        for (String field : new String[]{"displayname", "familyname", "givenname", "photo", "creativename", "creativephoto", "creativenickname"}) {
            json.put(field, sender == null ? "" : sender.optString(field));
        }
        return json.put("authorization", sender == null ? Protocol.AUTHORIZATION_NORMAL : sender.optInt("authorization"));
    }

    /** The data map of a push, under the keys the messaging services read. */
    private static JSONObject pushData(Store store, JSONObject row) throws Exception {
        JSONObject json = listJson(store, row);
        return new JSONObject().put("id", row.optString("id")).put("type", String.valueOf(row.optInt("type")))
                .put("datetime", String.valueOf(row.optLong("datetime"))).put("message", row.optString("message"))
                .put("extra", row.optString("extra")).put("status", String.valueOf(row.optInt("status")))
                .put("senderiduser", row.optString("sender")).put("senderdisplaynameuser", json.optString("displayname_senderuser"))
                .put("senderphotouser", json.optString("photo_senderuser")).put("recipientiduser", row.optString("user"))
                .put("cancelid", String.valueOf(row.optLong("cancel")));
    }

    /** A push's data map as the map a RemoteMessage is built from. */
    public static Map<String, String> dataMap(JSONObject push) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        JSONObject data = push.getJSONObject("data");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, data.optString(key));
        }
        return map;
    }
}
