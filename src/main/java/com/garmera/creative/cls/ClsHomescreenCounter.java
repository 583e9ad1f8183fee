/*
 * Stores one integer under homescreenopenurlcount in the private preferences file
 * HomescreenCounter. Every failure is swallowed silently, with nothing logged.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsHomescreenCounter {

    private SharedPreferences homescreencounter;

    public ClsHomescreenCounter(Context context) {

        try {
            // A failure here leaves the field null, so get_openurlcount then returns 0 and
            // set_openurlcount writes nothing.
            homescreencounter = context.getSharedPreferences("HomescreenCounter", Context.MODE_PRIVATE);
        } catch (Exception e) {

        }

    }

    public int get_openurlcount() {

        int value = 0;

        try {

            // A missing key reads as 0.
            value = homescreencounter.getInt("homescreenopenurlcount", 0);

        } catch (Exception e) {

        }

        return value;

    }


    public void set_openurlcount(int value) {

        try {

            SharedPreferences.Editor editor = homescreencounter.edit();
            editor.putInt("homescreenopenurlcount", value);
            editor.apply();

        } catch (Exception e) {

        }

    }




}
