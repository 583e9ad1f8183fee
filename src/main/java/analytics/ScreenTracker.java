package analytics;

import android.app.Activity;

import com.garmera.creative.cls.analytics.ClsAnalytics;

/**
 * The screens' name for ClsAnalytics: every form the screens call logs a screen view, and the
 * intro's track() turns collection on.
 */
public class ScreenTracker extends ClsAnalytics {

    public ScreenTracker(Activity activity) {
        super(activity);
    }

    public void track() {
        enable();
    }

    public void trackScreen(String screenname) {
        track(screenname);
    }

    public void logScreen(String screenname) {
        track(screenname);
    }
}
