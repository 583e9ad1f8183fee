/*
 * Tracks which premium tier the user holds. It keeps three flags (lifetime silver, one-year,
 * one-month) in a separate shared-preferences file, and each flag has its own failure count and
 * last-failure time. The confirm methods set a flag and clear the usage counters and ad tracing.
 * The cancel methods add a failure at most once per premium_refresh interval and clear the flag
 * once the count reaches premium_failedcount. Whenever no flag remains set, the layout settings go
 * back to 0. Every method catches its own exceptions, logs them through ClsError and returns a
 * default value instead of throwing.
 */
package com.garmera.creative.cls.premium;

import android.app.Activity;
import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSharedPreferences;

import ads.TraceAdsManager;
import app.core.IntentCounter;
import app.homescreen.HomescreenCounter;
import app.item.WallpaperCounter;
import app.post.PostCounter;
import ringtones.RingtoneCounter;

public class ClsPremium {

    /**
     * Tier codes returned by get_premiumtype; PREMIUM_FREE is the result when no flag is set or
     * when reading fails.
     */
    public static final int PREMIUM_FREE = 0;
    public static final int PREMIUM_SILVER = 1;
    public static final int PREMIUM_SILVERONEYEAR = 2;
    public static final int PREMIUM_SILVERONEMONTH = 3;
    private final Context context;
    /**
     * Not final because it is assigned inside a try. If construction fails it stays null, so each
     * later read or write throws NullPointerException. Each method's own catch logs that, so
     * getters return false or 0 and setters do nothing.
     */
    private ClsSharedPreferences sharedpreferences;

    /**
     * The context is kept for every resource lookup and ClsError log; keys are read from resources
     * on each call rather than cached.
     */
    public ClsPremium(Context context)  {
        this.context = context;
        try {
            // The file name comes from a string resource, so every premium key below lives in that
            // one separate preferences file.
            this.sharedpreferences = new ClsSharedPreferences(this.context,this.context.getResources().getString(R.string.sharedpreferences_premium_file));
        } catch (Exception e) {
            new ClsError().add_error(context,"ClsPremium", "ClsPremium", e.getMessage(), 0,false, 3);
        }
    }

    public int get_premiumtype() {

        // Checks run from one-month to one-year to lifetime silver, and the found flag stops at
        // the first hit; e.g. with the one-year and lifetime flags both stored, the result is
        // PREMIUM_SILVERONEYEAR (2).
        int output = PREMIUM_FREE;

        try {

            boolean found = false;

            if (this.get_silveronemonth()) {output = PREMIUM_SILVERONEMONTH; found = true;}

            if (!found) {
                if (this.get_silveroneyear()) {output = PREMIUM_SILVERONEYEAR; found = true;}
            }

            if (!found) {
                // get_silver is reached only when neither term flag is set, so its term fallbacks
                // cannot change the result here, though it still resets layouts when nothing is
                // set.
                if (this.get_silver()) {output = PREMIUM_SILVER; found = true;}
            }

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "get_premiumtype", e.getMessage(), 0,false, 3);
        }

