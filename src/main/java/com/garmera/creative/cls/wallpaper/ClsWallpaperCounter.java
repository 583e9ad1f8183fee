/*
 * Keeps persistent wallpaper counters in a shared-preferences file: a total set count, a set count
 * for the current time window with that window's start time, and a user download count.
 * add_setkubix opens a new window when the old one has run out, then raises both set counts.
 * check_setkubix lets a set through unless the window is still open and its count has reached the
 * maximum. to_show and exceeded_showlimit compare the stored counts with integer resources. Every
 * value is kept as a string; missing, empty or unparseable values read as zero, and every method
 * logs failures through ClsError and returns its default instead of throwing.
 */
package com.garmera.creative.cls.wallpaper;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsWallpaperCounter {

    private final Context context;
    /**
     * Stays null if the constructor fails; later calls then throw a NullPointerException inside
     * their own try block and return their defaults: 0, true for check_setkubix, false for to_show
     * and exceeded_showlimit.
     */
    private ClsSharedPreferences sharedpreferences;

    public ClsWallpaperCounter(Context context) {
        this.context = context;
        try {
            sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_wallpapercounter_file));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "ClsWallpaperCounter", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Clears all four stored values; a window start of 0 makes the next add_setkubix open a fresh
     * window, because the current time minus 0 is far above any window length.
     */
    public void reset() {
        try {
            reset_garmera();
            set_setkubixperiod(0);
            set_firstsetkubixperiod(0);
            reset_user();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "reset", e.getMessage(), 0, false, 3);
        }
    }

    public void reset_garmera() {
        try {
            set_setkubixcount(0);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "reset_garmera", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A missing or empty value gives 0; a non-numeric value throws NumberFormatException, which is
     * logged, and 0 is returned.
     */
    private int get_setkubixcount() {
        int count = 0;
        try {
            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_postcountersetkubixcount_key));
            if (value != null && !value.isEmpty()) count = Integer.parseInt(value);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "get_setkubixcount", e.getMessage(), 0, false, 3);
        }
        return count;
    }

    public void set_setkubixcount(int count) {
        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_postcountersetkubixcount_key), String.valueOf(count));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "set_setkubixcount", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Read-modify-write through the preferences: a stored value of 4 becomes 5.
     */
    private void add_setkubixcount() {
        try {
            int count = get_setkubixcount();
            count = count + 1;
            set_setkubixcount(count);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "add_setkubixcount", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Number of sets counted since the window start held under the first-period key.
     */
    private int get_setkubixperiod() {
        int period = 0;
        try {
            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_postcountersetkubixperiod_key));
            if (value != null && !value.isEmpty()) period = Integer.parseInt(value);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "get_setkubixperiod", e.getMessage(), 0, false, 3);
        }
        return period;
    }

    private void set_setkubixperiod(int period) {
        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_postcountersetkubixperiod_key), String.valueOf(period));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "set_setkubixperiod", e.getMessage(), 0, false, 3);
        }
    }

    private void add_setkubixperiod() {
        try {
            int period = get_setkubixperiod();
            period = period + 1;
            set_setkubixperiod(period);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "add_setkubixperiod", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Window start as a System.currentTimeMillis value, stored as a long string; 0 means no window
     * yet.
     */
    private long get_firstsetkubixperiod() {
        long period = 0;
        try {
            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_postcounterfirstsetkubixperiod_key));
            if (value != null && !value.isEmpty()) period = Long.parseLong(value);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "get_firstsetkubixperiod", e.getMessage(), 0, false, 3);
        }
        return period;
    }

    private void set_firstsetkubixperiod(long period) {
        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_postcounterfirstsetkubixperiod_key), String.valueOf(period));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "set_firstsetkubixperiod", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns false only when both tests fail. With a window resource of 3600000 and a max count
     * of 5: a window start of 1000, a current time of 1801000 and a window count of 5 give an
     * elapsed 1800000, still inside the window, and 5 >= 5, so false. At a current time of 3602000
     * the window has run out and the result is true whatever the count.
     */
    public boolean check_setkubix() {
        boolean check = true;
        try {
            long period = System.currentTimeMillis() - get_firstsetkubixperiod();
            if (period < context.getResources().getInteger(R.integer.wallpapercounter_setkubixperiod)) {
                if (get_setkubixperiod() >= context.getResources().getInteger(R.integer.wallpapercounter_setkubixmaxcount)) {
                    check = false;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "check_setkubix", e.getMessage(), 0, false, 3);
        }
        return check;
    }

    public void add_setkubix() {
        try {
            // A window start of 0 after reset, or an elapsed time at least the window length,
            // restarts the window at now with count 0.
            long period = System.currentTimeMillis() - get_firstsetkubixperiod();
            if (period >= context.getResources().getInteger(R.integer.wallpapercounter_setkubixperiod)) {
                set_firstsetkubixperiod(System.currentTimeMillis());
                set_setkubixperiod(0);
            }
            // After a restart this raises the window count to 1, so the set that opens a window is
            // counted in it.
            add_setkubixperiod();
            // The total count grows on every set, regardless of the window. Only reset_garmera or
            // reset clear it.
            add_setkubixcount();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "add_setkubix", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Clears only the user download count; the set counters and window are left as they are.
     */
    public void reset_user() {
        try {
            set_setdownloadusercount(0);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "reset_user", e.getMessage(), 0, false, 3);
        }
    }

    private int get_setdownloadusercount() {
        int count = 0;
        try {
            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_postcountersetdownloadusercount_key));
            if (value != null && !value.isEmpty()) count = Integer.parseInt(value);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "get_setdownloadusercount", e.getMessage(), 0, false, 3);
        }
        return count;
    }

    private void set_setdownloadusercount(int count) {
        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_postcountersetdownloadusercount_key), String.valueOf(count));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "set_setdownloadusercount", e.getMessage(), 0, false, 3);
        }
    }

    public void add_setdownloadusercount() {
        try {
            int count = get_setdownloadusercount();
            count = count + 1;
            set_setdownloadusercount(count);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "add_setdownloadusercount", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * true selects the garmera total and its threshold. false selects the user download count. Any
     * failure returns false.
     */
    public boolean to_show(boolean garmera) {
        boolean show = false;
        try {
            if (garmera) {
                int count = get_setkubixcount();
                // The threshold counts as reached when it is equal: a count of 3 against a
                // resource of 3 returns true.
                if (count >= context.getResources().getInteger(R.integer.wallpapercounter_setkubixcount)) show = true;
            } else {
                int count = get_setdownloadusercount();
                if (count >= context.getResources().getInteger(R.integer.wallpapercounter_setdownloadusercount)) show = true;
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "to_show", e.getMessage(), 0, false, 3);
        }
        return show;
    }

    /**
     * Reads the same user download count as to_show(false) but tests it against the separate
     * show-limit resource; a count of 10 against a limit of 10 counts as exceeded.
     */
    public boolean exceeded_showlimit() {
        boolean exceeded = false;
        try {
            int count = get_setdownloadusercount();
            if (count >= context.getResources().getInteger(R.integer.wallpapercounter_showlimit)) exceeded = true;
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCounter", "exceeded_showlimit", e.getMessage(), 0, false, 3);
        }
        return exceeded;
    }

}
