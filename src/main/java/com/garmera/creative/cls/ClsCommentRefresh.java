/*
 * Stores one long value, lasteditrefresh, in a private shared-preferences store named
 * CommentRefresh. Reads return 0 when the value is unset or the read fails; failures are passed to
 * ClsError.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsCommentRefresh {

    private SharedPreferences commentrefresh;
    private Context context;

    public ClsCommentRefresh(Context context) {
        this.context = context;
        // Unlike the accessors, this call is not wrapped in a try block, so a null context throws
        // from the constructor.
        commentrefresh = context.getSharedPreferences("CommentRefresh", 0);
    }

    public long get_lasteditrefresh() {
        long longlasteditrefresh = 0;
        try {
            longlasteditrefresh = commentrefresh.getLong("lasteditrefresh", 0);
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsCommentRefresh", "get_lasteditrefresh", ex.getMessage(), 0, false, 3);
        }
        return longlasteditrefresh;
    }

    public void set_lasteditrefresh(long value) {
        try {
            SharedPreferences.Editor editore = commentrefresh.edit();
            editore.putLong("lasteditrefresh", value);
            // apply writes to disk asynchronously, but a get made right after still returns the
            // new value from memory.
            editore.apply();
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsCommentRefresh", "set_lasteditrefresh", ex.getMessage(), 0, false, 3);
        }
    }

}
