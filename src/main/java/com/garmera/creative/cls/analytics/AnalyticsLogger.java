package com.garmera.creative.cls.analytics;

import android.app.Activity;

import analytics.ScreenTracker;

/**
 * ScreenTracker under the name some screens use; log(name) logs a screen view too.
 */
public class AnalyticsLogger extends ScreenTracker {

    public AnalyticsLogger(Activity activity) {
        super(activity);
    }

    public void log(String screenname) {
        track(screenname);
    }
}
