package utility;

import android.app.Activity;

import app.core.ThemeUtility;

/**
 * ThemeUtility under the name some screens use.
 */
public abstract class ContentViewHelper extends ThemeUtility {

    public static void setContentView(Activity activity, int layout) {
        setTheme(activity, layout);
    }
}
