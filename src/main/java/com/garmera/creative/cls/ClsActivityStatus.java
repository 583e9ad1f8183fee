/*
 * Maps an integer activity state code to whether that activity still counts as running.
 */
package com.garmera.creative.cls;

public class ClsActivityStatus {

    public static final int ACTIVITY_RESUMED = 0;
    public static final int ACTIVITY_PAUSED = 1;
    public static final int ACTIVITY_DESTROYED = 2;
    public static final int ACTIVITY_UNAVAILABLE = 3;

    /**
     * Only RESUMED and PAUSED give true; DESTROYED, UNAVAILABLE and any unrecognised code fall
     * through to false.
     */
    public static boolean is_running(int activitystatus) {

        switch (activitystatus) {

            case ClsActivityStatus.ACTIVITY_RESUMED:

                return true;

            case ClsActivityStatus.ACTIVITY_PAUSED:

                return true;

            case ClsActivityStatus.ACTIVITY_DESTROYED:

                return false;

            case ClsActivityStatus.ACTIVITY_UNAVAILABLE:

                return false;

            default:

                return false;
        }

    }

}
