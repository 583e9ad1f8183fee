/*
 * Keeps three independent long values, lasteditrefresh, lastfavoriterefresh and lastlikerefresh,
 * in the private preferences file HomescreenRefresh. Each has a getter that returns 0 when the key
 * is absent or on failure, and a setter that writes with apply. Errors inside getters and setters
 * go to ClsError with the method name.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsHomescreenRefresh {

    private Context context;
    private SharedPreferences homescreenrefresh;

    public ClsHomescreenRefresh(Context context) {

        this.context = context;
        // Unlike the getters and setters, the constructor has no try block, so a failure opening
        // the preferences is thrown to the caller instead of logged.
        homescreenrefresh = this.context.getSharedPreferences("HomescreenRefresh", Context.MODE_PRIVATE);

    }

    public long get_lasteditrefresh() {

        long value = 0;

        try {

            // 0 is both the default for an unset key and the value returned after a logged error,
            // so a caller cannot tell the two apart.
            value = homescreenrefresh.getLong("lasteditrefresh", 0);

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHomescreenRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

        return value;

    }


    public void set_lasteditrefresh(long value) {

        try {

            SharedPreferences.Editor editor = homescreenrefresh.edit();
            editor.putLong("lasteditrefresh", value);
            // apply commits asynchronously: the getter sees the new value at once, but the disk
            // write may finish later.
            editor.apply();

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHomescreenRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

    }

    public long get_lastfavoriterefresh() {

        long value = 0;

        try {

            value = homescreenrefresh.getLong("lastfavoriterefresh", 0);

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHomescreenRefresh", "get_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }

        return value;

    }


    /**
     * Same pattern as set_lasteditrefresh with its own key. Setting one key leaves the other two
     * unchanged.
     */
    public void set_lastfavoriterefresh(long value) {

        try {

            SharedPreferences.Editor editor = homescreenrefresh.edit();
            editor.putLong("lastfavoriterefresh", value);
            editor.apply();

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHomescreenRefresh", "set_lastfavoriterefresh", e.getMessage(), 0, false, 3);
        }

    }

    public long get_lastlikerefresh() {

        long value = 0;

        try {

            value = homescreenrefresh.getLong("lastlikerefresh", 0);

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHomescreenRefresh", "get_lastlikerefresh", e.getMessage(), 0, false, 3);
        }

        return value;

    }


    public void set_lastlikerefresh(long value) {

        try {

            SharedPreferences.Editor editor = homescreenrefresh.edit();
            editor.putLong("lastlikerefresh", value);
            editor.apply();

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHomescreenRefresh", "set_lastlikerefresh", e.getMessage(), 0, false, 3);
        }

    }

}
