package analytics;

import android.app.Activity;

/**
 * ScreenTracker under the name some screens use.
 */
public class Analytics extends ScreenTracker {

    public Analytics(Activity activity) {
        super(activity);
    }
}
