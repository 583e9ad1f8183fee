/*
 * Subscribes the device to Firebase Cloud Messaging topics and unsubscribes it, with a
 * once-per-day guard for the news topic that reads and writes the last subscription time through
 * SubscribeNewsStore. Failures are logged through ErrorLogger instead of being thrown.
 */
package app.notification3;

import app.core.ErrorLogger;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.TimeUnit;

public abstract class MessageServiceUtility {

    public static void subscribeNews(Context context) {

        try {

            SubscribeNewsStore subscribenewspreferences = new SubscribeNewsStore(context);

            // Compares whole days since the epoch, so the check goes by UTC calendar day, not 24
            // hours: a last run at 23:59 UTC and a call at 00:01 UTC differ by 1 and subscribe
            // again. A stored value of 0 on first use always passes.
            if (TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toDays(subscribenewspreferences.getLastSubscribeNews()) >= 1) {

                subscribeTopic(context, "news");

                // Records the call time as soon as the request is issued, because the completion
                // listener ignores the result.
                subscribenewspreferences.setLastSubscribeNews();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMessageServiceUtility", "subscribe_news", e.getMessage(), 0, false, 3);
        }

    }

    public static void subscribeTopic(Context context, String topic) {
        try {

            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(task -> {});

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMessageServiceUtility", "subscribe_topic", e.getMessage(), 0, false, 3);
        }
    }

    public static void unsubscribeTopic(Context context, String topic) {
        try {

            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(task -> {});

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMessageServiceUtility", "unsubscribe_topic", e.getMessage(), 0, false, 3);
        }
    }
}
