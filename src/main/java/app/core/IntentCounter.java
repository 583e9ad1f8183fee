/*
 * Counts how many times something has been opened and stores the count as a decimal string under
 * one key in a TimestampedPreferences store. The file and key names come from string resources.
 * addOpenCount reads the stored value and writes it back plus one, and reset writes zero.
 * isShowLimitReached compares the count against the integer resource intentcounter_showlimit, and
 * shouldShow compares it against intentcounter_opencount. Every method catches its own exceptions,
 * logs them through ErrorLogger and falls back to zero or false, so a failed read counts as never
 * opened.
 */
package app.core;

import android.content.Context;

import com.garmera.creative.R;

public class IntentCounter {

    private final Context context;
    /**
     * prefs stays null if the constructor fails; later reads and writes then throw, the exception
     * is caught, and they yield 0 or do nothing.
     */
    private TimestampedPreferences prefs;

    public IntentCounter(Context c) {
        this.context = c;

        try {
            String sharedpreferences = c.getResources().getString(R.string.sharedpreferences_intentcounter_file);
            this.prefs = new TimestampedPreferences(c, sharedpreferences);
        } catch (Exception e) {
            new ErrorLogger().log_error(c, "ClsIntentCounter", "ClsIntentCounter", e.getMessage(), 0, false, 3);
        }
    }

    private int getOpenCount() {
        try {
            String pref = this.context.getResources().getString(R.string.sharedpreferences_intentcounter_key);
            String results = this.prefs.getString(pref);
            // A missing or empty value counts as 0; a non-numeric value makes parseInt throw, and
            // the catch also returns 0.
            return (results != null && !results.isEmpty()) ? Integer.parseInt(results) : 0;
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsIntentCounter", "get_opencount", e.getMessage(), 0, false, 3);
            return 0;
        }
    }

    private void setOpenCount(int count) {
        try {
            String pref = this.context.getResources().getString(R.string.sharedpreferences_intentcounter_key);
            this.prefs.putString(pref, String.valueOf(count));
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsIntentCounter", "set_opencount", e.getMessage(), 0, false, 3);
        }
    }

    public void addOpenCount() {
        try {
            // Example: a stored "4" becomes "5"; with nothing stored, the first call writes "1".
            setOpenCount(getOpenCount() + 1);
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsIntentCounter", "add_opencount", e.getMessage(), 0, false, 3);
        }
    }

    public boolean isShowLimitReached() {
        try {
            int openCount = getOpenCount();
            int showLimit = this.context.getResources().getInteger(R.integer.intentcounter_showlimit);
            // The comparison is inclusive, so with a limit of 3 the check turns true on the third
            // counted open and stays true until reset.
            return openCount >= showLimit;
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsIntentCounter", "exceeded_showlimit", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    public void reset() {
        try {
            setOpenCount(0);
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsIntentCounter", "reset", e.getMessage(), 0, false, 3);
        }
    }

    public boolean shouldShow() {
        try {
            int openCount = getOpenCount();
            int showCount = this.context.getResources().getInteger(R.integer.intentcounter_opencount);
            // Uses the same inclusive test as isShowLimitReached but a different resource
            // threshold, so the two checks can become true at different counts.
            return openCount >= showCount;
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsIntentCounter", "to_show", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    // The same calls under the other names the screens use.
    public void increment() { addOpenCount(); }
    public void increase() { addOpenCount(); }
    public void increaseCounter() { addOpenCount(); }
    public void resetTime() { reset(); }
    public void resetCounter() { reset(); }
    public void resetOpenCount() { reset(); }
    public boolean isLimitReached() { return isShowLimitReached(); }
    public boolean canShowRewarded() { return isShowLimitReached(); }
    public boolean isTimeElapsed() { return shouldShow(); }
    public boolean isInterstitialDue() { return shouldShow(); }
    public boolean isRewardedRequired() { return shouldShow(); }
    public boolean needsAd() { return shouldShow(); }
    public boolean useInterstitial() { return shouldShow(); }
    public boolean isReady() { return shouldShow(); }
}
