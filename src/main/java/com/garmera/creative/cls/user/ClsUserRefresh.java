/*
 * Persists three refresh timestamps, for last edit, last blocked and last follower, in one shared
 * preferences file, each as the decimal text of a long under its own key. Each getter returns 0
 * when the value is absent, empty or cannot be parsed, and each setter overwrites the previous
 * value. Failures, including a store that could not be opened in the constructor, are logged
 * rather than thrown.
 */
package com.garmera.creative.cls.user;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsUserRefresh {

    private final Context context;
    /**
     * Stays null if opening the file fails; then the getters log and return 0 and the setters only
     * log.
     */
    private ClsSharedPreferences sharedpreferences;

    public ClsUserRefresh(Context context) {

        this.context = context;

        try {

            this.sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_userrefresh_file));

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserRefresh", "ClsUserRefresh", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Returns 0 when never set; stored "1500" gives 1500, while unparseable text throws
     * NumberFormatException, which is logged and leaves 0.
     */
    public long get_lasteditrefresh() {

        long lasteditrefresh = 0;

        try {

            String lasteditrefreshcache = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_userrefreshlasteditrefresh_key));

            if(lasteditrefreshcache != null && !lasteditrefreshcache.isEmpty()) {
                lasteditrefresh = Long.parseLong(lasteditrefreshcache);
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

        return lasteditrefresh;
    }

    /**
     * Stores the value as text, e.g. 1500 as "1500", which get_lasteditrefresh parses back.
     */
    public void set_lasteditrefresh(long lasteditrefresh) {

        try {

            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_userrefreshlasteditrefresh_key),String.valueOf(lasteditrefresh));

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Same read rule as get_lasteditrefresh, under its own key, so the three timestamps never
     * overwrite each other.
     */
    public long get_lastblockedrefresh() {

        long lastblockedrefresh = 0;

        try {

            String lastblockedrefreshcache = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_userrefreshlastblockedrefresh_key));

            if(lastblockedrefreshcache != null && !lastblockedrefreshcache.isEmpty()) {
                lastblockedrefresh = Long.parseLong(lastblockedrefreshcache);
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserRefresh", "get_lastblockedrefresh", e.getMessage(), 0, false, 3);
        }

        return lastblockedrefresh;
    }

    /**
     * Overwrites only the blocked timestamp; the edit and follower values are untouched.
     */
    public void set_lastblockedrefresh(long lastblockedrefresh) {

        try {

            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_userrefreshlastblockedrefresh_key),String.valueOf(lastblockedrefresh));

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserRefresh", "set_lastblockedrefresh", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Returns 0 when the follower timestamp is absent or unparseable, as the other getters do.
     */
    public long get_lastfollowerrefresh() {

        long lastfollowerrefresh = 0;

        try {

            String lastfollowerrefreshcache = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_userrefreshlastfollowerrefresh_key));

            if(lastfollowerrefreshcache != null && !lastfollowerrefreshcache.isEmpty()) {
                lastfollowerrefresh = Long.parseLong(lastfollowerrefreshcache);
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserRefresh", "get_lastfollowerrefresh", e.getMessage(), 0, false, 3);
        }

        return lastfollowerrefresh;
    }

    public void set_lastfollowerrefresh(long lastfollowerrefresh) {

        try {

            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_userrefreshlastfollowerrefresh_key),String.valueOf(lastfollowerrefresh));

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserRefresh", "set_lastfollowerrefresh", e.getMessage(), 0, false, 3);
        }

    }

}
