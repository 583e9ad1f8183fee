package utility;

import android.content.Context;

import app.core.TimestampedPreferences;

/**
 * TimestampedPreferences under the name some screens use.
 */
public class SharedPreferencesCache extends TimestampedPreferences {

    public SharedPreferencesCache(Context context, String fileName) {
        super(context, fileName);
    }
}
