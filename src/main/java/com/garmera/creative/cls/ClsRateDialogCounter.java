/*
 * Persists three values in the private "RateDialogCounter" preferences: a first-open timestamp as
 * a long, an open count and a show-dialog flag. Each getter falls back to a default when the key
 * is absent or the read throws. Each setter writes with apply(), and errors are logged through
 * ClsError.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsRateDialogCounter {

    private SharedPreferences ratedialogcounter;
    private Context context;

    public ClsRateDialogCounter(Context mContext){

        // Context is assigned first so ClsError still receives it if getSharedPreferences throws.
        // The preferences field then stays null, so later calls fail into their own catch blocks
        // and return the defaults.
        try{
            context = mContext;
            ratedialogcounter = context.getSharedPreferences("RateDialogCounter", Context.MODE_PRIVATE);
        }catch (Exception ex){
            new ClsError().add_error(context, "ClsRateDialogCounter", "ClsRateDialogCounter", ex.getMessage(), 0, false, 3);
        }

    }

    public long get_firstdatetimeopen(){
        // Default is the current time and the getter does not store it. Until
        // set_firstdatetimeopen runs, each call returns its own call time, so any elapsed time
        // measured from it is about zero.
        long returnvalue = System.currentTimeMillis();
        try{
            returnvalue = ratedialogcounter.getLong("firstdatetimeopen", returnvalue);
        }catch (Exception ex){
            new ClsError().add_error(context, "ClsRateDialogCounter",  "get_firstdatetimeopen", ex.getMessage(), 0, false, 3);
        }

        return returnvalue;
    }

    public void set_firstdatetimeopen(long value){
        try{
            SharedPreferences.Editor editor = ratedialogcounter.edit();
            editor.putLong("firstdatetimeopen", value);
            editor.apply();
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsRateDialogCounter",  "set_firstdatetimeopen", ex.getMessage(), 0, false, 3);
        }
    }

    public int get_opencount(){
        int returnvalue = 0;
        try{
            // Absent key reads as 0; the count changes only through set_opencount.
            returnvalue = ratedialogcounter.getInt("opencount", 0);
        }catch (Exception ex){
            new ClsError().add_error(context, "ClsRateDialogCounter", "get_opencount", ex.getMessage(), 0, false, 3);
        }

        return returnvalue;
    }

    public void set_opencount(int value){
        try{
            SharedPreferences.Editor editor = ratedialogcounter.edit();
            editor.putInt("opencount", value);
            editor.apply();
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsRateDialogCounter", "set_opencount", ex.getMessage(), 0, false, 3);
        }
    }

    public boolean get_showdialog(){
        // An absent key reads as true, so the flag stays on until false is stored with
        // set_showdialog.
        boolean returnvalue = true;
        try{
            returnvalue = ratedialogcounter.getBoolean("showdialog", true);
        }catch (Exception ex){
            new ClsError().add_error(context, "ClsRateDialogCounter", "get_showdialog", ex.getMessage(), 0, false, 3);
        }

        return returnvalue;
    }

    public void set_showdialog(boolean value){
        try{
            SharedPreferences.Editor editor = ratedialogcounter.edit();
            editor.putBoolean("showdialog", value);
            editor.apply();
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsRateDialogCounter", "set_showdialog", ex.getMessage(), 0, false, 3);
        }
    }

}
