/*
 * Stores string values in a private SharedPreferences file whose file name and keys pass through
 * ClsBaseSecurity.encode and whose values go through encrypt and decrypt. Each stored value also
 * gets a companion entry holding its write time, under the key plus a resource suffix. Every
 * exception is swallowed without logging, so a failed read returns "" and a failed write changes
 * nothing.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmera.creative.R;
import com.garmera.creative.cls.server.ClsBaseSecurity;

public class ClsBaseSharedPreferences {

    private final Context context;

    private SharedPreferences sharedpreferences;
    /**
     * Set once in the constructor; if that fails, this field and sharedpreferences stay null, and
     * every later call ends in its catch.
     */
    private ClsBaseSecurity basesecurity;

    public ClsBaseSharedPreferences(Context context, String file){

        this.context = context;

        try {

            basesecurity = new ClsBaseSecurity(context);

            sharedpreferences = context.getSharedPreferences(basesecurity.encode(file), Context.MODE_PRIVATE);

        } catch (Exception ignored) {}

    }

    /**
     * Returns "" for a null or empty key, an empty encoded key or any exception; a missing entry
     * passes "" to decrypt.
     */
    public String get_value(String key){

        String returnvalue = "";

        try {

            if (key != null){

                if (!key.isEmpty()){

                    String basekey = basesecurity.encode(key);

                    if (basekey != null){

                        if (!basekey.isEmpty()){
                            returnvalue = basesecurity.decrypt(sharedpreferences.getString(basekey, ""));
                        }

                    }

                }

            }

        } catch (Exception ignored) {}

        return returnvalue;

    }

    public void set_value(String key, String value) {

        try {

            if (key != null){

                if (!key.isEmpty()){

                    // A null value is not written, and neither is an encrypted result that is null
                    // or empty.
                    if (value != null){

                        String basekey = basesecurity.encode(key);

                        if (basekey != null) {

                            if (!basekey.isEmpty()){

                                String basevalue = basesecurity.encrypt(value);

                                if (basevalue != null) {

                                    if (!basevalue.isEmpty()){

                                        SharedPreferences.Editor sharedpreferenceseditor = sharedpreferences.edit();
                                        sharedpreferenceseditor.putString(basekey, basevalue);
                                        // apply() updates the in-memory map at once and writes to
                                        // disk in the background, so a following get_value already
                                        // sees the value.
                                        sharedpreferenceseditor.apply();

                                        // The timestamp is written only after the value itself has
                                        // been stored.
                                        set_valuedatetime(key);

                                    }

                                }

                            }

                        }

                    }

                }

            }

        } catch (Exception ignored) {}

    }

    /**
     * A key "k" is stored as encode("k" + suffix), holding encrypt of System.currentTimeMillis()
     * as a decimal string.
     */
    private void set_valuedatetime(String key){

        try {

            if (key != null){

                if (!key.isEmpty()){

                    String keydatetime = key + context.getResources().getString(R.string.sharedpreferences_datetime_suffix);

                    String basekey = basesecurity.encode(keydatetime);

                    if (basekey != null) {

                        if (!basekey.isEmpty()){

                            String basevalue = basesecurity.encrypt(String.valueOf(System.currentTimeMillis()));

                            if (basevalue != null) {

                                if (!basevalue.isEmpty()){

                                    SharedPreferences.Editor sharedpreferenceseditor = sharedpreferences.edit();
                                    sharedpreferenceseditor.putString(basekey, basevalue);
                                    sharedpreferenceseditor.apply();

                                }

                            }

                        }

                    }

                }

            }

        } catch (Exception ignored) {}

    }

}
