/*
 * Decides whether a full-screen ad is due and whether the next one should be skipped, using a
 * timestamp and a flag stored in TimestampedPreferences. recordShow stores the current time and
 * sets the skip flag. shouldShow compares the time elapsed since that stamp with a show interval
 * from resources. isSkipNext returns true while the time since the last show is within a skip
 * interval, and otherwise reads the stored flag. Values are stored as strings and parsed back, so
 * unparseable data is logged and read as zero or false.
 */
package ads;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

//InterstitialRewarded Counter
public class InterstitialRewardedCounter {

    private final Context context;
    private TimestampedPreferences preferences;
    /**
     * Kept in memory only; it records whether this instance last set the flag to true.
     */
    private boolean skipNext;

    public InterstitialRewardedCounter (Context context) {
        this.context = context;
        try {
            this.preferences = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_interstitialrewardedcounter_file));
            this.skipNext = false;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsInterstitialRewardedCounter", "ClsInterstitialRewardedCounter", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A missing, empty or unparseable stamp gives 0. The elapsed time then equals the current
     * epoch millis, which exceeds any int interval, so an ad counts as due.
     */
    private long getLastShow() {
        long result = 0L;
        try {
            String value = this.preferences.getString3(context.getResources().getString(R.string.sharedpreferences_interstitialrewardedcounterlastshow_key));
            if ((value != null) && (!value.isEmpty())) {
                result = Long.parseLong(value);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsInterstitialRewardedCounter", "get_lastshow", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    public boolean isSkipNext() {
        boolean result = false;
        try {
            long currentTime = System.currentTimeMillis();
            long lastShow = getLastShow();
            long diff = currentTime - lastShow;
            // Within the skip interval the answer is true whatever the stored flag says; for
            // example, an interval of 60000 and a show 30000 ms ago give diff 30000, so the result
            // is true.
            if(diff > context.getResources().getInteger(R.integer.interstitialrewarded_skipnextinterval)) {
                String value = this.preferences.getString3(context.getResources().getString(R.string.sharedpreferences_interstitialrewardedcounterskipnext_key));
                if ((value != null) && (!value.isEmpty())) {
                    int valueint = Integer.parseInt(value);
                    // Only the exact booleantype_true integer counts; any other number reads as
                    // false.
                    result = (valueint == context.getResources().getInteger(R.integer.booleantype_true));
                }
            } else {
                result = true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsInterstitialRewardedCounter", "get_skipnext", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    public void recordShow() {
        try {
            this.preferences.putString(context.getResources().getString(R.string.sharedpreferences_interstitialrewardedcounterlastshow_key), String.valueOf(System.currentTimeMillis()));
            // Storing true here means one show restarts both intervals and also marks the next ad
            // for skipping.
            setSkipNext(true);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsInterstitialRewardedCounter", "set_lastshow", e.getMessage(), 0, false, 3);
        }
    }

    public void setSkipNext(boolean skipnext) {
        try {
            if(skipnext) {
                this.skipNext = true;
            } else {
                // A false that comes straight after a true on this instance only clears the memory
                // flag and returns, leaving true in storage; a second false then stores false. For
                // example, the calls true, false, false leave storage at true, true, false.
                if (this.skipNext) {
                    this.skipNext = false;
                    return;
                }
            }
            int value;
            if (skipnext) {
                value = context.getResources().getInteger(R.integer.booleantype_true);
            } else {
                value = context.getResources().getInteger(R.integer.booleantype_false);
            }
            this.preferences.putString(context.getResources().getString(R.string.sharedpreferences_interstitialrewardedcounterskipnext_key), String.valueOf(value));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsInterstitialRewardedCounter", "set_skipnext", e.getMessage(), 0, false, 3);
        }
    }

    public boolean shouldShow() {
        boolean result = false;
        try {
            long currentTime = System.currentTimeMillis();
            long lastShow = getLastShow();
            int interstitialrewardedInterval = context.getResources().getInteger(R.integer.interstitialrewarded_showinterval);
            long diff = currentTime - lastShow;
            // The comparison is strict, so a diff exactly equal to the interval is not yet due. A
            // stamp in the future gives a negative diff, which is also not due.
            result = diff > interstitialrewardedInterval;
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsInterstitialRewardedCounter", "to_show", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    // The same counter under the other names the screens call it by.
    public void reset() { recordShow(); }
    public void resetCounter() { recordShow(); }
    public boolean isRewardedRequired() { return shouldShow(); }
    public boolean isRewardedDue() { return shouldShow(); }
    public boolean isRewardedSkipped() { return isSkipNext(); }
    public boolean isRewarded() { return isSkipNext(); }
    /**
     * Both pass the argument straight to setSkipNext, so true marks the next ad as skipped and
     * false follows the one-shot rule there.
     */
    public void setRewardedRequired(boolean skipnext) { setSkipNext(skipnext); }
    public void setRewarded(boolean skipnext) { setSkipNext(skipnext); }

}
