/*
 * Stores three timestamps, for the last edit, favorite and like refresh, as decimal strings under
 * separate keys of one preferences file. Each getter parses its key and returns 0 when the value
 * is missing, empty or unparsable. Each setter writes String.valueOf of its argument.
 * RingtoneCardCache sets the edit timestamp from the card's stored timestamp. Failures are logged
 * instead of thrown.
 */
package ringtones;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class RingtoneRefresh {
    private final Context context;
    /**
     * Null when the constructor failed. The methods then catch the NullPointerException and log
     * it, and the getters return 0.
     */
    private TimestampedPreferences prefs;

    public RingtoneRefresh(Context context) {
        this.context = context;
        try {
            this.prefs = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_ringtonesrefresh_file));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesRefresh", "ClsRingtonesRefresh", e.getMessage(), 0, false, 3);
        }
    }

    public long getLastEditRefresh() {
        try {
            String value = this.prefs.getString(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlasteditrefresh_key));
            // Returning 0 when there is no value means any positive stored timestamp compares as
            // later than an unset one.
            return (value == null || value.isEmpty()) ? 0L : Long.parseLong(value);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
            return 0L;
        }
    }

    public long getLastFavoriteRefresh() {
        try {
            String value = this.prefs.getString(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlastfavoriterefresh_key));
            // Same parsing as getLastEditRefresh, applied to the favorite key.
            return (value == null || value.isEmpty()) ? 0L : Long.parseLong(value);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesRefresh", "get_lastfavoriterefresh", e.getMessage(), 0, false, 3);
            return 0L;
        }
    }

    public long getLastLikeRefresh() {
        try {
            String value = this.prefs.getString(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlastlikerefresh_key));
            // Same parsing again, applied to the like key.
            return (value == null || value.isEmpty()) ? 0L : Long.parseLong(value);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesRefresh", "get_lastlikerefresh", e.getMessage(), 0, false, 3);
            return 0L;
        }
    }

    public void setLastEditRefresh(long timestamp) {
        try {
            // Example: 12345 is stored as "12345", and getLastEditRefresh parses it back with
            // Long.parseLong.
            this.prefs.putString(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlasteditrefresh_key), String.valueOf(timestamp));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }
    }

    public void setLastFavoriteRefresh(long timestamp) {
        try {
            // Writes only the favorite key; the edit and like keys are left as they are.
            this.prefs.putString(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlastfavoriterefresh_key), String.valueOf(timestamp));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesRefresh", "set_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }
    }

    public void setLastLikeRefresh(long timestamp) {
        try {
            this.prefs.putString(this.context.getResources().getString(R.string.sharedpreferences_ringtonesrefreshlastlikerefresh_key), String.valueOf(timestamp));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesRefresh", "set_lastlikerefresh", e.getMessage(), 0, false, 3);
        }
    }

    /*
     * The screens read the last edit refresh under these names too.
     */
    public long getLastUpdate() { return getLastEditRefresh(); }
    /**
     * None of these reads the favorite or like key; those have their own getters.
     */
    public long getLastRefresh() { return getLastEditRefresh(); }
    public long getLastChange() { return getLastEditRefresh(); }
    public long getLastUpdateTime() { return getLastEditRefresh(); }
    public long getRefreshTime() { return getLastEditRefresh(); }
}
