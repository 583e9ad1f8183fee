/*
 * Stores three refresh timestamps, for edits, favorites and likes, as decimal strings under
 * separate keys in one timestamped preference file. Each getter reads and parses its key on every
 * call and returns 0 when the entry is missing, empty or not a number. Each setter writes its
 * value back as a string. HomescreenCardCache writes the edit timestamp through setLastEditRefresh
 * after storing a card, and the short aliases at the end read and write the same keys.
 */
package app.homescreen;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class HomescreenRefresh {

    private final Context context;
    private TimestampedPreferences refreshPrefs;

    public HomescreenRefresh(Context cnt)
    {
        context = cnt;
        try {
            refreshPrefs = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_homescreenrefresh_file));

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenRefresh", "ClsHomescreenRefresh", e.getMessage(), 0, false,3);
        }
    }

    public long getLastEditRefresh()
    {
        try {
            String lastEditRefreshString = refreshPrefs.getString3(context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlasteditrefresh_key));

            // Zero doubles as the missing value, so an unset edit time reads the same as one
            // stored as 0. A non-numeric entry throws in Long.parseLong, is logged and also
            // returns 0.
            if (lastEditRefreshString != null && !lastEditRefreshString.isEmpty()) {
                return Long.parseLong(lastEditRefreshString);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenRefresh", "get_lasteditrefresh", e.getMessage(), 0, false,3);
        }
        return 0;
    }

    public long getLastFavoriteRefresh()
    {
        try {
            String lastFavoriteRefreshString = refreshPrefs.getString3(context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlastfavoriterefresh_key));

            // Same parsing rule as the edit time, applied to the favorite key.
            if (lastFavoriteRefreshString != null && !lastFavoriteRefreshString.isEmpty()) {
                return Long.parseLong(lastFavoriteRefreshString);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenRefresh", "get_lastfavoriterefresh", e.getMessage(), 0, false,3);
        }
        return 0;
    }

    public long getLastLikeRefresh()
    {
        try {
            String lastLikeRefreshString = refreshPrefs.getString3(context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlastlikerefresh_key));

            // The three keys are independent, so setting one timestamp never changes the others.
            if (lastLikeRefreshString != null && !lastLikeRefreshString.isEmpty()) {
                return Long.parseLong(lastLikeRefreshString);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenRefresh", "get_lastlikerefresh", e.getMessage(), 0, false,3);
        }
        return 0;
    }

    public void setLastEditRefresh(long  p_lastEditRefresh)
    {
        try {
            // String.valueOf writes the full long, so getLastEditRefresh parses back the same
            // number.
            refreshPrefs.putString(context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlasteditrefresh_key), String.valueOf(p_lastEditRefresh));

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenRefresh", "set_lasteditrefresh", e.getMessage(), 0, false,3);
        }
    }

    public void setLastFavoriteRefresh(long  p_lastFavoriteRefresh)
    {
        try {
            refreshPrefs.putString(context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlastfavoriterefresh_key), String.valueOf(p_lastFavoriteRefresh));

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenRefresh", "set_lastfavoriterefresh", e.getMessage(), 0, false,3);
        }
    }

    public void setLastLikeRefresh(long  p_lastLikeRefresh)
    {
        try {
            refreshPrefs.putString(context.getResources().getString(R.string.sharedpreferences_homescreenrefreshlastlikerefresh_key), String.valueOf(p_lastLikeRefresh));

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenRefresh", "set_lastlikerefresh", e.getMessage(), 0, false,3);
        }
    }

    // the names other screens read these under (TraceTags, the author and search tabs, the notification runnable)
    public long getRefreshTime() { return getLastEditRefresh(); }
    /**
     * getRefreshTime, getLastUpdate and getRefresh all return the edit timestamp, so a value
     * written through setRefresh or setLastEditRefresh is seen by all three.
     */
    public long getLastUpdate() { return getLastEditRefresh(); }
    public long getRefresh() { return getLastEditRefresh(); }
    public void setRefresh(long value) { setLastEditRefresh(value); }
    /**
     * The likes aliases map to the like key; the favorite timestamp has no alias and is reached
     * only through its full-named methods.
     */
    public long getLikesRefresh() { return getLastLikeRefresh(); }
    public void setLikesRefresh(long value) { setLastLikeRefresh(value); }
}
