/*
 * Application subclass that gets the GoogleAnalytics instance in onCreate and, on the first
 * getDefaultTracker call, creates one Tracker from R.xml.googleanalytics that is reused
 * afterwards. getDefaultTracker depends on onCreate having already run.
 */
package com.garmera.creative.utility;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.garmera.creative.R;

public class AnalyticsApplication extends Application{

    private static GoogleAnalytics googleanalytics;
    private static Tracker tracker;

    synchronized public Tracker getDefaultTracker() {
        if(tracker == null){
            tracker = googleanalytics.newTracker(R.xml.googleanalytics);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        googleanalytics = GoogleAnalytics.getInstance(this);
    }
}
