package utility;

import android.app.Activity;

import app.core.ThemeUtility;

/**
 * ThemeUtility under the name the account screens use.
 */
public abstract class ActivityLayout extends ThemeUtility {

    public static void setLayout(Activity activity, int layout) { setTheme(activity, layout); }
    public static void applyLayout(Activity activity, int layout) { setTheme(activity, layout); }
}
