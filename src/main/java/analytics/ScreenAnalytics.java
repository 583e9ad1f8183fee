package analytics;

import android.app.Activity;

/**
 * ScreenTracker under the name some screens use.
 */
public class ScreenAnalytics extends ScreenTracker {

    public ScreenAnalytics(Activity activity) {
        super(activity);
    }
}
