/*
 * Stores strings in a private SharedPreferences file whose file name, entry keys and values all
 * pass through CryptoStore, so the file holds only encrypted text. A lookup re-encrypts the plain
 * key and reads that entry, which works only while encryptKey gives the same output for the same
 * input. A successful putString also writes a companion entry holding the write time. Errors are
 * swallowed: reads then return an empty string and writes do nothing.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmera.creative.R;

import app.http.CryptoStore;

public class EncryptedPreferences {

    private final Context context;
    private CryptoStore cryptoStore;
    private SharedPreferences sharedPreferences;

    /**
     * If CryptoStore or the file cannot be set up, both fields stay null. Every later call then
     * fails inside its own try, giving "" or no write.
     */
    public EncryptedPreferences(Context context, String sharedPreferencesName) {
        this.context = context;
        try {
            cryptoStore = new CryptoStore(context);
            sharedPreferences = context.getSharedPreferences(cryptoStore.encryptKey(sharedPreferencesName), Context.MODE_PRIVATE);
        } catch (Exception ignored) {}
    }

    /**
     * Records the write time as encrypted epoch milliseconds, under the plain key plus a suffix
     * from string resources. The suffix is added before the key is encrypted.
     */
    private void saveTimestamp(String key) {
        try {
            if (key != null && !key.isEmpty()) {
                String datetimeKey = key + context.getResources().getString(R.string.sharedpreferences_datetime_suffix);
                String encryptedKey = cryptoStore.encryptKey(datetimeKey);
                if (encryptedKey != null && !encryptedKey.isEmpty()) {
                    String encryptedValue = cryptoStore.encryptValue(String.valueOf(System.currentTimeMillis()));
                    if (encryptedValue != null && !encryptedValue.isEmpty()) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(encryptedKey, encryptedValue);
                        editor.apply();
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    public String getString(String key) {
        try {
            if (key != null && !key.isEmpty()) {
                String encryptedKey = cryptoStore.encryptKey(key);
                // A missing entry hands the empty default to decryptValue, and anything it throws
                // ends in the "" below.
                if (encryptedKey != null && !encryptedKey.isEmpty())
                    return cryptoStore.decryptValue(sharedPreferences.getString(encryptedKey, ""));
            }
        } catch (Exception ignored) {}
        return "";
    }

    public void putString(String key, String value) {
        try {
            if (key != null && !key.isEmpty() && value != null) {
                String encryptedKey = cryptoStore.encryptKey(key);
                if (encryptedKey != null && !encryptedKey.isEmpty()) {
                    String encryptedValue = cryptoStore.encryptValue(value);
                    if (encryptedValue != null && !encryptedValue.isEmpty()) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(encryptedKey, encryptedValue);
                        editor.apply();
                        // The timestamp is written only after the value itself succeeded.
                        saveTimestamp(key);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

}
