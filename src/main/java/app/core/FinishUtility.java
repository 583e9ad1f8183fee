/*
 * Closes an activity with its exit transition. When the activity is the root of its task, it first
 * starts the activity class that ActivityClassProvider returns, so the task keeps a screen.
 * Failures are reported to ErrorLogger without a toast.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

public abstract class FinishUtility {

    public static void finishToHome(Activity activity) {

        try
        {
            // Open the home screen first when nothing else is left in the task
            if (activity.isTaskRoot())
            {
                Intent intent = new Intent(activity, ActivityClassProvider.getActivityClass(activity));
                activity.startActivity(intent);
            }

            activity.finishAfterTransition();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ClsFinishUtility", "finish_starthome", e.getMessage(), 0, false, 3);
        }
    }

    public static void finishActivity(Activity activity) {
        finishToHome(activity);
    }
}
