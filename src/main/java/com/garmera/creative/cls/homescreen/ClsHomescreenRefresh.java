/*
 * Persists three long values, the last edit, last favorite and last like refresh, each as a
 * decimal string under its own key in a single preference file. That file name carries no
 * homescreen id, so all homescreens share the same three values. Each getter returns 0 when its
 * key is missing or empty, or when parsing fails, in which case the error is logged.
 * ClsHomescreenCardCache writes the last edit value from the date of each card it stores, while
 * the favorite and like setters are not called from these files. No getter or setter here
 * validates or orders the values, so a later call simply overwrites whatever was stored before.
 */
package com.garmera.creative.cls.homescreen;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsHomescreenRefresh {

    private final Context context;
    private ClsSharedPreferences sharedpreferences;

    public ClsHomescreenRefresh(Context context) {
        this.context = context;
        try {
            this.sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_homescreenrefresh_file));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenRefresh", "ClsHomescreenRefresh", e.getMessage(), 0, false, 3);
        }
    }

    public long get_lasteditrefresh() {
        long lasteditrefresh = 0;
        try {
            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlasteditrefresh_key));
            // An empty or missing value leaves the default 0, which is therefore also the result
            // before anything has been written.
            if (value != null && !value.isEmpty()) {
                lasteditrefresh = Long.parseLong(value);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
        }
        return lasteditrefresh;
    }

    /**
     * Overwrites the stored value unconditionally, even with an older or smaller number.
     */
    public void set_lasteditrefresh(long lasteditrefresh) {
        try {
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlasteditrefresh_key), String.valueOf(lasteditrefresh));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }
    }

    public long get_lastfavoriterefresh() {
        long lastfavoriterefresh = 0;
        try {
            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlastfavoriterefresh_key));
            // A value that Long.parseLong rejects throws, is logged, and leaves the result at 0.
            if (value != null && !value.isEmpty()) {
                lastfavoriterefresh = Long.parseLong(value);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenRefresh", "get_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }
        return lastfavoriterefresh;
    }

    public void set_lastfavoriterefresh(long lastfavoriterefresh) {
        try {
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlastfavoriterefresh_key), String.valueOf(lastfavoriterefresh));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenRefresh", "set_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }
    }

    public long get_lastlikerefresh() {
        long lastlikerefresh = 0;
        try {
            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlastlikerefresh_key));
            // Same fallback to 0 as the other getters, for an empty, missing or unparsable value.
            if (value != null && !value.isEmpty()) {
                lastlikerefresh = Long.parseLong(value);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenRefresh", "get_lastlikerefresh", e.getMessage(), 0, false, 3);
        }
        return lastlikerefresh;
    }

    public void set_lastlikerefresh(long lastlikerefresh) {
        try {
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlastlikerefresh_key), String.valueOf(lastlikerefresh));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenRefresh", "set_lastlikerefresh", e.getMessage(), 0, false, 3);
        }
    }
}
