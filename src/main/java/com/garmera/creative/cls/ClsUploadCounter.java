/*
 * Keeps one upload count for the whole device, not per user, stored in shared preferences as a
 * decimal string. Each call reads it again from preferences, and writes go straight back, so no
 * count is held in memory. to_show and exceeded_showlimit compare the count with two integer
 * thresholds, and reset sets it back to 0.
 */
package com.garmera.creative.cls;

import android.content.Context;

import com.garmera.creative.R;

public class ClsUploadCounter {

    private final Context context;
    private ClsSharedPreferences sharedpreferences;

    public ClsUploadCounter(Context context) {
        this.context = context;
        try {
            this.sharedpreferences = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_uploadcounter_file));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsUploadCounter", "ClsUploadCounter", e.getMessage(), 0, false, 3);
        }
    }

    public void reset() {
        try {
            this.set_uploadcount(0);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsUploadCounter", "reset", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A missing or empty value reads as 0. A non-numeric value throws, is logged, and also yields
     * 0.
     */
    private int get_uploadcount() {
        int uploadcount = 0;
        try {
            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_uploadcounter_key));
            if (value != null && !value.isEmpty())
                uploadcount = Integer.parseInt(value);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsUploadCounter", "get_uploadcount", e.getMessage(), 0, false, 3);
        }
        return uploadcount;
    }

    private void set_uploadcount(int newuploadcount) {
        try {
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_uploadcounter_key), String.valueOf(newuploadcount));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsUploadCounter", "set_uploadcount", e.getMessage(), 0, false, 3);
        }
    }

    public boolean to_show() {
        try {
            // Uses >=, so the result turns true exactly at the threshold. For example, a count of
            // 3 with a threshold of 3 gives true.
            return this.get_uploadcount() >= this.context.getResources().getInteger(R.integer.uploadcounter_uploadcount);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsUploadCounter", "to_show", e.getMessage(), 0, false, 3);
        }
        return false;
    }

    public boolean exceeded_showlimit() {
        try {
            return this.get_uploadcount() >= this.context.getResources().getInteger(R.integer.uploadcounter_showlimit);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsUploadCounter", "exceeded_showlimit", e.getMessage(), 0, false, 3);
        }
        return false;
    }

    public void add_uploadcount() {
        try {
            // Reads the stored count and writes it back plus one, so a missing value starts the
            // count at 1.
            this.set_uploadcount(this.get_uploadcount() + 1);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsUploadCounter", "add_uploadcount", e.getMessage(), 0, false, 3);
        }
    }

}
