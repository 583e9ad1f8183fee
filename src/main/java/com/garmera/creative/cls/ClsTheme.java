/*
 * Applies a theme to an activity and then sets its content view. set_theme follows the stored
 * night-mode setting, while set_fullscreentheme always forces a dark, full-screen window.
 * Exceptions are logged through ClsError.
 */
package com.garmera.creative.cls;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.garmera.creative.R;

public class ClsTheme {

    public static void set_theme(Activity activity, int layoutid) {

        try {

            ClsSettings settings = new ClsSettings(activity);

            // setTheme has to come before setContentView, because views take their styling from
            // the theme when they are inflated.
            if (settings.get_nightmode()) {

                activity.setTheme(R.style.AppTheme_Dark);

            }

            // Only on versions before M is the status bar set, always to the dark surface color
            // regardless of night mode.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {

                Window window = activity.getWindow();
                window.setStatusBarColor(activity.getResources().getColor(R.color.colorSurfaceDark));

            }

            activity.setContentView(layoutid);

        } catch (Exception e) {

            new ClsError().add_error(activity, "ClsTheme", "set_theme", e.getMessage(), 0, false, 3);

        }

    }

    public static void set_fullscreentheme(Activity activity, int layoutid) {

        try {

            activity.setTheme(R.style.AppTheme_Dark);

            // From R on, the window draws behind transparent status and navigation bars; older
            // versions get only the no-limits flag below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                activity.getWindow().setDecorFitsSystemWindows(false);

                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, android.R.color.transparent));
                activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, android.R.color.transparent));

            }

            Window window = activity.getWindow();

            // Applied on every version so the layout can extend past the screen edges under the
            // system bars.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            activity.setContentView(layoutid);

        } catch (Exception e) {

            new ClsError().add_error(activity, "ClsTheme", "set_fullscreentheme", e.getMessage(), 0, false, 3);

        }

    }

}
