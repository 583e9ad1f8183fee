/*
 * Persists three timestamps (last edit, last favorite and last like refresh) as decimal strings in
 * one shared-preferences file that is not tied to any mockup. Each getter reads its key and parses
 * it as a long, and each setter writes String.valueOf of the given value. Failures are logged
 * through ClsError rather than thrown.
 */
package com.garmera.creative.cls.mockup;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsMockupRefresh {

    private final Context context;

    /**
     * Single store named by a resource string. All three values live in it under separate keys.
     */
    private ClsSharedPreferences sharedpreferences;

    public ClsMockupRefresh(Context context) {

        this.context = context;

        try {
            sharedpreferences = new ClsSharedPreferences(this.context, context.getResources().getString(R.string.sharedpreferences_mockuprefresh_file));
        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupRefresh", "ClsMockupRefresh", err.getMessage(), 0, false, 3);
        }

    }

    /**
     * Returns 0 when the key is missing or empty. A non-numeric value makes Long.parseLong throw,
     * which is logged and also yields 0.
     */
    public long get_lasteditrefresh() {

        long lastlasteditrefresh = 0l;

        try {

            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_mockuprefreshlasteditrefresh_key));

            if (value != null && !value.isEmpty()) {
                lastlasteditrefresh = Long.parseLong(value);
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupRefresh", "get_lasteditrefresh", err.getMessage(), 0, false, 3);
        }

        return lastlasteditrefresh;
    }

    public void set_lasteditrefresh(long lastedit) {

        try {
            // Written as text, so 1500 is stored as "1500" and read back by get_lasteditrefresh.
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_mockuprefreshlasteditrefresh_key), String.valueOf(lastedit));
        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupRefresh", "set_lasteditrefresh", err.getMessage(), 0, false, 3);
        }

    }

    /**
     * Same read pattern as the last-edit getter: missing, empty or unparsable values give 0.
     */
    public long get_lastfavoriterefresh() {

        long lastfavoriterefresh = 0l;

        try {

            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_mockuprefreshlastfavoriterefresh_key));

            if (value != null && !value.isEmpty()) {
                lastfavoriterefresh = Long.parseLong(value);
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupRefresh", "get_lastfavoriterefresh", err.getMessage(), 0, false, 3);
        }

        return lastfavoriterefresh;
    }

    public void set_lastfavoriterefresh(long lastfavorite) {

        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_mockuprefreshlastfavoriterefresh_key), String.valueOf(lastfavorite));
        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupRefresh", "set_lastfavoriterefresh", err.getMessage(), 0, false, 3);
        }

    }

    /**
     * Like the other getters, falls back to 0 when nothing valid is stored.
     */
    public long get_lastlikerefresh() {

        long lastlike = 0l;

        try {

            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_mockuprefreshlastlikerefresh_key));

            if (value != null && !value.isEmpty()) {
                lastlike = Long.parseLong(value);
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupRefresh", "get_lastlikerefresh", err.getMessage(), 0, false, 3);
        }

        return lastlike;
    }

    /**
     * Any value replaces the stored one, with no comparison against the previous value.
     */
    public void set_lastlikerefresh(long lastlike) {

        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_mockuprefreshlastlikerefresh_key), String.valueOf(lastlike));
        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupRefresh", "set_lastlikerefresh", err.getMessage(), 0, false, 3);
        }

    }

}
