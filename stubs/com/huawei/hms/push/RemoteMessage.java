/*
 * Stand-in for Huawei Push's RemoteMessage (not served by the registry). A caller builds one from
 * its data map and, optionally, a notification title and body; getData gives the map as JSON text,
 * as Huawei's message does.
 */
package com.huawei.hms.push;

import org.json.JSONObject;

import java.util.Map;

public class RemoteMessage {

    private final String data;
    private final Notification notification;

    /** A message with its data map and a notification (null for none). */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null ? "" : new JSONObject(data).toString();
        this.notification = notification;
    }

    public String getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
