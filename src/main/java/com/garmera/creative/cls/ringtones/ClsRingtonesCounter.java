/*
 * Keeps a single counter of set or download actions in its own preferences file. It checks the
 * count against two resource integers: the level at which something should be shown, and a
 * separate limit. The count is stored as a string, and read failures count as 0. Each method
 * reports its own exceptions through ClsError instead of throwing.
 */
package com.garmera.creative.cls.ringtones;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsRingtonesCounter {

    private final Context context;
    private ClsSharedPreferences sharedpreferences;

    public ClsRingtonesCounter(Context argcontext) {

        this.context = argcontext;

        try {
            this.sharedpreferences = new ClsSharedPreferences(argcontext, context.getResources().getString(R.string.sharedpreferences_ringtonescounter_file));
        } catch (Exception e) {
            new ClsError().add_error(argcontext, "ClsRingtonesCounter", "ClsRingtonesCounter", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Writing 0 makes both threshold checks false again, unless a resource threshold is itself
     * zero or below.
     */
    public void reset() {

        try {
            this.set_setdownloadcount(0);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRingtonesCounter", "reset", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * A missing, empty or unparsable stored value gives 0.
     */
    private int get_setdownloadcount() {

        int setdownloadcount = 0;

        try {
            String value_setdownloadcount = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonescounter_key));
            if (value_setdownloadcount != null && !value_setdownloadcount.isEmpty()) {
                setdownloadcount = Integer.parseInt(value_setdownloadcount);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRingtonesCounter", "get_setdownloadcount", e.getMessage(), 0, false, 3);
        }

        return setdownloadcount;

    }

    private void set_setdownloadcount(int setdownloadcount) {

        try {
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonescounter_key), String.valueOf(setdownloadcount));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRingtonesCounter", "set_setdownloadcount", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * True once the count is at or above the ringtonescounter_setdownloadcount resource. With a
     * threshold of 3, the third add_setdownloadcount makes this true, and it stays true until
     * reset.
     */
    public boolean to_show() {

        boolean toshow = false;

        try {
            if (this.get_setdownloadcount() >= this.context.getResources().getInteger(R.integer.ringtonescounter_setdownloadcount)) {
                toshow = true;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRingtonesCounter", "to_show", e.getMessage(), 0, false, 3);
        }

        return toshow;

    }

    /**
     * Same comparison against the separate showlimit resource. Both checks read the count from
     * storage on every call, so they see increments made through other instances.
     */
    public boolean exceeded_showlimit() {

        boolean showlimit = false;

        try {
            if (this.get_setdownloadcount() >= this.context.getResources().getInteger(R.integer.ringtonescounter_showlimit)) {
                showlimit = true;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRingtonesCounter", "exceeded_showlimit", e.getMessage(), 0, false, 3);
        }

        return showlimit;

    }

    /**
     * Read, increment, write, with no locking and no upper bound, so the count keeps growing until
     * reset writes 0.
     */
    public void add_setdownloadcount() {

        try {
            int setdownloadcount = this.get_setdownloadcount() + 1;
            this.set_setdownloadcount(setdownloadcount);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRingtonesCounter", "add_setdownloadcount", e.getMessage(), 0, false, 3);
        }

    }

}
