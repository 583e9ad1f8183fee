/*
 * Persists three long values (the last edit, favorite and like refreshes) in the private
 * "RingtonesRefresh" preferences. Each getter returns 0 for an absent key, and each setter stores
 * with apply(). The keys match those in ClsWallpaperRefresh, but they live in a different
 * preferences file, so the two classes never overwrite each other.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsRingtonesRefresh {

    private SharedPreferences ringtonesrefresh;
    private Context context;

    public ClsRingtonesRefresh(Context mContext){

        // Not wrapped in try, so a null context throws out of the constructor to the caller.
        context = mContext;
        ringtonesrefresh = context.getSharedPreferences("RingtonesRefresh", Context.MODE_PRIVATE);

    }

    //edit
    public long get_lasteditrefresh(){
        long return_value = 0;
        try{
            // 0 means nothing has been stored yet; it is also the result, after logging, when the
            // read throws.
            return_value = ringtonesrefresh.getLong("lasteditrefresh", 0);
        }catch (Exception ex){
            new ClsError().add_error(context, "ClsRingtonesRefresh", "get_lasteditrefresh", ex.getMessage(), 0, false, 3);
        }

        return return_value;
    }

    public void set_lasteditrefresh(long value){
        try{
            // apply() updates memory at once and saves to disk in the background, so a following
            // get sees the value even before the save finishes.
            SharedPreferences.Editor editor = ringtonesrefresh.edit();
            editor.putLong("lasteditrefresh", value);
            editor.apply();
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsRingtonesRefresh", "set_lasteditrefresh", ex.getMessage(), 0, false, 3);
        }
    }

    //favorite
    public long get_lastfavoriterefresh(){
        long return_value = 0;
        try{
            // Same default of 0 as the edit timestamp, under its own key.
            return_value = ringtonesrefresh.getLong("lastfavoriterefresh", 0);
        }catch (Exception ex){
            new ClsError().add_error(context, "ClsRingtonesRefresh", "get_lastfavoriterefresh", ex.getMessage(), 0, false, 3);
        }

        return return_value;
    }

    public void set_lastfavoriterefresh(long value){
        try{
            SharedPreferences.Editor editor = ringtonesrefresh.edit();
            editor.putLong("lastfavoriterefresh", value);
            editor.apply();
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsRingtonesRefresh", "set_lastfavoriterefresh", ex.getMessage(), 0, false, 3);
        }
    }

    //like
    public long get_lastlikerefresh(){
        long return_value = 0;
        try{
            // Independent of the other two timestamps, so refreshing one never changes the others.
            return_value = ringtonesrefresh.getLong("lastlikerefresh", 0);
        }catch (Exception ex){
            new ClsError().add_error(context, "ClsRingtonesRefresh", "get_lastlikerefresh", ex.getMessage(), 0, false, 3);
        }

        return return_value;
    }

    public void set_lastlikerefresh(long value){
        try{
            SharedPreferences.Editor editor = ringtonesrefresh.edit();
            editor.putLong("lastlikerefresh", value);
            editor.apply();
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsRingtonesRefresh", "set_lastlikerefresh", ex.getMessage(), 0, false, 3);
        }
    }
}
