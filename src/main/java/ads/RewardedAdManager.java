/*
 * Loads and shows a single rewarded ad and reports back through a Callback after the user closes
 * it having earned the reward. load requests an ad only while none is held; the load callback
 * stores the ad, installs its full-screen callback and then sets loaded. show plays the ad and
 * records the reward in earned. Dismissal clears the held ad so the next load fetches a new one,
 * and the Callback is delivered on the UI thread. The loaded and earned flags and rewardedAd are
 * the state shared by the load, show and dismiss callbacks.
 */
package ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmera.creative.R;

import app.core.ErrorLogger;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class RewardedAdManager {

    private final Activity activity;
    @Nullable
    private RewardedAd rewardedAd;
    @Nullable
    private Callback callback;
    /**
     * Set only after the loaded ad's full-screen callback is installed, and cleared on dismissal,
     * on show failure and by destroy; show relies on this flag alone to decide whether to play the
     * ad.
     */
    private boolean loaded;
    /**
     * Set by the reward listener passed to show and read on dismissal; it is reset only when a new
     * load starts or destroy runs.
     */
    private boolean earned;

    /**
     * Implemented by the caller to react to a finished rewarded flow; set through setCallback and
     * invoked on the UI thread.
     */
    public interface Callback {
        public void onRewardedCallback();
    }

    public RewardedAdManager(Activity activity) {
        this.activity = activity;
        try {
            this.loaded = false;
            this.earned = false;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsRewarded", "ClsRewarded", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Skips the request while an ad is held, and resets both flags before a new request. While a
     * request is in flight rewardedAd is still null, so another call in that window starts a
     * second request.
     */
    private void loadAd() {
        try {
            if (rewardedAd == null) {
                loaded = false;
                earned = false;
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(
                    activity,
                    activity.getResources().getString(R.string.rewarded),
                    adRequest,
                    new RewardedAdLoadCallback() {

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            try {
                                rewardedAd = ad;
                                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Dropping the ad here is what lets a later load fetch a
                                        // fresh one, because loadAd skips its request while
                                        // rewardedAd is non-null. The callback fires only if the
                                        // reward listener set earned during this showing.
                                        try {
                                            loaded = false;
                                            rewardedAd = null;

                                            if (earned) {
                                                sendRewardedCallback();
                                            }
                                        } catch (Exception e) {
                                            new ErrorLogger().logError(activity, "ClsRewarded", "onAdDismissedFullScreenContent", e.getMessage(), 0, false, 3);
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        try {
                                            // On a show failure the callback fires regardless of
                                            // earned. rewardedAd stays set while loaded is
                                            // cleared, so isLoaded reports false and loadAd skips
                                            // new requests until destroy clears the reference.
                                            loaded = false;
                                            sendRewardedCallback();
                                        } catch (Exception e) {
                                            new ErrorLogger().logError(activity, "ClsRewarded", "onAdFailedToShowFullScreenContent", e.getMessage(), 0, false, 3);
                                        }
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                    }

                                });
                                // Set last, so isLoaded reports true only once the dismissal and
                                // failure handling is attached.
                                loaded = true;
                            } catch (Exception e) {
                                new ErrorLogger().logError(activity, "ClsRewarded", "onAdLoaded", e.getMessage(), 0, false, 3);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                        }

                    }
                );
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsRewarded", "load_google", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Posts to the UI thread because the dismissal and show-failure callbacks call this method.
     * The callback field is read when the posted task runs, so a callback cleared with
     * setCallback(null) in between is skipped.
     */
    private void sendRewardedCallback() {
        try {
            activity.runOnUiThread(() -> {
                try {
                    if (callback != null) {
                        callback.onRewardedCallback();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "ClsRewarded", "run", e.getMessage(), 0, false, 3);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsRewarded", "send_rewardedcallback", e.getMessage(), 0, false, 3);
        }
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    /**
     * Only drops the reference and resets both flags, after which load requests a fresh ad.
     */
    public void destroy() {
        try {
            if (this.rewardedAd != null) {
                this.rewardedAd = null;
            }
            this.loaded = false;
            this.earned = false;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsRewarded", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Requires both the flag and a held ad, so a cleared reference reads as not loaded even if
     * loaded were still set.
     */
    public boolean isLoaded() {
        return loaded && rewardedAd != null;
    }

    public void load() {
        try {
            loadAd();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsRewarded", "load", e.getMessage(), 0, false, 3);
        }
    }

    public void show() {
        try {
            // Gates on loaded alone; the reward listener only sets earned, and the decision to
            // notify the caller is made later, when the ad is dismissed.
            if (loaded) {
                rewardedAd.show(activity, reward -> {
                    try {
                        earned = true;
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "ClsRewarded", "onUserEarnedReward", e.getMessage(), 0, false, 3);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsRewarded", "show", e.getMessage(), 0, false, 3);
        }
    }

}
