/*
 * Keeps strings in a private SharedPreferences file. The file name and every key pass through the
 * cipher's loadDecrypted, and every value passes through its encrypt and decrypt. Each successful
 * putString also saves the current epoch milliseconds, encrypted, under the key plus a resource
 * suffix, which getTimestamp reads back. Exceptions are swallowed: reads fall back to "" or 0, and
 * writes are skipped.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmera.creative.R;

import app.http.SecureRequestHelper;

public class TimestampedPreferences {

    private final Context context;
    /**
     * Stays null, like cipher, if construction fails; every later call then fails inside its try
     * and gives its fallback.
     */
    private SharedPreferences prefs;
    private SecureRequestHelper cipher;

    public TimestampedPreferences(Context context, String fileName) {
        this.context = context;
        try {
            cipher = new SecureRequestHelper(context);
            prefs = context.getSharedPreferences(cipher.loadDecrypted(fileName), Context.MODE_PRIVATE);
        } catch (Exception ignored) {}
    }

    /**
     * A missing entry hands "" to decrypt. A null or empty key, an empty mapped key, or any
     * exception returns "".
     */
    public String getString(String key) {
        try {
            if (key != null && !key.isEmpty()) {
                String keyDecrypt = cipher.loadDecrypted(key);
                if (keyDecrypt != null && !keyDecrypt.isEmpty()) {
                    return cipher.decrypt(prefs.getString(keyDecrypt, ""));
                }
            }
        } catch (Exception ignored) {}
        return "";
    }

    public long getTimestamp(String key) {
        try {
            if (key != null && !key.isEmpty()) {
                String suffix = context.getResources().getString(R.string.sharedpreferences_datetime_suffix);
                // The suffix is appended to the caller's raw key before mapping. For key K and
                // suffix S the lookup uses loadDecrypted(K + S), so updateTimestamp must build the
                // key the same way.
                String keyTimestamp = key + suffix;
                String keyTimestampDecrypt = cipher.loadDecrypted(keyTimestamp);
                if (keyTimestampDecrypt != null && !keyTimestampDecrypt.isEmpty()) {
                    String timestamp = cipher.decrypt(prefs.getString(keyTimestampDecrypt, ""));
                    if (timestamp != null && !timestamp.isEmpty()) {
                        // Returns 0 when no time is stored or it does not parse as a long.
                        return Long.parseLong(timestamp);
                    }
                }
            }
        } catch (Exception ignored) {}
        return 0;
    }

    private void updateTimestamp(String key) {
        try {
            if (key != null && !key.isEmpty()) {
                String suffix = context.getResources().getString(R.string.sharedpreferences_datetime_suffix);
                String keyTimestamp = key + suffix;
                String keyTimestampDecrypt = cipher.loadDecrypted(keyTimestamp);
                if (keyTimestampDecrypt != null && !keyTimestampDecrypt.isEmpty()) {
                    String timestamp = cipher.encrypt(String.valueOf(System.currentTimeMillis()));
                    if (timestamp != null && !timestamp.isEmpty()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(keyTimestampDecrypt, timestamp);
                        editor.apply();
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * A null value is ignored, and nothing is written if the mapped key or the encrypted value is
     * empty. The value is applied first and the timestamp after it, each with its own apply.
     */
    public void putString(String key, String value) {
        try {
            if (key != null && !key.isEmpty() && value != null) {
                String keyDecrypt = cipher.loadDecrypted(key);
                if (keyDecrypt != null && !keyDecrypt.isEmpty()) {
                    String valueEncrypt = cipher.encrypt(value);
                    if (valueEncrypt != null && !valueEncrypt.isEmpty()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(keyDecrypt, valueEncrypt);
                        editor.apply();
                        // The raw key is passed because updateTimestamp appends the suffix and
                        // does its own mapping.
                        updateTimestamp(key);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    // The same reads and writes under the other names the screens call them by.
    public String getString3(String key) { return getString(key); }
    public String getValue(String key) { return getString(key); }
    public String get(String key) { return getString(key); }
    public String getMockupJsonArray(String key) { return getString(key); }
    public void setValue(String key, String value) { putString(key, value); }
    public void putValue(String key, String value) { putString(key, value); }
    public void set(String key, String value) { putString(key, value); }
    public void putMockupJsonArray(String key, String value) { putString(key, value); }
    /**
     * Unlike the private one-argument updateTimestamp, this overload also stores value before
     * refreshing the time.
     */
    public void updateTimestamp(String key, String value) { putString(key, value); }
    public long getTime(String key) { return getTimestamp(key); }
    public long getLastModified(String key) { return getTimestamp(key); }
}
