/*
 * Keeps three long stamps, for the last edit, favorite and like refreshes, as decimal strings in
 * one preference file named by a resource. Each setter stores String.valueOf of its value and each
 * getter parses it back with Long.parseLong, returning 0 when the entry is missing, empty or
 * unparsable. Failures are logged and swallowed, so no method throws.
 */
package app.item;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class WallpaperRefresh {

    private final Context context;
    /**
     * Stays null if opening the file fails; setters then log and write nothing, and getters log
     * and return 0.
     */
    private TimestampedPreferences refreshPrefs;

    public WallpaperRefresh(Context c) {
        context = c;

        try {
            refreshPrefs = new TimestampedPreferences(c, context.getResources().getString(R.string.sharedpreferences_wallpaperrefresh_file));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperRefresh", "ClsWallpaperRefresh", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Stores whatever value is passed, with no check that it is newer than the previous stamp;
     * WallpaperCardCache passes the card entry's write time.
     */
    public void setLastEditRefresh(long l) {
        try {
            refreshPrefs.putString(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlasteditrefresh_key), String.valueOf(l));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }
    }

    public void setLastFavoriteRefresh(long l) {
        try {
            refreshPrefs.putString(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlastfavoriterefresh_key), String.valueOf(l));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperRefresh", "set_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }
    }

    public void setLastLikeRefresh(long l) {
        try {
            refreshPrefs.putString(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlastlikerefresh_key), String.valueOf(l));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperRefresh", "set_lastlikerefresh", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Example: a stored "1700" returns 1700, while a non-numeric entry throws in parseLong, is
     * logged and returns 0.
     */
    public long getLastEditRefresh() {
        long l = 0L;

        try {
            String text = refreshPrefs.getString3(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlasteditrefresh_key));

            if (text != null && (!text.isEmpty())) {
                l = Long.parseLong(text);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

        return l;
    }

    /**
     * Same parse-or-zero rule as getLastEditRefresh, for the favorite stamp.
     */
    public long getLastFavoriteRefresh() {
        long l = 0L;

        try {
            String text = refreshPrefs.getString3(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlastfavoriterefresh_key));

            if (text != null && (!text.isEmpty())) {
                l = Long.parseLong(text);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperRefresh", "get_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }

        return l;
    }

    /**
     * Same rule again for the like stamp; the three entries are independent of each other.
     */
    public long getLastLikeRefresh() {
        long l = 0L;

        try {
            String text = refreshPrefs.getString3(context.getResources().getString(R.string.sharedpreferences_wallpaperrefreshlastlikerefresh_key));

            if (text != null && (!text.isEmpty())) {
                l = Long.parseLong(text);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperRefresh", "get_lastlikerefresh", e.getMessage(), 0, false, 3);
        }

        return l;
    }

    // the same stamps under the names the fullscreen pager calls
    public long getLastRefresh() { return getLastEditRefresh(); }
    public long getFavoriteRefresh() { return getLastFavoriteRefresh(); }
    /**
     * setFavoriteRefresh and setLikeRefresh write the same entries as the long-named setters, so
     * either name may be used.
     */
    public void setFavoriteRefresh(long l) { setLastFavoriteRefresh(l); }
    public long getLikeRefresh() { return getLastLikeRefresh(); }
    public void setLikeRefresh(long l) { setLastLikeRefresh(l); }
    /**
     * getRefreshTime, like getLastRefresh, reads the edit stamp; there is no separate general
     * refresh entry.
     */
    public long getRefreshTime() { return getLastEditRefresh(); }
}
