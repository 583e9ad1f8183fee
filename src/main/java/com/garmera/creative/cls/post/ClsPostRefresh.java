/*
 * Stores three long values, for edit, favorite and like refreshes, in a dedicated
 * shared-preferences file, each under its own resource-named key. Each getter reads the string,
 * parses it with Long.parseLong and returns 0 when the key is missing, empty or unparsable; each
 * setter writes String.valueOf of the value. Errors in any method are logged through ClsError
 * rather than thrown to the caller.
 */
package com.garmera.creative.cls.post;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsPostRefresh {

    private final Context context;
    /**
     * Null when construction failed; each later call then fails inside its try block, getters
     * return 0 and setters write nothing.
     */
    private ClsSharedPreferences sharedpreferences;

    public ClsPostRefresh(Context context) {

        this.context = context;

        try {

            sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_postrefresh_file));

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostRefresh","ClsPostRefresh", e.getMessage(), 0,false,3);

        }

    }

    /**
     * A 0 result is the same whether the stored value is 0, missing or unreadable.
     */
    public long get_lasteditrefresh() {

        long lasteditrefresh = 0L;

        try {

            String lasteditrefresh_value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_postrefreshlasteditrefresh_key));

            if (lasteditrefresh_value != null && !lasteditrefresh_value.isEmpty()) {

                lasteditrefresh = Long.parseLong(lasteditrefresh_value);

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostRefresh","get_lasteditrefresh", e.getMessage(), 0,false,3);

        }

        return lasteditrefresh;

    }

    public void set_lasteditrefresh(long value) {

        try {

            // Saving writes the decimal text, e.g. 1500 becomes "1500", which get_lasteditrefresh
            // parses back.
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_postrefreshlasteditrefresh_key), String.valueOf(value));

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostRefresh","set_lasteditrefresh", e.getMessage(), 0,false,3);

        }

    }

    /**
     * Same read-and-default pattern as get_lasteditrefresh, on the favorite key.
     */
    public long get_lastfavoriterefresh() {

        long lastfavoriterefresh = 0L;

        try {

            String lastfavoriterefresh_value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_postrefreshlastfavoriterefresh_key));

            if (lastfavoriterefresh_value != null && !lastfavoriterefresh_value.isEmpty()) {

                lastfavoriterefresh = Long.parseLong(lastfavoriterefresh_value);

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostRefresh","get_lastfavoriterefresh", e.getMessage(), 0,false,3);

        }

        return lastfavoriterefresh;

    }

    public void set_lastfavoriterefresh(long value) {

        try {

            // Overwrites any earlier favorite value; only the last write is kept.
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_postrefreshlastfavoriterefresh_key), String.valueOf(value));

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostRefresh","set_lastfavoriterefresh", e.getMessage(), 0,false,3);

        }

    }

    /**
     * Same pattern on the like key; 0 when nothing has been saved.
     */
    public long get_lastlikerefresh() {

        long lastlikerefresh = 0L;

        try {

            String lastlikerefresh_value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_postrefreshlastlikerefresh_key));

            if (lastlikerefresh_value != null && !lastlikerefresh_value.isEmpty()) {

                lastlikerefresh = Long.parseLong(lastlikerefresh_value);

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostRefresh","get_lastlikerefresh", e.getMessage(), 0,false,3);

        }

        return lastlikerefresh;

    }

    public void set_lastlikerefresh(long value) {

        try {

            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_postrefreshlastlikerefresh_key), String.valueOf(value));

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsPostRefresh","set_lastlikerefresh", e.getMessage(), 0,false,3);

        }

    }

}
