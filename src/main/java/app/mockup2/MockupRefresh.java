/*
 * Stores three timestamps, for the last edit, favorite and like refresh, as decimal strings in one
 * TimestampedPreferences file named by a resource. Each getter reads its key, treats a missing or
 * empty value as 0 and parses the rest with Long.parseLong; any exception is logged and also gives
 * 0. Each setter writes String.valueOf of the value under the same key. MockupCardCache sets the
 * edit timestamp after it writes a card.
 */
package app.mockup2;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class MockupRefresh {
    private final Context context;
    private TimestampedPreferences prefs;

    /**
     * If opening the store throws, prefs stays null; each getter then lands in its catch and
     * returns 0, and each setter logs and stores nothing.
     */
    public MockupRefresh(Context context) {
        this.context = context;

        try {
            this.prefs = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_mockuprefresh_file));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupRefresh", "ClsMockupRefresh", e.getMessage(), 0, false, 3);
        }
    }

    public long getLastEditRefresh() {
        try {
            String cachedTimestamp = this.prefs.getString3(this.context.getResources().getString(R.string.sharedpreferences_mockuprefreshlasteditrefresh_key));

            long timestamp = 0;
            // For example, "1700" gives 1700 and "" gives 0, while "abc" makes parseLong throw
            // NumberFormatException, which the catch turns into 0.
            if (cachedTimestamp != null && !cachedTimestamp.isEmpty()) { timestamp = Long.parseLong(cachedTimestamp); }
            return timestamp;
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
            return 0;
        }
    }

    /**
     * Writes the value so getLastEditRefresh parses it back unchanged, for example 1200 as "1200";
     * negatives round-trip as well.
     */
    public void setLastEditRefresh(long timestamp) {
        try {
            this.prefs.putString(this.context.getResources().getString(R.string.sharedpreferences_mockuprefreshlasteditrefresh_key), String.valueOf(timestamp));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Same read rules as getLastEditRefresh, on the favorite key.
     */
    public long getLastFavoriteRefresh() {
        try {
            String cachedTimestamp = this.prefs.getString3(this.context.getResources().getString(R.string.sharedpreferences_mockuprefreshlastfavoriterefresh_key));

            long timestamp = 0;
            if (cachedTimestamp != null && !cachedTimestamp.isEmpty()) { timestamp = Long.parseLong(cachedTimestamp); }
            return timestamp;
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupRefresh", "get_lastfavoriterefresh", e.getMessage(), 0, false, 3);
            return 0;
        }
    }

    public void setLastFavoriteRefresh(long timestamp) {
        try {
            this.prefs.putString(this.context.getResources().getString(R.string.sharedpreferences_mockuprefreshlastfavoriterefresh_key), String.valueOf(timestamp));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupRefresh", "set_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }
    }

    public long getLastLikeRefresh() {
        try {
            String cachedTimestamp = this.prefs.getString3(this.context.getResources().getString(R.string.sharedpreferences_mockuprefreshlastlikerefresh_key));

            long timestamp = 0;
            if (cachedTimestamp != null && !cachedTimestamp.isEmpty()) { timestamp = Long.parseLong(cachedTimestamp); }
            return timestamp;
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupRefresh", "get_lastlikerefresh", e.getMessage(), 0, false, 3);
            return 0;
        }
    }

    public void setLastLikeRefresh(long timestamp) {
        try {
            this.prefs.putString(this.context.getResources().getString(R.string.sharedpreferences_mockuprefreshlastlikerefresh_key), String.valueOf(timestamp));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupRefresh", "set_lastlikerefresh", e.getMessage(), 0, false, 3);
        }
    }

    // The names the screens call the edit timestamp by.
    public long getLastChange() { return getLastEditRefresh(); }
    public long getLastChangeTime() { return getLastEditRefresh(); }
    public long getMockupsTimestamp() { return getLastEditRefresh(); }
    public long getMockupTimestamp() { return getLastEditRefresh(); }
    /**
     * The favorite and like aliases come in get and set pairs, while the edit aliases only read;
     * writing the edit time goes through setLastEditRefresh.
     */
    public long getFavoriteTimestamp() { return getLastFavoriteRefresh(); }
    public void setFavoriteTimestamp(long timestamp) { setLastFavoriteRefresh(timestamp); }
    public long getLikeTimestamp() { return getLastLikeRefresh(); }
    public void setLikeTimestamp(long timestamp) { setLastLikeRefresh(timestamp); }
    public long getRefreshTime() { return getLastEditRefresh(); }
}
