/*
 * Keeps one integer, the home open count, in the private preferences file HomeCounter under the
 * key homeopencount. Its getter and setter log failures through ClsError rather than throw.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsHomeCounter {

    private Context context;
    private SharedPreferences homecounter;

    public ClsHomeCounter(Context context) {

        try {
            this.context = context;

            homecounter = context.getSharedPreferences("HomeCounter", Context.MODE_PRIVATE);
        } catch (Exception e) {
            // If opening the preferences fails, homecounter stays null. Later get and set calls
            // then fail inside their own try blocks, returning 0 or writing nothing.
            new ClsError().add_error(context, "ClsHomeCounter", "ClsHomeCounter", e.getMessage(), 0, false, 3);
        }

    }

    public int get_opencount() {

        int value = 0;

        try {

            // An absent key reads as 0.
            value = homecounter.getInt("homeopencount", 0);

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHomeCounter", "get_opencount", e.getMessage(), 0, false, 3);
        }

        return value;

    }


    public void set_opencount(int value) {

        try {

            SharedPreferences.Editor editor = homecounter.edit();
            editor.putInt("homeopencount", value);
            // apply updates the in-memory value at once and writes to disk in the background, so a
            // read right after set sees the new value.
            editor.apply();

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHomeCounter", "set_opencount", e.getMessage(), 0, false, 3);
        }

    }




}
