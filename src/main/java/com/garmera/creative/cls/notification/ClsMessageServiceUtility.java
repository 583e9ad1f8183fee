/*
 * Wraps Firebase Cloud Messaging topic subscription and unsubscription. Any exception thrown while
 * issuing a request is logged through ClsError instead of reaching the caller. subscribe_news adds
 * a once-per-day throttle for the "news" topic, reading and writing the time of the last request
 * through ClsMessageServiceUtilitySubscribeNews.
 */
package com.garmera.creative.cls.notification;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.garmera.creative.cls.ClsError;

import java.util.concurrent.TimeUnit;

public class ClsMessageServiceUtility {

    /**
     * Minimum number of whole days between two news subscriptions.
     */
    private static final int SUBSCRIBENEWS_DAY = 1;


    public static void subscribe_topic (Context context, String topic) {

        try {

            // The request runs asynchronously and the task's outcome is not inspected. Only
            // exceptions thrown while issuing it reach the catch below.
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(task -> {

                        // Do nothing
                    });

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMessageServiceUtility", "subscribe_topic", e.getMessage(), 0, false, 3);
        }

    }


    public static void subscribe_news (Context context) {

        try {

            ClsMessageServiceUtilitySubscribeNews clsmessageserviceutilitysubscribenews = new ClsMessageServiceUtilitySubscribeNews(context);

            // Both times become whole days since the epoch, so this compares day numbers rather
            // than 24-hour spans. A last request late on day 19000 and now just after midnight on
            // day 19001 gives 1, and the topic is subscribed again. A stored 0 (never subscribed)
            // always passes.
            if (TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toDays(clsmessageserviceutilitysubscribenews.get_lastsubscribenews()) >= SUBSCRIBENEWS_DAY) {
                ClsMessageServiceUtility.subscribe_topic(context, "news");
                // The time is recorded as soon as the request is issued, not when it completes.
                clsmessageserviceutilitysubscribenews.set_lastsubscribenews();
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMessageServiceUtility", "subscribe_news", e.getMessage(), 0, false, 3);
        }

    }


    public static void unsubscribe_topic (Context context, String topic) {

        try {

            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(task -> {

                        // Do nothing

                    });

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMessageServiceUtility", "unsubscribe_topic", e.getMessage(), 0, false, 3);
        }

    }

}
