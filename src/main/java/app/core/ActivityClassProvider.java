package app.core;

import android.content.Context;

import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

/**
 * The home activity chosen in the settings. Values 1 to 4 select a section activity; any other
 * value, including 0, and any failure while reading the settings, fall back to
 * CommunityHomeActivity.
 */
public abstract class ActivityClassProvider {

    public static Class<?> getActivityClass(Context context) {

        Class<?> activityClass = CommunityHomeActivity.class;

        try {
            switch (new SettingsPreferences(context).getHome()) {
                case 1:
                    activityClass = WallpaperActivity.class;
                    break;
                case 2:
                    activityClass = RingtonesActivity.class;
                    break;
                case 3:
                    activityClass = HomescreenActivity.class;
                    break;
                case 4:
                    activityClass = MockupHomeActivity.class;
                    break;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomeActivity", "get_homeactivity", e.getMessage(), 0, false, 3);
        }

        return activityClass;
    }

    public static Class<?> getMainActivityClass(Context context) {
        return getActivityClass(context);
    }
}
