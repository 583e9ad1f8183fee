/*
 * Static helpers that keep typed values in a given SharedPreferences as strings, encrypting each
 * non-empty string with ClsSecurity. Every typed getter and setter converts to or from text and
 * goes through get_stringvalue or set_stringvalue. Booleans are kept as the integer resources
 * booleantype_true and booleantype_false. Each method swallows its exceptions, and the getters
 * then return the caller's default.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.garmera.creative.R;
import com.garmera.creative.cls.server.ClsSecurity;

public class ClsSharedPreferencesUtility {

    //region public method

    public static boolean get_booleanvalue(Context context, SharedPreferences sharedpreferences, String item, boolean defaultvalue) {
        try {
            int booleanvalue;
            // Default is first turned into its resource integer, so a missing item resolves to the
            // same boolean. Only a value equal to booleantype_true gives true and any other
            // integer gives false; a non-numeric string falls back to defaultvalue.
            if (defaultvalue) {
                booleanvalue = Integer.parseInt(get_stringvalue(context, sharedpreferences, item, String.valueOf(context.getResources().getInteger(R.integer.booleantype_true))));
            } else {
                booleanvalue = Integer.parseInt(get_stringvalue(context, sharedpreferences, item, String.valueOf(context.getResources().getInteger(R.integer.booleantype_false))));
            }

            if (booleanvalue == context.getResources().getInteger(R.integer.booleantype_true)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }

        return defaultvalue;
    }

    public static int get_intvalue(Context context, SharedPreferences sharedpreferences, String item, int defaultvalue) {
        try {
            // A decrypted value that is not a valid int, for example one beyond int range, returns
            // defaultvalue.
            return Integer.parseInt(get_stringvalue(context, sharedpreferences, item, String.valueOf((defaultvalue))));
        } catch (Exception e) {

        }

        return defaultvalue;
    }

    public static long get_longvalue(Context context, SharedPreferences sharedpreferences, String item, long defaultvalue) {
        try {
            // Same pattern as get_intvalue; a decrypted value that does not parse as a long
            // returns defaultvalue.
            return Long.parseLong(get_stringvalue(context, sharedpreferences, item, String.valueOf(defaultvalue)));
        } catch (Exception e) {

        }

        return defaultvalue;
    }

    public static String get_stringvalue(Context context, SharedPreferences sharedpreferences, String item, String defaultvalue) {
        try {
            // When item is absent, getString yields defaultvalue and that string is what gets
            // decrypted. A null or empty result skips decryption and returns defaultvalue, and any
            // exception, including one from decrypt, also returns defaultvalue.
            String values = sharedpreferences.getString(item, defaultvalue);
            String data = defaultvalue;
            if (values != null && !values.isEmpty()) {
                ClsSecurity security = new ClsSecurity(context);
                data = security.decrypt(values);
            }
            return data;
        } catch (Exception e) {

        }

        return defaultvalue;
    }

    public static void set_booleanvalue(Context context, SharedPreferences sharedpreferences, String item, boolean values) {
        try {
            if (values) {
                // Stored as the text of the resource integer, which get_booleanvalue compares
                // against booleantype_true.
                set_stringvalue(context, sharedpreferences, item, String.valueOf(context.getResources().getInteger(R.integer.booleantype_true)));
            } else {
                set_stringvalue(context, sharedpreferences, item, String.valueOf(context.getResources().getInteger(R.integer.booleantype_false)));
            }
        } catch (Exception e) {

        }
    }

    public static void set_intvalue(Context context, SharedPreferences sharedpreferences, String item, int values) {
        try {
            set_stringvalue(context, sharedpreferences, item, String.valueOf(values));
        } catch (Exception e) {

        }
    }

    public static void set_longvalue(Context context, SharedPreferences sharedpreferences, String item, long values) {
        try {
            set_stringvalue(context, sharedpreferences, item, String.valueOf(values));
        } catch (Exception e) {

        }
    }

    public static void set_stringvalue(Context context, SharedPreferences sharedpreferences, String item, String values) {
        try {
            SharedPreferences.Editor sharedpreferenceseditor = sharedpreferences.edit();

            String sharedpreferencesdata = values;

            // Null or empty values are stored without encryption, and get_stringvalue turns them
            // back into the caller's default.
            if (values != null && !values.isEmpty()) {
                ClsSecurity security = new ClsSecurity(context);
                String iv = security.get_iv();
                sharedpreferencesdata = security.encrypt(values);
            }

            sharedpreferenceseditor.putString(item, sharedpreferencesdata);
            // apply updates the in-memory copy at once and writes to disk in the background,
            // giving no success result.
            sharedpreferenceseditor.apply();
        } catch (Exception e) {

        }
    }

    //endregion public method

}
