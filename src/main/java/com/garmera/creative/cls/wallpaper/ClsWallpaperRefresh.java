/*
 * Stores three long timestamps (edit, favorite and like refresh) as strings in their own
 * shared-preferences file. Each getter returns 0 when the value is missing, empty or not a long,
 * or when the preferences object could not be built. Each setter writes String.valueOf of the
 * given value under its own key. Failures are logged through ClsError and never rethrown, so
 * callers always get a value back.
 */
package com.garmera.creative.cls.wallpaper;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsWallpaperRefresh {

    private final Context context;
    /**
     * Null if the constructor failed; every getter then returns 0 and every setter stores nothing,
     * with each failure logged.
     */
    private ClsSharedPreferences sharedpreferences;

    public ClsWallpaperRefresh(Context context) {
        this.context = context;
        try {
            // The file name comes from a string resource, so it is kept apart from the counter
            // file used by ClsWallpaperCounter.
            sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_wallpaperrefresh_file));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperRefresh", "ClsWallpaperRefresh", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A never-set key reads as 0, which compares as older than any real timestamp.
     */
    public long get_lasteditrefresh() {
        long time = 0;
        try {
            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlasteditrefresh_key));
            // Long.parseLong throws NumberFormatException on non-numeric text; the catch logs it
            // and 0 is returned.
            if (value != null && !value.isEmpty()) time = Long.parseLong(value);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
        }
        return time;
    }

    /**
     * Overwrites the stored value; no check is made that the new time is later than the old one.
     */
    public void set_lasteditrefresh(long time) {
        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlasteditrefresh_key), String.valueOf(time));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Read the same way as get_lasteditrefresh but under the favorite key.
     */
    public long get_lastfavoriterefresh() {
        long time = 0;
        try {
            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlastfavoriterefresh_key));
            if (value != null && !value.isEmpty()) time = Long.parseLong(value);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperRefresh", "get_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }
        return time;
    }

    public void set_lastfavoriterefresh(long time) {
        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlastfavoriterefresh_key), String.valueOf(time));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperRefresh", "set_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Read the same way as the other getters but under the like key.
     */
    public long get_lastlikerefresh() {
        long time = 0;
        try {
            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlastlikerefresh_key));
            if (value != null && !value.isEmpty()) time = Long.parseLong(value);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperRefresh", "get_lastlikerefresh", e.getMessage(), 0, false, 3);
        }
        return time;
    }

    public void set_lastlikerefresh(long time) {
        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlastlikerefresh_key), String.valueOf(time));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperRefresh", "set_lastlikerefresh", e.getMessage(), 0, false, 3);
        }
    }
}
