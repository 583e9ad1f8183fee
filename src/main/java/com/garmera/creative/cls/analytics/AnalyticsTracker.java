package com.garmera.creative.cls.analytics;

import android.app.Activity;

import analytics.ScreenTracker;

/**
 * ScreenTracker under the name some screens use.
 */
public class AnalyticsTracker extends ScreenTracker {

    public AnalyticsTracker(Activity activity) {
        super(activity);
    }
}
