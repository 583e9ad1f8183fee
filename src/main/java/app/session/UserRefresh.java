/*
 * Stores three last-refresh times, for edits, followers and blocks, as decimal strings in one
 * preferences file. Each getter parses its value back to a long and returns 0 when the file could
 * not be opened or the value is missing, empty or not a number. The alias methods forward to these
 * getters, and the names that point to no specific change return the largest of the three.
 */
package app.session;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class UserRefresh {

    private final Context context;
    /**
     * Null if opening the file failed; every read then returns 0 and every write is only logged.
     */
    private TimestampedPreferences refreshPrefs;

    public UserRefresh(Context context) {
        this.context = context;
        try {
            this.refreshPrefs = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_userrefresh_file));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsUserRefresh",
                    "ClsUserRefresh", e.getMessage(), 0, false, 3);
        }
    }

    public long getLastBlockedRefresh() {
        long to_return = 0;
        try {
            String last_refresh_string = this.refreshPrefs.getString(context.getResources().getString(R.string.sharedpreferences_userrefreshlastblockedrefresh_key));
            if(last_refresh_string != null && !last_refresh_string.isEmpty()) {
                // A value that is not a whole number throws here, is logged, and the method
                // returns 0.
                long last_refresh_long = Long.parseLong(last_refresh_string);
                to_return = last_refresh_long;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUserRefresh", "get_lastblockedrefresh", e.getMessage(), 0, false, 3);
        }
        return to_return;
    }

    /**
     * UserCache.updateCache sets this to the timestamp stored with the user entry when asked to
     * mark an edit.
     */
    public long getLastEditRefresh() {
        long to_return = 0;
        try {
            String last_refresh_string = this.refreshPrefs.getString(context.getResources().getString(R.string.sharedpreferences_userrefreshlasteditrefresh_key));
            if(last_refresh_string != null && !last_refresh_string.isEmpty()) {
                long last_refresh_long = Long.parseLong(last_refresh_string);
                to_return = last_refresh_long;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUserRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
        }
        return to_return;
    }

    public long getLastFollowerRefresh() {
        long to_return = 0;
        try {
            String last_refresh_string = this.refreshPrefs.getString(context.getResources().getString(R.string.sharedpreferences_userrefreshlastfollowerrefresh_key));
            if(last_refresh_string != null && !last_refresh_string.isEmpty()) {
                long last_refresh_long = Long.parseLong(last_refresh_string);
                to_return = last_refresh_long;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUserRefresh", "get_lastfollowerrefresh", e.getMessage(), 0, false, 3);
        }
        return to_return;
    }

    /**
     * Overwrites the previous value unconditionally, so an older time passed in replaces a newer
     * one; the same holds for the other two setters.
     */
    public void setLastBlockedRefresh(long last_refresh) {
        try {
            this.refreshPrefs.putString(context.getResources().getString(R.string.sharedpreferences_userrefreshlastblockedrefresh_key), String.valueOf(last_refresh));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUserRefresh", "set_lastblockedrefresh", e.getMessage(), 0, false, 3);
        }
    }

    public void setLastEditRefresh(long last_refresh) {
        try {
            this.refreshPrefs.putString(context.getResources().getString(R.string.sharedpreferences_userrefreshlasteditrefresh_key), String.valueOf(last_refresh));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUserRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }
    }

    public void setLastFollowerRefresh(long last_refresh) {
        try {
            this.refreshPrefs.putString(context.getResources().getString(R.string.sharedpreferences_userrefreshlastfollowerrefresh_key), String.valueOf(last_refresh));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUserRefresh", "set_lastfollowerrefresh", e.getMessage(), 0, false, 3);
        }
    }

    // The same calls under the other names the screens use.
    public long getRefresh() { return getLastEditRefresh(); }
    /**
     * Writes the edit time only, even though getLastRefresh and the similar names read the latest
     * of all three.
     */
    public void setRefresh(long last_refresh) { setLastEditRefresh(last_refresh); }
    public long getLastEdit() { return getLastEditRefresh(); }
    public long getProfileRefresh() { return getLastEditRefresh(); }
    public long getUserRefresh() { return getLastEditRefresh(); }
    public long getLastUserChange() { return getLastEditRefresh(); }
    public long getLastUserUpdate() { return getLastEditRefresh(); }
    public long getFollowerRefresh() { return getLastFollowerRefresh(); }
    public void setFollowerRefresh(long last_refresh) { setLastFollowerRefresh(last_refresh); }
    /**
     * Following and follower share one stored time, so both aliases return the same value.
     */
    public long getFollowingRefresh() { return getLastFollowerRefresh(); }
    public long getFollowRefresh() { return getLastFollowerRefresh(); }
    public long getLastFollowUpdate() { return getLastFollowerRefresh(); }
    /**
     * Reads only the blocked time, without comparing it to the other two.
     */
    public long getLastBlockChange() { return getLastBlockedRefresh(); }

    /**
     * The names below don't say which change they mean; they give the latest of the three, so a
     * screen comparing them with its own refresh time reloads after any change of the user.
     */
    private long getLatestRefresh() { return Math.max(getLastEditRefresh(), Math.max(getLastFollowerRefresh(), getLastBlockedRefresh())); }
    /**
     * With edit 500, follower 800 and blocked missing, this returns 800. A missing time reads as
     * 0, so it wins only when all three are missing.
     */
    public long getLastRefresh() { return getLatestRefresh(); }
    public long getLastUpdate() { return getLatestRefresh(); }
    public long getLastUpdated() { return getLatestRefresh(); }
    public long getLastUpdateTime() { return getLatestRefresh(); }
    public long getLastRefreshTime() { return getLatestRefresh(); }
    public long getRefreshTime() { return getLatestRefresh(); }
    public long getTimestamp() { return getLatestRefresh(); }
    public long getUserTimestamp() { return getLatestRefresh(); }
    public long getLastChange() { return getLatestRefresh(); }
    public long getLastChangeTime() { return getLatestRefresh(); }
    public long getLastSyncTime() { return getLatestRefresh(); }
    public long getLastRequest() { return getLatestRefresh(); }
    public long getLastCheck() { return getLatestRefresh(); }
    public long getLastCheckTime() { return getLatestRefresh(); }
    public long getLastCacheTime() { return getLatestRefresh(); }
    /**
     * Likes, unfollows, user lists, inserts and deletes have no stored time of their own; these
     * names also return the latest of the three.
     */
    public long getLikeRefresh() { return getLatestRefresh(); }
    public long getUnfollowRefresh() { return getLatestRefresh(); }
    public long getUserListRefresh() { return getLatestRefresh(); }
    public long getLastInsert() { return getLatestRefresh(); }
    public long getLastDelete() { return getLatestRefresh(); }
    public long getLastRemove() { return getLatestRefresh(); }
}
