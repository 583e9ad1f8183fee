/*
 * Stores and reads string values in a private SharedPreferences file. The file name and every key
 * pass through ClsSecurity.encode, and every value goes through encrypt before writing and decrypt
 * after reading. Each successful set_value also records the write time in milliseconds under a
 * second key, built from the original key plus a resource suffix. get_valuedatetime returns that
 * time so callers can judge how old a value is. Errors are swallowed: reads fall back to an empty
 * string or 0, and writes are skipped.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmera.creative.R;
import com.garmera.creative.cls.server.ClsSecurity;

public class ClsSharedPreferences {

    private final Context context;
    private ClsSecurity security;
    private SharedPreferences sharedpreferences;

    public ClsSharedPreferences(Context context, String sharedpreferences) {

        this.context = context;

        try {

            security = new ClsSecurity(context);
            // The file name is encoded too, so opening the same file again needs the same encoding
            // of the same name.
            this.sharedpreferences = context.getSharedPreferences(security.encode(sharedpreferences), Context.MODE_PRIVATE);

        } catch (Exception ignored){}

    }

    public String get_value(String key) {

        String value = "";

        try {

            if (key != null && !key.isEmpty()) {

                key = security.encode(key);

                if (key != null && !key.isEmpty()) {

                    // A missing key reads as an empty string that is handed to decrypt, and
                    // decrypt's result is returned as is.
                    value = security.decrypt(sharedpreferences.getString(key, ""));

                }

            }

        } catch (Exception ignored) {}

        return value;

    }

    public long get_valuedatetime(String key) {

        long datetime = 0;

        try {

            if (key != null && !key.isEmpty()) {

                // The suffix is appended before encoding, exactly as in set_valuedatetime, so both
                // methods build the same stored key.
                String datetimekey = key + context.getResources().getString(R.string.sharedpreferences_datetime_suffix);

                datetimekey = security.encode(datetimekey);

                if (datetimekey != null && !datetimekey.isEmpty()) {

                    String datetimevalue = security.decrypt(sharedpreferences.getString(datetimekey, ""));

                    if (datetimevalue != null && !datetimevalue.isEmpty()) {

                        // Non-numeric text makes parseLong throw, and the method returns 0.
                        datetime = Long.parseLong(datetimevalue);

                    }

                }

            }

        } catch (Exception ignored) {}

        return datetime;

    }

    public void set_value(String key, String value) {

        try {

            if (key != null && !key.isEmpty() && value != null) {

                String encodedkey = security.encode(key);

                if (encodedkey != null && !encodedkey.isEmpty()) {

                    // If encryption yields null or an empty string, neither the value nor its
                    // timestamp is written.
                    value = security.encrypt(value);

                    if (value != null && !value.isEmpty()) {

                        SharedPreferences.Editor sharedpreferenceseditor = sharedpreferences.edit();
                        sharedpreferenceseditor.putString(encodedkey, value);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so a read right after sees the new value.
                        sharedpreferenceseditor.apply();

                        // The timestamp is written only after the value, so it marks the last
                        // successful write of this key.
                        set_valuedatetime(key);

                    }

                }

            }

        } catch (Exception ignored) {}

    }

    /**
     * Private and called only from set_value, which keeps each value and its timestamp in step.
     */
    private void set_valuedatetime(String key) {

        try {

            if (key != null && !key.isEmpty()) {

                String datetimekey = key + context.getResources().getString(R.string.sharedpreferences_datetime_suffix);

                datetimekey = security.encode(datetimekey);

                if (datetimekey != null && !datetimekey.isEmpty()) {

                    String datetimevalue = security.encrypt(String.valueOf(System.currentTimeMillis()));

                    if (datetimevalue != null && !datetimevalue.isEmpty()) {

                        SharedPreferences.Editor sharedpreferenceseditor = sharedpreferences.edit();
                        sharedpreferenceseditor.putString(datetimekey, datetimevalue);
                        sharedpreferenceseditor.apply();

                    }

                }

            }

        } catch (Exception ignored) {}

    }

}
