/*
 * Wraps Firebase Analytics for one activity. One method turns collection on, and the other logs a
 * screen-view event with a given screen name. Errors from either are logged rather than thrown.
 */
package com.garmera.creative.cls.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garmera.creative.cls.ClsError;

public class ClsAnalytics {

    private final Activity activity;

    public ClsAnalytics(Activity activity) {
        this.activity = activity;
    }

    public void enable() {
        try {
            FirebaseAnalytics.getInstance(this.activity).setAnalyticsCollectionEnabled(true);
        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsAnalytics", "enable", e.getMessage(),0,false, 3);
        }
    }

    /**
     * The name goes in the standard SCREEN_NAME parameter of a SCREEN_VIEW event. A null name is
     * passed through unchanged.
     */
    public void track(String screenname) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenname);

            FirebaseAnalytics.getInstance(this.activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsAnalytics", "track", e.getMessage(),0,false, 3);
        }
    }
}
