/*
 * Keeps the time an ad was last shown and a skip-next flag in a shared-preferences file, and
 * answers whether enough time has passed to show another. set_lastshow stores the current time and
 * raises the flag. to_show and get_skipnext compare the elapsed time with two interval resources,
 * and set_skipnext writes the flag but ignores the first false after a true. Values are stored as
 * strings and parsed back; any failure is logged through ClsError and yields the default of false
 * or zero.
 */
package com.garmera.creative.cls.ads;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsInterstitialRewardedCounter {

    private final Context context;

    private ClsSharedPreferences sharedpreferences;

    /**
     * In memory only: true after set_skipnext(true) until the next set_skipnext(false), which it
     * swallows.
     */
    private boolean settedskipnext;

    public ClsInterstitialRewardedCounter(Context context) {
        this.context = context;

        try {

            sharedpreferences = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_interstitialrewardedcounter_file));

            settedskipnext = false;

        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.context, ClsInterstitialRewardedCounter.class.getSimpleName(), "ClsInterstitialRewardedCounter", e.getMessage(), 0,false, 3);
        }

    }

    private long get_lastshow() {
        long lastshow = 0;
        try {
            String lastshowvalue = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_interstitialrewardedcounterlastshow_key));

            // A missing or empty value leaves 0, and a value that fails to parse throws into the
            // catch and also returns 0; the elapsed time then equals the whole current epoch time,
            // so the last show counts as long ago.
            if (lastshowvalue != null && !lastshowvalue.isEmpty()) {
                lastshow = Long.parseLong(lastshowvalue);
            }
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.context, ClsInterstitialRewardedCounter.class.getSimpleName(), "get_lastshow", e.getMessage(), 0,false, 3);
        }

        return  lastshow;
    }

    public void set_lastshow() {
        try {

            // Milliseconds since the epoch; the interval resources are compared with differences
            // of these values, so they are read as milliseconds too.
            long lastshow = System.currentTimeMillis();

            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_interstitialrewardedcounterlastshow_key), String.valueOf(lastshow));

            // Raising the flag also arms settedskipnext, so the first set_skipnext(false) that
            // follows is ignored.
            set_skipnext(true);

        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.context, ClsInterstitialRewardedCounter.class.getSimpleName(), "set_lastshow", e.getMessage(), 0,false, 3);
        }
    }

    public boolean to_show() {
        boolean toshow = false;

        try {

            long current = System.currentTimeMillis();

            long lastshow = get_lastshow();

            // Example: with an interval of 60000 and a last show 45000 ms ago, 45000 is not
            // greater than 60000 and false is returned; an exact tie also returns false.
            if ((current-lastshow)>this.context.getResources().getInteger(R.integer.interstitialrewarded_showinterval)) {

                toshow = true;

            }

        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.context, ClsInterstitialRewardedCounter.class.getSimpleName(), "to_show", e.getMessage(), 0,false, 3);
        }

        return toshow;
    }

    public boolean get_skipnext(){
        boolean skipnext = false;

        try {
            long current = System.currentTimeMillis();

            long lastshow = get_lastshow();

            // within the interval the next show is always skipped; after it the stored flag decides
            if ((current-lastshow)>this.context.getResources().getInteger(R.integer.interstitialrewarded_skipnextinterval)) {

                String skipnextvalue = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_interstitialrewardedcounterskipnext_key));

                if (skipnextvalue!=null && !skipnextvalue.isEmpty()) {

                    // The flag is stored as one of the two boolean integer resources; any other
                    // number reads as false, and a non-numeric value throws, is logged, and false
                    // is returned.
                    if (Integer.parseInt(skipnextvalue)==this.context.getResources().getInteger(R.integer.booleantype_true)) {

                        skipnext = true;

                    }

                }

            } else {

                skipnext = true;

            }

        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.context, ClsInterstitialRewardedCounter.class.getSimpleName(), "get_skipnext", e.getMessage(), 0,false, 3);
        }

        return skipnext;
    }

    public void set_skipnext(boolean skipnext) {
        try {

            if (skipnext) {
                settedskipnext = true;
            } else {
                // Trace: set_lastshow writes true and arms the guard; the next set_skipnext(false)
                // clears the guard and returns without writing, so true stays stored; only a
                // second false call writes false.
                if (settedskipnext) {
                    settedskipnext = false;
                    return;
                }
            }

            // Stored as the decimal string of the chosen integer resource, which get_skipnext
            // parses back.
            int skipnexttype = skipnext ? this.context.getResources().getInteger(R.integer.booleantype_true) : this.context.getResources().getInteger(R.integer.booleantype_false);

            sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_interstitialrewardedcounterskipnext_key), String.valueOf(skipnexttype));

        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.context, ClsInterstitialRewardedCounter.class.getSimpleName(), "set_skipnext", e.getMessage(), 0,false, 3);
        }
    }

}
