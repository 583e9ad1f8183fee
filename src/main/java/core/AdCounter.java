package core;

import android.content.Context;

import app.core.IntentCounter;

/**
 * IntentCounter under the name the ad-showing screens use, with their names for its calls.
 */
public class AdCounter extends IntentCounter {

    public AdCounter(Context context) {
        super(context);
    }

    public void increment() { addOpenCount(); }
    public void addCount() { addOpenCount(); }
    public void resetCount() { reset(); }
    public boolean isLimitReached() { return isShowLimitReached(); }
    public boolean isRewardedDue() { return shouldShow(); }
    public boolean isInterstitialDue() { return shouldShow(); }
    public boolean isAdRequired() { return shouldShow(); }
}
