/*
 * Stores and reads a first-launch flag in the "Creative" shared preferences, and the flag reads
 * true until it is set. The static editor is assigned in the constructor, so an IntroManager must
 * be built before setFirstTimeLaunch is called.
 */
package com.garmera.creative.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class IntroManager {

    Context _context;
    SharedPreferences pref;
    static SharedPreferences.Editor editor;

    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "Creative";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public IntroManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public static void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
