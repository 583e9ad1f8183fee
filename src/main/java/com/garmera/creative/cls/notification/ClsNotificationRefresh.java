/*
 * Persists two notification-refresh settings, a long value and a boolean flag, as strings in a
 * shared-preferences file whose name comes from a string resource. The constructor opens that
 * store, and each getter and setter reads or writes one key also taken from resources. Every
 * method catches any exception, reports it through ClsError and falls back to 0 or false, so
 * callers never see a failure.
 */
package com.garmera.creative.cls.notification;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsNotificationRefresh {

    private final Context context;
    /**
     * Stays null if the constructor's lookup fails; each accessor then throws inside its own try,
     * logs the error and returns its default.
     */
    private ClsSharedPreferences sharedpreferences;

    public ClsNotificationRefresh(Context c) {

        context = c;

        try {
            sharedpreferences = new ClsSharedPreferences(c, c.getResources().getString(R.string.sharedpreferences_notificationrefresh_file));
        } catch (Exception e) {
            new ClsError().add_error(c, "ClsNotificationRefresh", "ClsNotificationRefresh" , e.getMessage(), 0, false, 3);
        }

    }

    public long get_lasteditrefresh() {

        // Returned when the key is absent or empty, or when the text is not a number; for example
        // "abc" makes parseLong throw, which is logged, and 0 comes back.
        long lasteditrefresh_return = 0;

        try {

            String lasteditrefresh = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_notificationrefreshlasteditrefresh_key));

            if (lasteditrefresh != null && !lasteditrefresh.isEmpty()) {
                lasteditrefresh_return = Long.parseLong(lasteditrefresh);
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationRefresh", "get_lasteditrefresh" , e.getMessage(), 0, false, 3);
        }

        return lasteditrefresh_return;
    }

    public void set_lasteditrefresh(long lasteditrefresh) {

        try {
            // Stored as decimal text, for example 1234 becomes "1234", which get_lasteditrefresh
            // reads back with Long.parseLong.
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_notificationrefreshlasteditrefresh_key), String.valueOf(lasteditrefresh));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationRefresh", "set_lasteditrefresh" , e.getMessage(), 0, false, 3);
        }

    }

    public boolean get_readallcancelallaction() {

        boolean readallcancelallaction_return = false;

        try {

            String readallcancelallaction = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_notificationrefreshreadallcancelallaction_key));

            if (readallcancelallaction != null && !readallcancelallaction.isEmpty()) {
                // Only a stored integer equal to booleantype_true counts as true;
                // booleantype_false or any other number gives false, and non-numeric text is
                // logged and also gives false.
                if (Integer.parseInt(readallcancelallaction) == context.getResources().getInteger(R.integer.booleantype_true)) {
                    readallcancelallaction_return = true;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationRefresh", "get_readallcancelallaction" , e.getMessage(), 0, false, 3);
        }

        return readallcancelallaction_return;
    }

    public void set_readallcancelallaction(boolean readallcancelallaction) {

        try {

            // The flag is written as the resource integer rather than as "true" or "false" text,
            // so that the getter's Integer.parseInt comparison can match it.
            int readallcancelallaction_int = 0;

            if (readallcancelallaction) {
                readallcancelallaction_int = context.getResources().getInteger(R.integer.booleantype_true);
            } else {
                readallcancelallaction_int = context.getResources().getInteger(R.integer.booleantype_false);
            }

            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_notificationrefreshreadallcancelallaction_key), String.valueOf(readallcancelallaction_int));

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationRefresh", "set_readallcancelallaction" , e.getMessage(), 0, false, 3);
        }

    }

}
