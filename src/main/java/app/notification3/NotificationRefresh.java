/*
 * Persists two notification settings as strings in a TimestampedPreferences file: the time of the
 * last successful status edit, and a one-shot flag that makes the next cancel-all be skipped. Each
 * getter parses its string back and falls back to 0 or false when the value is missing, empty or
 * unparsable. Every failure is logged instead of thrown.
 */
package app.notification3;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class NotificationRefresh {

    private final Context context;
    private TimestampedPreferences preferences;

    public NotificationRefresh(Context context) {
        this.context = context;

        // If opening the file fails, preferences stays null. Every later call then throws inside
        // its own try and is logged, so getters return their defaults and setters store nothing.
        try {
            this.preferences = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_notificationrefresh_file));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationRefresh", "ClsNotificationRefresh", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns the stored value, which NotificationUtility writes as System.currentTimeMillis()
     * after a successful status update. It is 0 when nothing is stored or the text is not a valid
     * long.
     */
    public long getLastEditRefresh() {
        long result = 0;

        try {
            String strlasteditrefresh = this.preferences.getString3(this.context.getResources().getString(R.string.sharedpreferences_notificationrefreshlasteditrefresh_key));
            if (strlasteditrefresh != null && !strlasteditrefresh.isEmpty()) {
                result = Long.parseLong(strlasteditrefresh);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

        return result;
    }

    /**
     * True only when the stored text parses to the same integer as the booleantype_true resource.
     * Any other number, an empty value or a parse failure gives false.
     */
    public boolean isReadAllCancelAllAction() {
        boolean result = false;

        try {
            String strreadallcancelallaction = this.preferences.getString3(this.context.getResources().getString(R.string.sharedpreferences_notificationrefreshreadallcancelallaction_key));
            if (strreadallcancelallaction != null && !strreadallcancelallaction.isEmpty()) {
                int intreadallcancelallaction = Integer.parseInt(strreadallcancelallaction);
                if (intreadallcancelallaction == this.context.getResources().getInteger(R.integer.booleantype_true)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationRefresh", "get_readallcancelallaction", e.getMessage(), 0, false, 3);
        }

        return result;
    }

    public void setLastEditRefresh(long val) {
        try {
            this.preferences.putString(this.context.getResources().getString(R.string.sharedpreferences_notificationrefreshlasteditrefresh_key), String.valueOf(val));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * The boolean is kept as the booleantype_true or booleantype_false resource integer in text
     * form, which is the form isReadAllCancelAllAction parses back.
     */
    public void setReadAllCancelAllAction(boolean val) {
        int intval;

        try {
            if (val) {
                intval = this.context.getResources().getInteger(R.integer.booleantype_true);
            } else {
                intval = this.context.getResources().getInteger(R.integer.booleantype_false);
            }

            this.preferences.putString(this.context.getResources().getString(R.string.sharedpreferences_notificationrefreshreadallcancelallaction_key), String.valueOf(intval));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationRefresh", "set_readallcancelallaction", e.getMessage(), 0, false, 3);
        }
    }

}
