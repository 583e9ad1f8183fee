/*
 * Turns each incoming Firebase data message into a NotificationItem and hands it to a
 * NotificationRunnable on a new thread; messages with an empty data map are ignored.
 */
package com.garmera.creative.service;

import app.core.ErrorLogger;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.notification2.NotificationRunnable;

import java.util.Objects;

import app.notification3.NotificationItem;

public class FirebaseMessageService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {

            // id, type and status are required. A missing key throws from requireNonNull and a
            // non-numeric value throws from parsing; either way the outer catch logs it and no
            // notification is made. The other keys are copied as strings and may be null.
            if (!remoteMessage.getData().isEmpty()) {
                NotificationItem item = new NotificationItem();
                item.setId(Long.parseLong(Objects.requireNonNull(remoteMessage.getData().get("id"))));
                item.setType(Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("type"))));
                item.setDatetime(remoteMessage.getData().get("datetime"));
                item.setMessage(remoteMessage.getData().get("message"));
                item.setExtra(remoteMessage.getData().get("extra"));
                item.setStatus(Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("status"))));
                item.setIdSenderUser(remoteMessage.getData().get("senderiduser"));
                item.setDisplayNameSenderUser(remoteMessage.getData().get("senderdisplaynameuser"));
                item.setPhotoSenderUser(remoteMessage.getData().get("senderphotouser"));
                item.setIdRecipientUser(remoteMessage.getData().get("recipientiduser"));

                // cancelid is optional: when it is absent or not a number, the failure is
                // swallowed and setIdCancel is skipped.
                try {
                    item.setIdCancel(Long.parseLong(Objects.requireNonNull(remoteMessage.getData().get("cancelid"))));
                } catch (Exception e) {
                    //Do nothing
                }

                // The notification work runs on its own thread, off the thread that delivered the
                // message.
                NotificationRunnable notificationRunnable = new NotificationRunnable(getBaseContext(), item);
                new Thread(notificationRunnable).start();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(getBaseContext(), "FirebaseMessageService", "onMessageReceived",
                    e.getMessage(), 0, false, 3);
        }
    }
}
