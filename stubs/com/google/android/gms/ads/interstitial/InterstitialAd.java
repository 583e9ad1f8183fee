/*
 * Stand-in for Google Mobile Ads' InterstitialAd (the ads SDK is not served by the registry): a
 * load hands the callback, on the main thread, a plain placeholder ad; each show of it reports,
 * again on the main thread, that the ad was shown and then that it was dismissed, through the
 * FullScreenContentCallback the code set. Nothing is drawn.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new Placeholder()));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    private static class Placeholder extends InterstitialAd {

        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                FullScreenContentCallback shown = callback;
                if (shown != null) {
                    shown.onAdShowedFullScreenContent();
                    handler.post(shown::onAdDismissedFullScreenContent);
                }
            });
        }
    }
}
