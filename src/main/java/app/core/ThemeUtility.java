/*
 * Applies a theme to an activity and inflates its layout: either a dark edge-to-edge window, or
 * the dark theme only when the settings ask for it. The theme is set before setContentView because
 * views take their styling from the theme active when they are inflated.
 */
package app.core;

import android.app.Activity;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.garmera.creative.R;

public abstract class ThemeUtility {
    public static void setFullscreenTheme(Activity activity, int activity_layout) {
        try {
            activity.setTheme(R.style.AppTheme_Dark);
            // With false, the content is laid out behind the status and navigation bars, which the
            // next calls make transparent.
            activity.getWindow().setDecorFitsSystemWindows(false);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, android.R.color.transparent));
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, android.R.color.transparent));
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            activity.setContentView(activity_layout);
        } catch (Exception e) {new ErrorLogger().logError(activity, "ClsTheme", "set_fullscreentheme", e.getMessage(), 0, false, 3);}
    }

    public static void setTheme(Activity activity, int activity_layout) {
        try {
            // Without dark mode the activity keeps the theme it already has.
            if (new SettingsPreferences(activity).isDarkMode()) activity.setTheme(R.style.AppTheme_Dark);
            activity.setContentView(activity_layout);
        } catch (Exception e) {new ErrorLogger().logError(activity, "ClsTheme", "set_theme", e.getMessage(), 0, false, 3);}
    }
}
