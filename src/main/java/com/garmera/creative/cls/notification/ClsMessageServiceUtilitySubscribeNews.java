/*
 * Persists the time of the last "news" topic subscription as a millisecond string. It lives in a
 * dedicated shared-preferences file whose name and key come from string resources, so
 * subscribe_news can throttle itself across app restarts. Every method logs exceptions through
 * ClsError rather than throwing.
 */
package com.garmera.creative.cls.notification;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsMessageServiceUtilitySubscribeNews {

    private Context context;
    private ClsSharedPreferences sharedpreferences;


    public ClsMessageServiceUtilitySubscribeNews (final Context context) {

        try {
            this.context = context;
            // If this throws, sharedpreferences stays null, and later get and set calls end in
            // their catch blocks.
            this.sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_messageserviceutilitysubscribenews_file));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMessageServiceUtilitySubscribeNews", "ClsMessageServiceUtilitySubscribeNews", e.getMessage(), 0, false, 3);
        }

    }


    public long get_lastsubscribenews () {

        // Stays 0 when nothing is stored, the value is empty, or parsing fails; the caller then
        // treats news as never subscribed.
        long lastsubscribenews = 0;

        try {

            String sentmessage = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_messageserviceutilitysubscribenews_key));
            if (sentmessage != null && !sentmessage.isEmpty()) {
                lastsubscribenews = Long.parseLong(sentmessage);
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMessageServiceUtilitySubscribeNews", "get_lastsubscribenews", e.getMessage(), 0, false, 3);
        }

        return lastsubscribenews;

    }


    public void set_lastsubscribenews () {

        try {

            // Overwrites the previous value with the current wall-clock time in milliseconds.
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_messageserviceutilitysubscribenews_key), String.valueOf(System.currentTimeMillis()));

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMessageServiceUtilitySubscribeNews", "set_lastsubscribenews", e.getMessage(), 0, false, 3);
        }

    }

}
