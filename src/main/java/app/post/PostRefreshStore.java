/*
 * Persists three refresh timestamps, for edits, favorites and likes, as decimal strings in one
 * TimestampedPreferences file whose name and keys come from string resources. Each getter parses
 * its key and falls back to 0 when the value is missing, empty or not a number. Each setter
 * overwrites its key with String.valueOf of the new value. Every failure is logged and swallowed,
 * including one caused by a preferences object left null by a failed constructor.
 */
package app.post;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class PostRefreshStore {

    private final Context context;
    /**
     * Null when the constructor failed, in which case every accessor logs the resulting exception
     * instead of reading or writing.
     */
    private TimestampedPreferences preferences;

    public PostRefreshStore(Context context) {

        this.context = context;

        try {
            // Every instance opens the preferences under the same resource-defined name.
            this.preferences = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_postrefresh_file));
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostRefresh", "ClsPostRefresh", e.getMessage(), 0, false, 3);
        }

    }

    public long getLastEditRefresh() {

        // 0 is returned for a missing, empty or unparseable value, so callers cannot tell it apart
        // from a stored 0.
        long last_editrefresh = 0;

        try {
            String input = preferences.getString3(context.getResources().getString(R.string.sharedpreferences_postrefreshlasteditrefresh_key));
            if(input != null && !input.isEmpty()) {
                // A non-numeric string throws here; the catch logs it and the method still returns
                // 0.
                last_editrefresh = Long.parseLong(input);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

        return last_editrefresh;
    }
    public long getLastFavoriteRefresh() {

        // Same parsing rules as getLastEditRefresh, applied to the favorite key.
        long last_favoriterefresh = 0;

        try {
            String input = preferences.getString3(context.getResources().getString(R.string.sharedpreferences_postrefreshlastfavoriterefresh_key));
            if(input != null && !input.isEmpty()) {
                last_favoriterefresh = Long.parseLong(input);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostRefresh", "get_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }

        return last_favoriterefresh;
    }
    public long getLastLikeRefresh() {

        // Same fallback to 0 as the other getters, applied to the like key.
        long last_likerefresh = 0;

        try {
            String input = preferences.getString3(context.getResources().getString(R.string.sharedpreferences_postrefreshlastlikerefresh_key));
            if(input != null && !input.isEmpty()) {
                last_likerefresh = Long.parseLong(input);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostRefresh", "get_lastlikerefresh", e.getMessage(), 0, false, 3);
        }

        return last_likerefresh;
    }
    /**
     * The value is stored as text, so 42 is written as "42", which the matching getter parses
     * back.
     */
    public void setLastEditRefresh(long last_edirefresh) {

        try {

            preferences.putString(context.getResources().getString(R.string.sharedpreferences_postrefreshlasteditrefresh_key), String.valueOf(last_edirefresh));

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

    }
    public void setLastFavoriteRefresh(long last_favoriterefresh) {

        try {

            preferences.putString(context.getResources().getString(R.string.sharedpreferences_postrefreshlastfavoriterefresh_key), String.valueOf(last_favoriterefresh));

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostRefresh", "set_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }

    }
    public void setLastLikeRefresh(long last_likerefresh) {

        try {

            preferences.putString(context.getResources().getString(R.string.sharedpreferences_postrefreshlastlikerefresh_key), String.valueOf(last_likerefresh));

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostRefresh", "set_lastlikerefresh", e.getMessage(), 0, false, 3);
        }

    }

    // TraceTags reads the edit timestamp under this name.
    public long getRefreshTime() { return getLastEditRefresh(); }
}