        return output;

    }

    /**
     * Reports whether any silver tier is active, not only the lifetime flag, by falling back to
     * the one-year and one-month flags. When all three are off it resets the layout settings as a
     * side effect, so even a plain read reverts layouts for free users.
     */
    public boolean get_silver(){

        boolean silver = false;

        try {

            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilver_key));

            // A missing or empty value means not silver; a non-numeric value makes parseInt throw,
            // which is logged and leaves the result false.
            if (value != null && !value.isEmpty()) {
                // Stored values are integer resource codes held as strings, compared against
                // booleantype_true rather than parsed as a boolean.
                if (Integer.parseInt(value)==this.context.getResources().getInteger(R.integer.booleantype_true)) {silver = true;}
            }

            if (!silver) { silver = this.get_silveroneyear(); }

            if (!silver) { silver = this.get_silveronemonth(); }

            if (!silver) { this.reset_settings(); }

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "get_silver", e.getMessage(), 0,false, 3);
        }

        return silver;

    }

    /**
     * Writes the lifetime flag as the string form of either booleantype_true or booleantype_false.
     */
    private void set_silver(boolean silver) {

        try {

            int silver_int;
            if (silver) {silver_int = this.context.getResources().getInteger(R.integer.booleantype_true);}
            else {silver_int = this.context.getResources().getInteger(R.integer.booleantype_false);}
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilver_key),String.valueOf(silver_int));

            // Clearing this flag only resets layouts if neither term flag is still set, because
            // get_silver checks all three.
            if (!get_silver()) { this.reset_settings(); }

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "set_silver", e.getMessage(), 0,false, 3);
        }

    }

    /**
     * A missing or empty stored value gives 0; a non-numeric one is logged and also gives 0.
     */
    private int get_silverfailedcount() {

        int failedcount = 0;

        try {

            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilverfailedcount_key));

            if (value != null && !value.isEmpty()) {failedcount = Integer.parseInt(value);}

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "get_silverfailedcount", e.getMessage(), 0,false, 3);
        }

        return failedcount;

    }

    /**
     * Stores the lifetime failure count, but once the count reaches premium_failedcount it clears
     * the silver flag and stores 0 instead, so counting starts over. For example, if
     * premium_failedcount were 3, counts 1 and 2 are stored as they are, while count 3 clears the
     * flag and writes 0.
     */
    private void set_silverfailedcount(int failedcount) {

        try {

            if (failedcount >= this.context.getResources().getInteger(R.integer.premium_failedcount)) {
                failedcount = 0;
                this.set_silver(false);
            }

            String value = String.valueOf(failedcount);
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilverfailedcount_key), value);

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "set_silverfailedcount", e.getMessage(), 0,false, 3);
        }

    }

    /**
     * Milliseconds since the epoch of the last counted lifetime failure, or 0 when none was
     * stored.
     */
    private long get_silverfaileddatetime() {

        long faileddatetime = 0;

        try {

            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilverfaileddatetime_key));

            // A non-numeric value is logged and 0 is returned, which lets the next failure count
            // at once.
            if (value != null && !value.isEmpty()) {faileddatetime = Long.parseLong(value);}

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "get_silverfaileddatetime", e.getMessage(), 0,false, 3);
        }

        return faileddatetime;

    }

    private void set_silverfaileddatetime(long faileddatetime) {

        try {

            String value = String.valueOf(faileddatetime);
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilverfaileddatetime_key), value);

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "set_silverfaileddatetime", e.getMessage(), 0,false, 3);
        }

    }

    /**
     * Sets the lifetime flag first, then clears the counters and ad tracing through the given
     * activity.
     */
    public void confirm_silverpurchase(Activity activity) {

        try {

            set_silver(true);

            reset_counter(activity);

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "confirm_silverpurchase", e.getMessage(), 0,false, 3);
        }

    }

    public void cancel_silverpurchase(){

        try {

            // nothing to do if not silver
            if (!this.get_silver()) {
                return;
            }

            // Failures are counted at most once per premium_refresh milliseconds. With no stored
            // time last_datetime is 0, so the difference is the whole epoch time and the first
            // failure counts. If premium_refresh were 86400000, a second failure an hour later
            // would be ignored, while one a day and a second later would count.
            long datetime_now = System.currentTimeMillis();
            long last_datetime = this.get_silverfaileddatetime();
            if (datetime_now - last_datetime > this.context.getResources().getInteger(R.integer.premium_refresh)) {

                int failedcount = this.get_silverfailedcount();
                failedcount = failedcount + 1;
                // Runs before the timestamp write; if the new count reaches the limit, the flag is
                // cleared and the count zeroed, and the timestamp is still updated below.
                set_silverfailedcount(failedcount);

                set_silverfaileddatetime(datetime_now);

            }

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "cancel_silverpurchase", e.getMessage(), 0,false, 3);
        }

    }

    /**
     * Reads only the one-year flag, without the fallbacks or the layout reset of get_silver; the
     * one-year cancel uses it to skip work when this tier is not held.
     */
    private boolean get_silveroneyear(){

        boolean silveroneyear = false;

        try {

            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveroneyear_key));

            if (value != null && !value.isEmpty()) {
                if (Integer.parseInt(value)==this.context.getResources().getInteger(R.integer.booleantype_true)) {silveroneyear = true;}
            }

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "get_silveroneyear", e.getMessage(), 0,false, 3);
        }

        return silveroneyear;

    }

    private void set_silveroneyear(boolean silveroneyear) {

        try {

            int silveroneyear_int;
            if (silveroneyear) {silveroneyear_int = this.context.getResources().getInteger(R.integer.booleantype_true);}
            else {silveroneyear_int = this.context.getResources().getInteger(R.integer.booleantype_false);}

            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveroneyear_key),String.valueOf(silveroneyear_int));

            // As in set_silver, layouts are reset only when all three flags are off after this
            // write.
            if (!get_silver()) { this.reset_settings(); }

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "set_silveroneyear", e.getMessage(), 0,false, 3);
        }

    }

    private int get_silveroneyearfailedcount() {

        int failedcount = 0;

        try {

            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveroneyearfailedcount_key));

            if (value != null && !value.isEmpty()) {failedcount = Integer.parseInt(value);}

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "get_silveroneyearfailedcount", e.getMessage(), 0,false, 3);
        }

        return failedcount;

    }

    /**
     * Same threshold rule as the lifetime count, but reaching it clears only the one-year flag;
     * the lifetime and one-month flags are left as they are.
     */
    private void set_silveroneyearfailedcount(int failedcount) {

        try {

            if (failedcount >= this.context.getResources().getInteger(R.integer.premium_failedcount)) {
                failedcount = 0;
                this.set_silveroneyear(false);
            }

            String value = String.valueOf(failedcount);
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveroneyearfailedcount_key), value);

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "set_silveroneyearfailedcount", e.getMessage(), 0,false, 3);
        }

    }

    private long get_silveroneyearfaileddatetime() {

        long faileddatetime = 0;

        try {

            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveroneyearfaileddatetime_key));

            if (value != null && !value.isEmpty()) {faileddatetime = Long.parseLong(value);}

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "get_silveroneyearfaileddatetime", e.getMessage(), 0,false, 3);
        }

        return faileddatetime;

    }

    private void set_silveroneyearfaileddatetime(long faileddatetime) {

        try {

            String value = String.valueOf(faileddatetime);
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveroneyearfaileddatetime_key), value);

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "set_silveroneyearfaileddatetime", e.getMessage(), 0,false, 3);
        }

    }

    /**
     * Mirrors the lifetime confirm but sets only the one-year flag before clearing the counters.
     */
    public void confirm_silveroneyearpurchase(Activity activity) {

        try {

            set_silveroneyear(true);

            reset_counter(activity);

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "confirm_silveroneyearpurchase", e.getMessage(), 0,false, 3);
        }

    }

    public void cancel_silveroneyearpurchase(){

        try {

            // nothing to do if not silver one year
            if (!this.get_silveroneyear()) {
                return;
            }

            long datetime_now = System.currentTimeMillis();
            long last_datetime = this.get_silveroneyearfaileddatetime();
            // Each tier keeps its own timestamp, so a counted one-year failure does not delay
            // counting a one-month or lifetime failure.
            if (datetime_now - last_datetime > this.context.getResources().getInteger(R.integer.premium_refresh)) {

                int failedcount = this.get_silveroneyearfailedcount();
                failedcount = failedcount + 1;
                set_silveroneyearfailedcount(failedcount);

                set_silveroneyearfaileddatetime(datetime_now);

            }

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "cancel_silveroneyearpurchase", e.getMessage(), 0,false, 3);
        }

    }

    /**
     * get_premiumtype checks this flag first, so it decides the tier whenever it is set, whatever
     * the other two flags hold.
     */
    private boolean get_silveronemonth(){

        boolean silveronemonth = false;

        try {

            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveronemonth_key));

            if (value != null && !value.isEmpty()) {
                if (Integer.parseInt(value)==this.context.getResources().getInteger(R.integer.booleantype_true)) {silveronemonth = true;}
            }

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "get_silveronemonth", e.getMessage(), 0,false, 3);
        }

        return silveronemonth;

    }

    private void set_silveronemonth(boolean silveronemonth) {

        try {

            int silveronemonth_int;
            if (silveronemonth) {silveronemonth_int = this.context.getResources().getInteger(R.integer.booleantype_true);}
            else {silveronemonth_int = this.context.getResources().getInteger(R.integer.booleantype_false);}

            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveronemonth_key),String.valueOf(silveronemonth_int));

            if (!get_silver()) { this.reset_settings(); }

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "set_silveronemonth", e.getMessage(), 0,false, 3);
        }

    }

    private int get_silveronemonthfailedcount() {

        int failedcount = 0;

        try {

            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveronemonthfailedcount_key));

            if (value != null && !value.isEmpty()) {failedcount = Integer.parseInt(value);}

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "get_silveronemonthfailedcount", e.getMessage(), 0,false, 3);
        }

        return failedcount;

    }

    /**
     * Reaching premium_failedcount clears only the one-month flag and puts its count back to 0.
     */
    private void set_silveronemonthfailedcount(int failedcount) {

        try {

            if (failedcount >= this.context.getResources().getInteger(R.integer.premium_failedcount)) {
                failedcount = 0;
                this.set_silveronemonth(false);
            }

            String value = String.valueOf(failedcount);
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveronemonthfailedcount_key), value);

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "set_silveronemonthfailedcount", e.getMessage(), 0,false, 3);
        }

    }

    private long get_silveronemonthfaileddatetime() {

        long faileddatetime = 0;

        try {

            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveronemonthfaileddatetime_key));

            if (value != null && !value.isEmpty()) {faileddatetime = Long.parseLong(value);}

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "get_silveronemonthfaileddatetime", e.getMessage(), 0,false, 3);
        }

        return faileddatetime;

    }

    private void set_silveronemonthfaileddatetime(long faileddatetime) {

        try {

            String value = String.valueOf(faileddatetime);
            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_premiumsilveronemonthfaileddatetime_key), value);

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "set_silveronemonthfaileddatetime", e.getMessage(), 0,false, 3);
        }

    }

    /**
     * Mirrors the other confirm methods for the one-month flag, then clears the same counters.
     */
    public void confirm_silveronemonthpurchase(Activity activity) {

        try {

            set_silveronemonth(true);

            reset_counter(activity);

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "confirm_silveronemonthpurchase", e.getMessage(), 0,false, 3);
        }

    }

    public void cancel_silveronemonthpurchase(){

        try {

            // nothing to do if not silver one month
            if (!this.get_silveronemonth()) {
                return;
            }

            long datetime_now = System.currentTimeMillis();
            long last_datetime = this.get_silveronemonthfaileddatetime();
            // Same once-per-interval window as the other tiers, measured from the one-month
            // timestamp.
            if (datetime_now - last_datetime > this.context.getResources().getInteger(R.integer.premium_refresh)) {

                int failedcount = this.get_silveronemonthfailedcount();
                failedcount = failedcount + 1;
                set_silveronemonthfailedcount(failedcount);

                set_silveronemonthfaileddatetime(datetime_now);

            }

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "cancel_silveronemonthpurchase", e.getMessage(), 0,false, 3);
        }

    }

    /**
     * Clears ad tracing and the usage counters so they start again from zero after a purchase.
     * TraceAdsManager is the only one built from the activity; the others use the stored context.
     */
    private void reset_counter(Activity activity) {

        try {

            // All resets share one try, so an exception from any of them skips the resets after
            // it.
            new TraceAdsManager(activity).reset();

            new IntentCounter(this.context).reset();

            new WallpaperCounter(this.context).reset();
            new RingtoneCounter(this.context).resetDownloadCount();
            new HomescreenCounter(this.context).reset();
            new PostCounter(this.context).resetDownloadCount();

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "reset_counter", e.getMessage(), 0,false, 3);
        }

    }

    /**
     * Puts the wallpaper, ringtone, homescreen and mockup layouts back to 0. It runs whenever
     * get_silver finds no flag set, including from plain reads and from every flag setter.
     */
    private void reset_settings() {

        try {

            ClsSettings settings = new ClsSettings(this.context);
            settings.set_wallpaperlayout(0);
            settings.set_ringtoneslayout(0);
            settings.set_homescreenlayout(0);
            settings.set_mockuplayout(0);

        } catch (Exception e) {
            new ClsError().add_error(this.context,"ClsPremium", "reset_settings", e.getMessage(), 0,false, 3);
        }

    }

}
