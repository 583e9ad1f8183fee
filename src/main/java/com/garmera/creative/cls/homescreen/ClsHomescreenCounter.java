/*
 * Keeps a persisted open-URL count and compares it against two integer resources to decide whether
 * something is shown and whether a show limit has been reached. add_openurlcount reads the count,
 * adds one and writes it back, and reset sets it to zero. The count is stored as a decimal string
 * under one key, and a missing or unparsable value reads as 0.
 */
package com.garmera.creative.cls.homescreen;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsHomescreenCounter {

    private ClsSharedPreferences sharedpreferences;

    private final Context context;

    public ClsHomescreenCounter(Context context) {
        this.context = context;
        try {
            this.sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_homescreencounter_file));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCounter", "ClsHomescreenCounter", e.getMessage(), 0, false, 3);
        }
    }

    public void reset() {
        try {
            this.set_openurlcount(0);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCounter", "reset", e.getMessage(), 0, false, 3);
        }
    }

    private int get_openurlcount() {
        int openurlcount = 0;
        try {
            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_homescreencounter_key));
            // A missing or empty value counts as 0; a non-numeric value throws, is logged, and
            // also yields 0.
            if (value != null && !value.isEmpty()) {
                openurlcount = Integer.parseInt(value);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCounter", "get_openurlcount", e.getMessage(), 0, false, 3);
        }
        return openurlcount;
    }

    private void set_openurlcount(int openurlcount) {
        try {
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_homescreencounter_key), String.valueOf(openurlcount));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCounter", "set_openurlcount", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Example: with a threshold of 3, counts 0, 1 and 2 return false and any count from 3 on
     * returns true; errors also return false.
     */
    public boolean to_show() {
        boolean success = false;
        try {
            if(this.get_openurlcount() >= this.context.getResources().getInteger(R.integer.homescreencounter_openurlcount)) {
                success = true;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCounter", "to_show", e.getMessage(), 0, false, 3);
        }
        return success;
    }

    /**
     * Uses the same greater-or-equal test as to_show, against a separate limit resource.
     */
    public boolean exceeded_showlimit() {
        boolean success = false;
        try {
            if(this.get_openurlcount() >= this.context.getResources().getInteger(R.integer.homescreencounter_showlimit)) {
                success = true;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCounter", "exceeded_showlimit", e.getMessage(), 0, false, 3);
        }
        return success;
    }

    /**
     * The increment is a read followed by a write, so a count that failed to parse restarts from
     * 1.
     */
    public void add_openurlcount() {
        try {
            this.set_openurlcount(this.get_openurlcount() + 1);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCounter", "add_openurlcount", e.getMessage(), 0, false, 3);
        }
    }
}
