package utility;

import android.app.Activity;

import app.core.ThemeUtility;

/**
 * ThemeUtility under the name the full-screen homescreen viewer uses, for its full-screen theme.
 */
public abstract class LayoutUtility extends ThemeUtility {

    public static void setLayout(Activity activity, int layout) {
        setFullscreenTheme(activity, layout);
    }
}
