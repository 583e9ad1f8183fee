/*
 * Keeps three purchase flags (silver, silver one year, silver one month) and a failure counter for
 * each in the private "premium" preferences file. get_silver combines the flags into one answer,
 * which is true if any flag is true. Confirming a purchase sets its flag and zeroes usage counters
 * held by the home, ringtones, wallpaper, homescreen and post counter classes. Cancelling while a
 * flag is still set only counts a failure, and the third counted failure clears that flag. When a
 * flag write leaves get_silver false, the statusbar setting is set to true and the four layout
 * settings to 0.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsPremium {

    /**
     * Shared by every getter and setter. Writes use apply(), which updates this in-memory copy at
     * once, so a read right after a write, such as get_silver inside set_silver, sees the new
     * value.
     */
    private SharedPreferences premium;
    /**
     * Kept for ClsError logging and for building the ClsSettings and counter objects on demand.
     */
    private Context context;

    public ClsPremium(Context mContext){

        // Not wrapped in try, so a null context throws out of the constructor; every other method
        // logs through ClsError and swallows its exceptions.
        premium = mContext.getSharedPreferences("premium", Context.MODE_PRIVATE);
        context = mContext;

    }

    //silver
    public boolean get_silver(){
        // Start value true is what the method returns if the first read throws.
        boolean return_value = true;
        try {
            // An absent silver key reads as true, so with no stored flag the user counts as
            // silver. Only an explicit false falls through to the one-year flag and then the
            // one-month flag.
            return_value = premium.getBoolean("silver", true);
            if(return_value == false){
                return_value = get_silveroneyear();
                if(return_value == false){
                    return_value = get_silveronemonth();
                }
            }
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsPremium", "get_silver", ex.getMessage(), 0, false, 3);
        }
        return return_value;
    }

    /**
     * Private: reached through the confirm and cancel methods, or when the failure count reaches
     * 3.
     */
    private void set_silver(boolean value){
        try {
            SharedPreferences.Editor editor = premium.edit();
            editor.putBoolean("silver", value);
            editor.apply();

            // Checks the combined state, not this flag alone, so clearing silver while one year or
            // one month is still set leaves the settings untouched.
            if(get_silver() == false){
                // All entitlement is gone: set statusbar to true and every layout choice to 0.
                ClsSettings clssettings = new ClsSettings(context);
                clssettings.set_statusbar(true);
                clssettings.set_wallpaperlayout(0);
                clssettings.set_ringtoneslayout(0);
                clssettings.set_homescreenlayout(0);
                clssettings.set_communitylayout(0);
            }
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsPremium", "set_silver", ex.getMessage(), 0, false, 3);
        }
    }

    private int get_silverfailedcount(){
        int returnvalue = 0;
        try{
            returnvalue = premium.getInt("silverfailedcount", 0);
        }catch (Exception ex){
            new ClsError().add_error(context, "ClsPremium", "get_silverfailedcount", ex.getMessage(), 0, false, 3);
        }

        return returnvalue;
    }

    private void set_silverfailedcount(int value){
        try{
            // The third failure clears the flag first and then stores 0 so counting restarts. For
            // example, stored 2, called with 3: silver is written false and the count becomes 0.
            if(value >= 3){
                set_silver(false);
                value = 0;
            }
            SharedPreferences.Editor editor = premium.edit();
            editor.putInt("silverfailedcount", value);
            editor.apply();
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsPremium", "set_silverfailedcount", ex.getMessage(), 0, false, 3);
        }
    }

    /**
     * Flag is written before the counters are zeroed. If a counter step throws, the later resets
     * are skipped but the flag stays set.
     */
    public void confirm_silverpurchase() {
        try {
            set_silver(true);

            ClsHomeCounter clshomecounter = new ClsHomeCounter(context);
            clshomecounter.set_opencount(0);

            ClsRingtonesCounter clsringtonescounter =  new ClsRingtonesCounter(context);
            clsringtonescounter.set_downloadsetcount(0);

            ClsWallpaperCounter clswallpapercounter = new ClsWallpaperCounter(context);
            clswallpapercounter.set_kubixcount(0);
            clswallpapercounter.set_kubixdaycount(0);
            clswallpapercounter.set_kubixfirsttime(0);
            clswallpapercounter.set_usercount(0);

            ClsHomescreenCounter clshomescreencounter = new ClsHomescreenCounter(context);
            clshomescreencounter.set_openurlcount(0);

            ClsPostCounter clspostcounter = new ClsPostCounter(context);
            clspostcounter.set_downloadcount(0);
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsPremium", "confirm_silverpurchase", ex.getMessage(), 0, false, 3);
        }
    }

    /**
     * get_silver is the combined check, so a user who is active only through the one-year or
     * one-month flag still adds to the silver failure count here.
     */
    public void cancel_silverpurchase(){
        try {
            if (get_silver() == true) {
                // Trace: the stored count goes 0, 1, 2; the third call passes 3, which clears
                // silver and stores 0.
                set_silverfailedcount(get_silverfailedcount() + 1);
            } else {
                // Already not entitled: writing false again reruns the settings reset inside
                // set_silver.
                set_silver(false);
            }
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsPremium", "cancel_silverpurchase", ex.getMessage(), 0, false, 3);
        }
    }

    //silver one year
    private boolean get_silveroneyear(){
        boolean returnvalue = false;
        try{
            // Defaults to false, unlike silver, so an absent key never grants entitlement through
            // this flag.
            returnvalue = premium.getBoolean("silveroneyear", false);
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsPremium", "get_silveroneyear", ex.getMessage(), 0, false, 3);
        }

        return returnvalue;
    }

    private void set_silveroneyear(boolean value){
        try{
            SharedPreferences.Editor editor = premium.edit();
            editor.putBoolean("silveroneyear", value);
            editor.apply();

            // As in set_silver, the reset runs only when no flag is left set, silver included.
            if(get_silver() == false){
                ClsSettings clssettings = new ClsSettings(context);
                clssettings.set_statusbar(true);
                clssettings.set_wallpaperlayout(0);
                clssettings.set_ringtoneslayout(0);
                clssettings.set_homescreenlayout(0);
                clssettings.set_communitylayout(0);
            }

        }catch(Exception ex){
            new ClsError().add_error(context, "ClsPremium", "set_silveroneyear", ex.getMessage(), 0, false, 3);
        }
    }

    private int get_silveroneyearfailedcount(){
        int returnvalue = 0;
        try{
            returnvalue = premium.getInt("silveroneyearfailedcount", 0);
        }catch (Exception ex){
            new ClsError().add_error(context, "ClsPremium", "get_silveroneyearfailedcount", ex.getMessage(), 0, false, 3);
        }

        return returnvalue;
    }

    private void set_silveroneyearfailedcount(int value){
        try{
            // Same three-failure rule as the silver count, kept under its own key.
            if(value >= 3){
                set_silveroneyear(false);
                value = 0;
            }
            SharedPreferences.Editor editor = premium.edit();
            editor.putInt("silveroneyearfailedcount", value);
            editor.apply();
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsPremium", "set_silveroneyearfailedcount", ex.getMessage(), 0, false, 3);
        }
    }

    /**
     * Same counter resets as confirm_silverpurchase; only the flag that is written differs.
     */
    public void confirm_silveroneyearpurchase() {
        try {
            set_silveroneyear(true);

            ClsHomeCounter clshomecounter = new ClsHomeCounter(context);
            clshomecounter.set_opencount(0);

            ClsRingtonesCounter clsringtonescounter =  new ClsRingtonesCounter(context);
            clsringtonescounter.set_downloadsetcount(0);

            ClsWallpaperCounter clswallpapercounter = new ClsWallpaperCounter(context);
            clswallpapercounter.set_kubixcount(0);
            clswallpapercounter.set_kubixdaycount(0);
            clswallpapercounter.set_kubixfirsttime(0);
            clswallpapercounter.set_usercount(0);

            ClsHomescreenCounter clshomescreencounter = new ClsHomescreenCounter(context);
            clshomescreencounter.set_openurlcount(0);

            ClsPostCounter clspostcounter = new ClsPostCounter(context);
            clspostcounter.set_downloadcount(0);
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsPremium", "confirm_silveroneyearpurchase", ex.getMessage(), 0, false, 3);
        }
    }

    public void cancel_silveroneyearpurchase(){
        try {
            // Checks only the one-year flag, not the combined state from get_silver.
            if (get_silveroneyear() == true) {
                set_silveroneyearfailedcount(get_silveroneyearfailedcount() + 1);
            } else {
                // Flag already false: writing it again lets set_silveroneyear apply the settings
                // reset if get_silver is also false.
                set_silveroneyear(false);
            }
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsPremium", "cancel_silveroneyearpurchase", ex.getMessage(), 0, false, 3);
        }
    }

    //silver one month
    private boolean get_silveronemonth(){
        boolean returnvalue = false;
        try{
            // Absent key reads as false; this is the last flag get_silver consults.
            returnvalue = premium.getBoolean("silveronemonth", false);
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsPremium", "get_silveronemonth", ex.getMessage(), 0, false, 3);
        }

        return returnvalue;
    }

    private void set_silveronemonth(boolean value){
        try{
            SharedPreferences.Editor editor = premium.edit();
            editor.putBoolean("silveronemonth", value);
            editor.apply();

            if(get_silver() == false){
                ClsSettings clssettings = new ClsSettings(context);
                clssettings.set_statusbar(true);
                clssettings.set_wallpaperlayout(0);
                clssettings.set_ringtoneslayout(0);
                clssettings.set_homescreenlayout(0);
                clssettings.set_communitylayout(0);
            }
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsPremium", "set_silveronemonth", ex.getMessage(), 0, false, 3);
        }
    }

    private int get_silveronemonthfailedcount(){
        int returnvalue = 0;
        try{
            returnvalue = premium.getInt("silveronemonthfailedcount", 0);
        }catch (Exception ex){
            new ClsError().add_error(context, "ClsPremium", "get_silveronemonthfailedcount", ex.getMessage(), 0, false, 3);
        }

        return returnvalue;
    }

    private void set_silveronemonthfailedcount(int value){
        try{
            // Three counted failures clear the one-month flag and restart the count at 0.
            if(value >= 3){
                set_silveronemonth(false);
                value = 0;
            }
            SharedPreferences.Editor editor = premium.edit();
            editor.putInt("silveronemonthfailedcount", value);
            editor.apply();
        }catch(Exception ex){
            new ClsError().add_error(context, "ClsPremium", "set_silveronemonthfailedcount", ex.getMessage(), 0, false, 3);
        }
    }

    public void confirm_silveronemonthpurchase() {
        try {
            // Same resets as the other two confirm methods, keyed to the one-month flag.
            set_silveronemonth(true);

            ClsHomeCounter clshomecounter = new ClsHomeCounter(context);
            clshomecounter.set_opencount(0);

            ClsRingtonesCounter clsringtonescounter =  new ClsRingtonesCounter(context);
            clsringtonescounter.set_downloadsetcount(0);

            ClsWallpaperCounter clswallpapercounter = new ClsWallpaperCounter(context);
            clswallpapercounter.set_kubixcount(0);
            clswallpapercounter.set_kubixdaycount(0);
            clswallpapercounter.set_kubixfirsttime(0);
            clswallpapercounter.set_usercount(0);

            ClsHomescreenCounter clshomescreencounter = new ClsHomescreenCounter(context);
            clshomescreencounter.set_openurlcount(0);

            ClsPostCounter clspostcounter = new ClsPostCounter(context);
            clspostcounter.set_downloadcount(0);
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsPremium", "confirm_silveronemonthpurchase", ex.getMessage(), 0, false, 3);
        }
    }

    public void cancel_silveronemonthpurchase(){
        try {
            // Only the one-month flag decides between counting a failure and rewriting false.
            if (get_silveronemonth() == true) {
                set_silveronemonthfailedcount(get_silveronemonthfailedcount() + 1);
            } else {
                set_silveronemonth(false);
            }
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsPremium", "cancel_silveronemonthpurchase", ex.getMessage(), 0, false, 3);
        }
    }

}
