/*
 * Persists one whole number, a count of exits, in the private preferences file InterstitialExit.
 * get_exitcount() returns the stored value, or 0 when none exists or the read fails.
 * set_exitcount() overwrites it. Counting up is left to the caller, which reads, changes and
 * writes the value.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsInterstitialExit {

    private SharedPreferences interstitialexit;

    public ClsInterstitialExit(Context _context) {

        try {

            interstitialexit = _context.getSharedPreferences("InterstitialExit", 0);

        }
        catch (Exception e) {

            //no UI for the exception

        }

    }

    public int get_exitcount() {

        int count = 0;

        try {

            // A first run reads 0 here, the same as a failed read.
            count = interstitialexit.getInt("interstitialexitcount", 0);

        }
        catch (Exception e) {

            //no UI for the exception

        }

        return count;

    }

    /**
     * Stores the value as given, with no range check, so negative numbers and resets to 0 are kept
     * as they are.
     */
    public void set_exitcount(int count) {

        try {

            SharedPreferences.Editor interstitialexitcount_editor = interstitialexit.edit();
            interstitialexitcount_editor.putInt("interstitialexitcount", count);
            interstitialexitcount_editor.apply();

        }
        catch (Exception e) {

            //no UI for the exception

        }

    }

}
