/*
 * Persists one timestamp, the last time comments were edited, in its own shared-preferences file
 * under a single key. It is written as a decimal string and read back as a long. Readers compare
 * it with their own refresh times to decide whether cached comments must be reloaded.
 */
package com.garmera.creative.cls.comment;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsCommentRefresh {

    private final Context context;
    private ClsSharedPreferences sharedpreferences;

    public ClsCommentRefresh(Context context){
        this.context = context;

        try {
            this.sharedpreferences = new ClsSharedPreferences(this.context, context.getResources().getString(R.string.sharedpreferences_commentrefresh_file));
        }catch (Exception e){
            new ClsError().add_error(this.context,"ClsCommentRefresh","ClsCommentRefresh",e.getMessage(),0, false, 3);
        }
    }

    /**
     * Returns 0 when the key is absent, empty or not a number, or when the preferences could not
     * be opened, since each case either skips the parse or lands in the catch.
     */
    public long get_lasteditrefresh(){
        long result = 0L;

        try {
            String datetime_long = this.sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_commentrefresh_key));
            if(datetime_long != null && !datetime_long.isEmpty()) {
                result = Long.parseLong(datetime_long);
            }
        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsCommentRefresh","get_lasteditrefresh",e.getMessage(),0, false, 3);
        }

        return result;
    }

    public void set_lasteditrefresh(long datetime){
        try {
            this.sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_commentrefresh_key),String.valueOf(datetime));
        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsCommentRefresh","set_lasteditrefresh",e.getMessage(),0, false, 3);
        }
    }
}
