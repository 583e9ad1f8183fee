/*
 * Produces a hex digest of the current day of the month, using a digest algorithm and a charset
 * named in string resources. get_control reads the day from Calendar and passes its decimal text
 * to encrypt, which hashes it and hex-encodes the bytes. A failure in either step is logged to
 * ClsError and yields an empty string.
 */
package com.garmera.creative.cls.server;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

import java.security.MessageDigest;
import java.util.Calendar;

public class ClsControl {

    private final Context context;

    public ClsControl(Context context) {

        this.context = context;

    } //constructor ClsControl


    private String encrypt(String valueToEnc){

        StringBuilder builder = new StringBuilder();

        try {

            MessageDigest mdEnc = MessageDigest.getInstance(this.context.getResources().getString(R.string.control_algorithm));
            byte[] array = mdEnc.digest(valueToEnc.getBytes(this.context.getResources().getString(R.string.security_charset)));

            for (byte b : array) {

                // The mask makes the byte unsigned, and a single digit gets a leading zero, so
                // each byte gives two characters: -1 becomes "ff", and 10 becomes "0a".
                String temp = Integer.toHexString(b & 0xFF);

                if (temp.length() == 1) builder.append('0');

                builder.append(temp);
            }

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsControl", "encrypt", e.getMessage(), 0, false, 3);
        }

        return(builder.toString());
    }

    public String get_control() {

        String control = "";

        try {

            // Day 7 hashes the string "7", with no zero padding.
            control = encrypt(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsControl", "get_control", e.getMessage(), 0, false, 3);
        }

        return(control);
    }

}
