/*
 * Persists four wallpaper values in the private "WallpaperCounter" preferences: a kubix first-time
 * long, plus kubix, kubix-day and user counts. Exceptions are swallowed without logging, so any
 * failure returns the getter's default or drops the write. The ClsPremium purchase confirmations
 * zero all four.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsWallpaperCounter {

    private SharedPreferences wallpapercounter;

    public ClsWallpaperCounter(Context mContext){

        // If this throws, the field stays null, and every later call falls into its own empty
        // catch.
        try{
            wallpapercounter = mContext.getSharedPreferences("WallpaperCounter", Context.MODE_PRIVATE);
        }catch (Exception ex){

        }

    }

    public long get_kubixfirsttime(){
        // Default is the call time and is not stored. Once a purchase confirmation stores 0, the
        // key exists and this returns 0 instead of the current time.
        long returnvalue = System.currentTimeMillis();
        try{
            returnvalue = wallpapercounter.getLong("wallpaperkubixfirsttime", returnvalue);
        }catch (Exception ex){

        }

        return returnvalue;
    }

    public void set_kubixfirsttime(long value){
        try{
            SharedPreferences.Editor editor = wallpapercounter.edit();
            editor.putLong("wallpaperkubixfirsttime", value);
            editor.apply();
        }catch(Exception ex){

        }
    }

    public int get_kubixdaycount(){
        int returnvalue = 0;
        try{
            // Absent key reads as 0, the same value the purchase confirmations store.
            returnvalue = wallpapercounter.getInt("wallpaperkubixdaycount", 0);
        }catch (Exception ex){

        }

        return returnvalue;
    }

    public void set_kubixdaycount(int value){
        try{
            SharedPreferences.Editor editor = wallpapercounter.edit();
            editor.putInt("wallpaperkubixdaycount", value);
            editor.apply();
        }catch(Exception ex){

        }
    }

    public int get_kubixcount(){
        int returnvalue = 0;
        try{
            // Kept separately from the day count under its own key, so writing one never changes
            // the other.
            returnvalue = wallpapercounter.getInt("wallpaperkubixcount", 0);
        }catch (Exception ex){

        }

        return returnvalue;
    }

    public void set_kubixcount(int value){
        try{
            SharedPreferences.Editor editor = wallpapercounter.edit();
            editor.putInt("wallpaperkubixcount", value);
            editor.apply();
        }catch(Exception ex){

        }
    }

    public int get_usercount(){
        int returnvalue = 0;
        try{
            // Absent key reads as 0; a failed read also returns 0.
            returnvalue = wallpapercounter.getInt("wallpaperusercount", 0);
        }catch (Exception ex){

        }

        return returnvalue;
    }

    public void set_usercount(int value){
        try{
            SharedPreferences.Editor editor = wallpapercounter.edit();
            editor.putInt("wallpaperusercount", value);
            editor.apply();
        }catch(Exception ex){

        }
    }

}
