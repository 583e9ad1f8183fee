/*
 * Loads and shows one rewarded ad at a time and calls an optional callback on the UI thread when
 * the user closes the ad after earning its reward, or when the ad fails to show. load requests an
 * ad only when none is held. Its callback stores the ad, installs the full-screen handlers and
 * only then sets googleloaded. show registers a listener that records the reward, and the
 * dismissal handler reads that record to decide whether to call back. destroy clears the ad and
 * both flags, and exceptions are caught and passed to ClsError rather than thrown.
 */
package com.garmera.creative.cls.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

class ClsRewarded {

    private final Activity activity;

    /**
     * Set true only after onAdLoaded has stored the ad and its handlers; show tests this flag
     * alone.
     */
    private boolean googleloaded;
    /**
     * Set by the reward listener during show and cleared on each new load and on destroy; a
     * dismissal without it sends no callback.
     */
    private boolean googlerewarded;

    private RewardedAd googlerewardedad;

    /**
     * Null until add_rewardedcallback is called, and while null send_rewardedcallback does
     * nothing.
     */
    private Callback rewardedcallback;

    public ClsRewarded(Activity activity) {
        this.activity = activity;

        try {
            googleloaded = false;
            googlerewarded = false;
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsRewarded.class.getSimpleName(), "ClsRewarded", e.getMessage(), 0,false, 3);
        }
    }

    private void send_rewardedcallback() {
        try {
            // runOnUiThread runs the callback at once when already on the UI thread and queues it
            // there otherwise, so the caller may update views from it.
            activity.runOnUiThread(() -> {
                try {
                    if (rewardedcallback!=null) {
                        rewardedcallback.success();
                    }

                } catch (Exception e) {
                    ClsError error = new ClsError();
                    error.add_error(activity, ClsRewarded.class.getSimpleName(), "run", e.getMessage(), 0,false, 3);
                }
            });
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsRewarded.class.getSimpleName(), "send_rewardedcallback", e.getMessage(), 0,false, 3);
        }
    }

    public void destroy() {
        try {

            if (googlerewardedad != null) {
                googlerewardedad = null;
            }

            googleloaded = false;
            googlerewarded = false;

        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsRewarded.class.getSimpleName(), "destroy", e.getMessage(), 0,false, 3);
        }
    }

    public void load() {
        try {
            load_google();
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsRewarded.class.getSimpleName(), "load", e.getMessage(), 0,false, 3);
        }
    }

    private void load_google() {
        try {
            // No new request while an ad is held; both flags are reset so a reward from the
            // previous ad cannot count for the next one.
            if (googlerewardedad == null) {
                googleloaded = false;
                googlerewarded = false;

                AdRequest request = new AdRequest.Builder().build();

                // The ad unit id comes from the string resource named rewarded, and the result
                // arrives later through this callback.
                RewardedAd.load(this.activity, this.activity.getResources().getString(R.string.rewarded), request, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        try {

                            googlerewardedad = rewardedAd;

                            googlerewardedad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    try {
                                        googleloaded = false;
                                        googlerewardedad = null;
                                        // Example: the user watches to the end, the reward
                                        // listener sets googlerewarded, and on close the callback
                                        // fires; closing early leaves it false and nothing is
                                        // sent.
                                        if (googlerewarded) {
                                            send_rewardedcallback();
                                        }
                                    } catch (Exception e) {
                                        ClsError error = new ClsError();
                                        error.add_error(activity, ClsRewarded.class.getSimpleName(), "onAdDismissedFullScreenContent", e.getMessage(), 0, false, 3);
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    try {
                                        googleloaded = false;
                                        // Sent even though no reward was earned, so a caller
                                        // waiting on the callback still hears back when the ad
                                        // cannot be displayed.
                                        send_rewardedcallback();
                                    } catch (Exception e) {
                                        ClsError error = new ClsError();
                                        error.add_error(activity, ClsRewarded.class.getSimpleName(), "onAdFailedToShowFullScreenContent", e.getMessage(), 0, false, 3);
                                    }
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                }
                            });

                            // Set last so show never sees the loaded flag before the full-screen
                            // handlers exist.
                            googleloaded = true;

                        } catch (Exception e) {
                            ClsError error = new ClsError();
                            error.add_error(activity, ClsRewarded.class.getSimpleName(), "onAdLoaded", e.getMessage(), 0, false, 3);
                        }
                    }

                    // A failed load leaves the ad null and both flags false, so the next load call
                    // tries again.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    }
                });
            }
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsRewarded.class.getSimpleName(), "load_google", e.getMessage(), 0,false, 3);
        }
    }

    public void show() {
        try {
            // Only the flag is tested here; it turns true only after the ad has been stored.
            if (googleloaded) {
                googlerewardedad.show(this.activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        try {

                            // The reward is only recorded here; the callback goes out later, when
                            // the dismissal handler sees this flag.
                            googlerewarded = true;

                        } catch (Exception e) {
                            ClsError error = new ClsError();
                            error.add_error(activity, ClsRewarded.class.getSimpleName(), "onUserEarnedReward", e.getMessage(), 0, false, 3);
                        }
                    }
                });
            }
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsRewarded.class.getSimpleName(), "show", e.getMessage(), 0,false, 3);
        }
    }

    /**
     * Replaces any earlier callback; passing null turns the notifications off.
     */
    public void add_rewardedcallback(Callback rewardedcallback) {
        this.rewardedcallback = rewardedcallback;
    }

    /**
     * Unlike show, this requires both the flag and a held ad.
     */
    public boolean is_loaded() {
        return googleloaded && googlerewardedad!=null;
    }


    /**
     * Takes no arguments, so the caller learns only that the flow has ended, not whether a reward
     * was earned, since the show-failure path calls it too.
     */
    public interface Callback {
        void success();
    }

}
