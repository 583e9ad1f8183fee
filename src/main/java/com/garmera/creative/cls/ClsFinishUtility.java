/*
 * Finishes an activity. When that activity is its task's root, it first starts the class given by
 * ActivityClassProvider, so the task is left with that screen open.
 */
package com.garmera.creative.cls;

import android.app.Activity;
import android.content.Intent;

public class ClsFinishUtility {
    public static void finish_starthome(final Activity activity) {
        try {
            if (activity.isTaskRoot()) {
                final Class activity_home = app.core.ActivityClassProvider.getActivityClass(activity);
                activity.startActivity(new Intent(activity, activity_home));
            }

            // Reached in both cases. An exception from the provider or startActivity skips it and
            // is logged without a toast.
            activity.finish();
        }
        catch (Exception e) {
            new ClsError().add_error(activity, ClsFinishUtility.class.getSimpleName(), "finish_starthome", e.getMessage(), ClsError.ERRORTYPE_UNSPECIFIED, false, 3);
        }
    }
}
