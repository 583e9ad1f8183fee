/*
 * Keeps a persistent open counter in its own shared-preferences file, stored as a decimal string
 * under one key. Callers increment it with add_opencount and zero it with reset. to_show and
 * exceeded_showlimit compare it with two integer resources. Each method catches its own
 * exceptions, reports them through ClsError and falls back to 0 or false.
 */
package com.garmera.creative.cls;

import android.content.Context;

import com.garmera.creative.R;

public class ClsIntentCounter {

    private final Context context;
    private ClsSharedPreferences sharedpreferences;

    public ClsIntentCounter(Context context) {
        this.context = context;

        try {
            // If this fails, the field stays null; later calls then fail inside their own try
            // blocks and return 0 or false.
            this.sharedpreferences = new ClsSharedPreferences(this.context, context.getResources().getString(R.string.sharedpreferences_intentcounter_file));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsIntentCounter", "ClsIntentCounter", e.getMessage(), 0, false, 3);
        }
    }

    public void reset() {
        try {
            this.set_opencount(0);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsIntentCounter", "reset", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A missing or empty entry reads as 0; a value that Integer.parseInt rejects is reported and
     * also read as 0.
     */
    private int get_opencount() {

        int opencount = 0;

        try {

            String savedopencount = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_intentcounter_key));

            if (savedopencount != null) {
                if (!savedopencount.isEmpty()) {
                    opencount = Integer.parseInt(savedopencount);
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsIntentCounter", "get_opencount", e.getMessage(), 0, false, 3);
        }

        return opencount;

    }

    private void set_opencount(int opencount) {

        try {
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_intentcounter_key), String.valueOf(opencount));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsIntentCounter", "set_opencount", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * True once the count reaches the intentcounter_opencount resource; the test is >=, so an
     * equal count already counts.
     */
    public boolean to_show() {

        boolean mustshow = false;

        try {

            if (this.get_opencount() >= this.context.getResources().getInteger(R.integer.intentcounter_opencount)) {
                mustshow = true;
            }

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsIntentCounter", "to_show", e.getMessage(), 0, false, 3);
        }

        return mustshow;

    }

    /**
     * Same comparison against intentcounter_showlimit.
     */
    public boolean exceeded_showlimit() {

        boolean exceededlimit = false;

        try {

            if (this.get_opencount() >= this.context.getResources().getInteger(R.integer.intentcounter_showlimit)) {
                exceededlimit = true;
            }

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsIntentCounter", "exceeded_showlimit", e.getMessage(), 0, false, 3);
        }

        return exceededlimit;

    }

    /**
     * Goes through get_opencount, so a missing or unreadable count restarts from 0 and is written
     * back as 1.
     */
    public void add_opencount() {

        try {

            int opencount = this.get_opencount();
            opencount++;

            this.set_opencount(opencount);

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsIntentCounter", "add_opencount", e.getMessage(), 0, false, 3);
        }

    }

}
