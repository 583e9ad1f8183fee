/*
 * Resolves which activity class opens as home from a number stored in ClsSettings, with a fixed
 * fallback.
 */
package com.garmera.creative.cls;

import android.content.Context;

import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

public class ClsHomeActivity {

    /**
     * Maps home 1 to WallpaperActivity, 2 to RingtonesActivity, 3 to HomescreenActivity and 4 to
     * MockupHomeActivity. Any other value, or an exception while reading settings (reported
     * through ClsError), keeps the CommunityHomeActivity default.
     */
    public static Class get_homeactivity(Context context) {

        Class homeactivity = CommunityHomeActivity.class;

        try {

            ClsSettings clssettings = new ClsSettings(context);
            int home = clssettings.get_home();

            switch (home) {
                case 1:
                    homeactivity = WallpaperActivity.class;
                    break;
                case 2:
                    homeactivity = RingtonesActivity.class;
                    break;
                case 3:
                    homeactivity = HomescreenActivity.class;
                    break;
                case 4:
                    homeactivity = MockupHomeActivity.class;
                    break;
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHomeActivity", "get_homeactivity", e.getMessage(), 0, false, 3);
        }

        return homeactivity;

    }

}
