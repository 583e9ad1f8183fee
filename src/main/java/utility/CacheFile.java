/*
 * Stores values in a named preferences file through TimestampedPreferences; getRefresh returns
 * exactly what getTimestamp returns for the same key.
 */
package utility;

import android.content.Context;

import app.core.TimestampedPreferences;

/**
 * TimestampedPreferences under the name some screens use.
 */
public class CacheFile extends TimestampedPreferences {

    public CacheFile(Context context, String fileName) {
        super(context, fileName);
    }

    public long getRefresh(String key) {
        return getTimestamp(key);
    }
}
