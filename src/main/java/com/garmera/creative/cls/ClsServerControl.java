/*
 * Builds a day-based control string from today's day of month, written as decimal text, hashed
 * with SHA-256 and encoded as lowercase hex. Only the day of month, 1 to 31, enters the hash, so
 * the value changes at local midnight and repeats each month.
 */
package com.garmera.creative.cls;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Calendar;

public class ClsServerControl {

    private Context context;

    public ClsServerControl(Context mContext){

        context = mContext;

    }

    public String get_control(){
        String control = "";

        try{
            // Calendar.getInstance uses the device's default time zone and clock, so the result
            // follows the local date.
            control =  get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsServerControl", "get_control", ex.getMessage(), 0, false, 3);
        }

        return control;
    }

    private String get_sha256(String value) {
        StringBuilder hexString = new StringBuilder();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] hash = messageDigest.digest(value.getBytes("UTF-8"));


            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                // Integer.toHexString drops leading zeros, so byte 0x0a gives "a" and is padded to
                // "0a"; a full 32-byte digest yields 64 characters.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

        }catch (Exception ex){
            // Returns whatever hex was built before the failure, which is empty if the digest step
            // threw.
            new ClsError().add_error(context, "ClsServerControl", "get_sha256", ex.getMessage(), 0, false, 3);
        }

        return hexString.toString();
    }
}
