/*
 * Stores and reads back three per-category "last refresh" values (edit, favorite, like) as numbers
 * in one shared-preferences file whose name comes from a string resource. The constructor opens
 * that file once, and each getter/setter pair then reads or writes a single key in it. Values go
 * in as decimal strings and come back as longs, with 0 meaning "never stored or unreadable". Every
 * method catches its own exceptions and reports them through ClsError, so callers never see a
 * failure, only a default.
 */
package com.garmera.creative.cls.ringtones;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsRingtonesRefresh {

    private final Context context;
    /**
     * Set only in the constructor; if opening the preferences fails it stays null, every later
     * get/set call then throws a NullPointerException inside its own try, and getters return 0.
     */
    private ClsSharedPreferences sharedpreferences;

    public ClsRingtonesRefresh(Context context) {

        this.context = context;

        try
        {
            this.sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_ringtonesrefresh_file));
        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesRefresh", "ClsRingtonesRefresh", ex.getMessage(), 0, false, 3); }

    }

    public long get_lasteditrefresh() {

        // 0 is the fallback for a missing key, an empty string, or a value that cannot be parsed.
        long result = 0;

        try
        {

            String data = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlasteditrefresh_key));

            if (data != null && !data.isEmpty())
            {

                // A non-numeric stored value makes parseLong throw NumberFormatException, which is
                // logged below and leaves result at 0.
                result = Long.parseLong(data);

            }

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesRefresh", "get_lasteditrefresh", ex.getMessage(), 0, false, 3); }

        return result;

    }

    public void set_lasteditrefresh(long value) {

        try
        {

            // Written as a decimal string so the getter can parse it back, e.g. 12345 is stored as
            // "12345".
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlasteditrefresh_key), String.valueOf(value));

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesRefresh", "set_lasteditrefresh", ex.getMessage(), 0, false, 3); }

    }

    public long get_lastfavoriterefresh() {

        long result = 0;

        try
        {

            // Same read-and-parse pattern as get_lasteditrefresh, but on the favorite key.
            String data = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlastfavoriterefresh_key));

            if (data != null && !data.isEmpty())
            {

                result = Long.parseLong(data);

            }

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesRefresh", "get_lastfavoriterefresh", ex.getMessage(), 0, false, 3); }

        return result;

    }

    public void set_lastfavoriterefresh(long value) {

        try
        {

            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlastfavoriterefresh_key), String.valueOf(value));

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesRefresh", "set_lastfavoriterefresh", ex.getMessage(), 0, false, 3); }

    }

    public long get_lastlikerefresh() {

        long result = 0;

        try
        {

            // Same read-and-parse pattern as get_lasteditrefresh, but on the like key.
            String data = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlastlikerefresh_key));

            if (data != null && !data.isEmpty())
            {

                result = Long.parseLong(data);

            }

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesRefresh", "get_lastlikerefresh", ex.getMessage(), 0, false, 3); }

        return result;

    }

    public void set_lastlikerefresh(long value) {

        try
        {

            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlastlikerefresh_key), String.valueOf(value));

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesRefresh", "set_lastlikerefresh", ex.getMessage(), 0, false, 3); }

    }

}
