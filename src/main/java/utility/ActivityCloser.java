package utility;

import android.app.Activity;

import app.core.FinishUtility;

/**
 * FinishUtility under the name some screens use.
 */
public abstract class ActivityCloser extends FinishUtility {

    public static void close(Activity activity) {
        finishToHome(activity);
    }
}
