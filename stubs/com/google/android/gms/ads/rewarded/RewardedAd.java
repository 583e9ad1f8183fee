/*
 * Stand-in for Google Mobile Ads' RewardedAd (the ads SDK is not served by the registry): a load
 * hands the callback, on the main thread, a plain placeholder ad; each show of it reports, again on
 * the main thread, that the ad was shown, hands the reward listener its reward, and then reports
 * that the ad was dismissed, through the FullScreenContentCallback the code set. Nothing is drawn.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new Placeholder()));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);

    private static class Placeholder extends RewardedAd {

        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity, OnUserEarnedRewardListener listener) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                FullScreenContentCallback shown = callback;
                if (shown != null) {
                    shown.onAdShowedFullScreenContent();
                }
                if (listener != null) {
                    listener.onUserEarnedReward(new RewardItem() {
                    });
                }
                if (shown != null) {
                    handler.post(shown::onAdDismissedFullScreenContent);
                }
            });
        }
    }
}
