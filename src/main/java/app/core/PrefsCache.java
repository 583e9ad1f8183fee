package app.core;

import android.content.Context;

/**
 * TimestampedPreferences under the name the cache classes use.
 */
public class PrefsCache extends TimestampedPreferences {

    public PrefsCache(Context context, String fileName) {
        super(context, fileName);
    }
}
