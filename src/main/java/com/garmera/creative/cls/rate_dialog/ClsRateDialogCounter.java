/*
 * Keeps the rate-dialog state in its own preferences file: the time of the first counted open, the
 * number of counted opens, and whether prompting is still enabled. Each value is stored as a
 * string and parsed when read. Each method catches its own exceptions, reports them through
 * ClsError and falls back to a default, so callers never see a failure. ClsRateDialog reads the
 * counters to decide when to prompt and calls reset just before prompting.
 */
package com.garmera.creative.cls.rate_dialog;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsRateDialogCounter {

    private Context context;
    private ClsSharedPreferences sharedpreferences;

    /**
     * If the resources or the preferences file cannot be opened, the fields stay null. Each later
     * method then fails inside its own try block and returns its default.
     */
    public ClsRateDialogCounter(Context argcontext) {

        try {
            this.context = argcontext;
            this.sharedpreferences = new ClsSharedPreferences(argcontext, argcontext.getResources().getString(R.string.sharedpreferences_ratedialogcounter_file));
        } catch (Exception e) {
            new ClsError().add_error(argcontext, "ClsRateDialogCounter", "ClsRateDialogCounter", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Besides restarting the cycle, this re-enables prompting, so calling it after the user has
     * opted out would bring the dialog back.
     */
    public void reset() {

        try {
            this.set_firstdatetimeopen();
            this.set_opencount(0);
            this.set_toshow(true);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRateDialogCounter", "reset", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Returns milliseconds since the epoch. It returns 0 when the key was never written, is empty,
     * or holds text that does not parse as a long.
     */
    public long get_firstdatetimeopen() {

        long firstdatetimeopen = 0;

        try {
            String value_firstdatetimeopen = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_ratedialogcounterfirstdatetimeopen_key));
            if (value_firstdatetimeopen != null && !value_firstdatetimeopen.isEmpty()) {
                firstdatetimeopen = Long.parseLong(value_firstdatetimeopen);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRateDialogCounter", "get_firstdatetimeopen", e.getMessage(), 0, false, 3);
        }

        return firstdatetimeopen;

    }

    public void set_firstdatetimeopen() {

        try {
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_ratedialogcounterfirstdatetimeopen_key), String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRateDialogCounter", "set_firstdatetimeopen", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Returns 0 for a missing, empty or unparsable value, so a corrupted count silently starts
     * again from zero at the next increment.
     */
    public int get_opencount() {

        int opencount = 0;

        try {
            String value_opencount = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_ratedialogcounteropencount_key));
            if (value_opencount != null && !value_opencount.isEmpty()) {
                opencount = Integer.parseInt(value_opencount);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRateDialogCounter", "get_opencount", e.getMessage(), 0, false, 3);
        }

        return opencount;

    }

    private void set_opencount(int opencount) {

        try {
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_ratedialogcounteropencount_key), String.valueOf(opencount));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRateDialogCounter", "set_opencount", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Read, increment, write, with no locking. When the count reaches 1, the start time is also
     * stamped, so the day check in ClsRateDialog measures from that open. After reset writes 0,
     * the next call stamps the time again.
     */
    public void add_opencount() {

        try {
            int opencount = this.get_opencount() + 1;
            this.set_opencount(opencount);
            if (opencount <= 1) { this.set_firstdatetimeopen(); }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRateDialogCounter", "add_opencount", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * A missing or empty value means enabled. Any stored integer other than the resource's true
     * value disables prompting. A value that fails to parse leaves the default true.
     */
    public boolean get_toshow() {

        boolean toshow = true;

        try {
            String value_toshow = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_ratedialogcountertoshow_key));
            if (value_toshow != null && !value_toshow.isEmpty()) {
                int value_toshow_int = Integer.parseInt(value_toshow);
                if (value_toshow_int != this.context.getResources().getInteger(R.integer.booleantype_true)) { toshow = false; }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRateDialogCounter", "get_toshow", e.getMessage(), 0, false, 3);
        }

        return toshow;

    }

    /**
     * The flag is stored as the resource integers for true and false, the same form get_toshow
     * compares against.
     */
    public void set_toshow(boolean toshow) {

        try {
            int value;
            if (toshow) { value = this.context.getResources().getInteger(R.integer.booleantype_true); } else { value = this.context.getResources().getInteger(R.integer.booleantype_false); }
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_ratedialogcountertoshow_key), String.valueOf(value));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRateDialogCounter", "set_toshow", e.getMessage(), 0, false, 3);
        }

    }

}
