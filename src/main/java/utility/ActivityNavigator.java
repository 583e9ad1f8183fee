package utility;

import android.app.Activity;

import app.core.FinishUtility;

/**
 * FinishUtility under the name the account screens use.
 */
public abstract class ActivityNavigator extends FinishUtility {

    public static void close(Activity activity) { finishToHome(activity); }
    public static void navigateBack(Activity activity) { finishToHome(activity); }
}
