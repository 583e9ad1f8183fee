/*
 * Stores the time of the last news-topic subscription as a decimal string of epoch milliseconds,
 * for MessageServiceUtility's once-per-day check. The value lives in a TimestampedPreferences file
 * named by a string resource. Errors are logged, not thrown.
 */
package app.notification3;

import app.core.TimestampedPreferences;
import app.core.ErrorLogger;

import android.content.Context;

import com.garmera.creative.R;

public class SubscribeNewsStore {

    private Context context;
    private TimestampedPreferences preferenceStore;

    public SubscribeNewsStore(Context context) {

        try {

            this.context = context;

            // If this fails, preferenceStore stays null. Later get and set calls then throw inside
            // their own try blocks and are logged, and the getter returns 0.
            preferenceStore = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_messageserviceutilitysubscribenews_file));

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMessageServiceUtilitySubscribeNews", "ClsMessageServiceUtilitySubscribeNews", e.getMessage(), 0, false, 3);
        }
    }

    public long getLastSubscribeNews() {

        try {

            String stringlastsubscribenews = preferenceStore.getString3(context.getResources().getString(R.string.sharedpreferences_messageserviceutilitysubscribenews_key));
            // Missing, empty or unparseable values all read as 0, which makes the daily check pass
            // and subscribe again.
            if ((stringlastsubscribenews!=null)&&(!stringlastsubscribenews.isEmpty())) {
                return Long.parseLong(stringlastsubscribenews);
            } else {
                return 0;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMessageServiceUtilitySubscribeNews", "get_lastsubscribenews", e.getMessage(), 0, false, 3);
        }

        return 0;
    }

    public void setLastSubscribeNews() {

        try {

            preferenceStore.putString(context.getResources().getString(R.string.sharedpreferences_messageserviceutilitysubscribenews_key), String.valueOf(System.currentTimeMillis()));

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMessageServiceUtilitySubscribeNews", "set_lastsubscribenews", e.getMessage(), 0, false, 3);
        }
    }
}
