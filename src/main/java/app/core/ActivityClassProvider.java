package app.core;

import android.content.Context;

import com.garmera.creative.cls.ClsHomeActivity;

/**
 * ClsHomeActivity under the name the start, the drawer and the services call: the home activity
 * chosen in the settings (1 to 4 a section; anything else, or a failed read, the community home).
 */
public abstract class ActivityClassProvider extends ClsHomeActivity {

    public static Class<?> getActivityClass(Context context) {
        return get_homeactivity(context);
    }

    public static Class<?> getMainActivityClass(Context context) {
        return getActivityClass(context);
    }
}
