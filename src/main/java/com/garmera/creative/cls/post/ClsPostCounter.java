/*
 * Keeps a per-user download counter as a string in its own shared-preferences file and answers
 * whether it has reached two thresholds read from integer resources. The constructor opens the
 * file; add_downloadcount and reset write through set_downloadcount, while to_show and
 * exceeded_showlimit read through get_downloadcount. Each method catches its own exceptions, logs
 * them through ClsError and falls back to false, zero or no change.
 */
package com.garmera.creative.cls.post;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsPostCounter {

    /*contatore dei download dell'utente salvato nelle shared preferences*/

    private final Context context;
    /**
     * Stays null if opening the preferences file fails; later reads and writes then throw inside
     * their try blocks and are only logged.
     */
    private ClsSharedPreferences sharedpreferences;

    public ClsPostCounter(Context context) {

        this.context = context;

        try {

            sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_postcounter_file));

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostCounter","ClsPostCounter", e.getMessage(), 0,false,3);

        }

    }

    public void reset() {

        try {

            set_downloadcount(0);

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostCounter","reset", e.getMessage(), 0,false,3);

        }

    }

    /**
     * Returns 0 when the key is absent, empty or not a valid integer, so a counter that was never
     * written counts from zero.
     */
    private int get_downloadcount() {

        int downloadcount = 0;

        try {

            String downloadcount_value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_postcounter_key));

            if (downloadcount_value != null && !downloadcount_value.isEmpty()) {

                downloadcount = Integer.parseInt(downloadcount_value);

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostCounter","get_downloadcount", e.getMessage(), 0,false,3);

        }

        return downloadcount;

    }

    private void set_downloadcount(int downloadcount) {

        try {

            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_postcounter_key), String.valueOf(downloadcount));

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostCounter","set_downloadcount", e.getMessage(), 0,false,3);

        }

    }

    public boolean to_show() {

        boolean toshow = false;

        try {

            // Inclusive comparison: with a threshold of 3, counts 0 to 2 give false and 3 onward
            // give true.
            if (get_downloadcount() >= context.getResources().getInteger(R.integer.postcounter_downloadcount)) {

                toshow = true;

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostCounter","to_show", e.getMessage(), 0,false,3);

        }

        //se il contatore ha raggiunto il numero previsto nelle risorse
        return toshow;

    }

    public boolean exceeded_showlimit() {

        boolean exceeded = false;

        try {

            if (get_downloadcount() >= context.getResources().getInteger(R.integer.postcounter_showlimit)) {

                exceeded = true;

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostCounter","exceeded_showlimit", e.getMessage(), 0,false,3);

        }

        //se il contatore ha raggiunto il limite di visualizzazioni
        return exceeded;

    }

    public void add_downloadcount() {

        try {

            // Read-modify-write in two separate preference calls; if the read fails it yields 0,
            // so the stored count becomes 1.
            set_downloadcount(get_downloadcount() + 1);

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostCounter","add_downloadcount", e.getMessage(), 0,false,3);

        }

    }

}
