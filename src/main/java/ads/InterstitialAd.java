/*
 * Holds at most one Google Mobile Ads interstitial for an Activity and tracks whether it is ready
 * to show. load requests an ad with the unit id from resources. When the ad arrives, it gets
 * full-screen callbacks and is marked loaded, and show presents it only in that state. Dismissal
 * clears the held ad and fires the dismiss listener, and a failed show fires the listener too, so
 * the caller hears that the ad flow is over either way. destroy drops the references without any
 * SDK call.
 */
package ads;

import app.core.ErrorLogger;
import android.app.Activity;

import com.garmera.creative.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

//InterstitialAd
class InterstitialAd {

    private final Activity activity;
    private com.google.android.gms.ads.interstitial.InterstitialAd ad;
    /**
     * Set true only after the full-screen callback is attached; isLoaded also requires ad to be
     * non-null.
     */
    private boolean loaded;
    /**
     * Defaults to a no-op, so the callbacks can run it even before setDismissListener is called.
     */
    private AdsManager.Callback dismissListener;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
        try {
            this.loaded = false;
            this.dismissListener = () -> {};
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsInterstitial", "ClsInterstitial", e.getMessage(), 0, false, 3);
        }
    }

    private void loadGoogle() {
        try {
            // A request is sent only while no ad is held; after a successful load, load() does
            // nothing until the ad is dismissed or destroy().
            if (this.ad == null) {
                // Cleared before the request, so isLoaded is false while the request is in flight.
                this.loaded = false;
                AdRequest adRequest = new AdRequest.Builder().build();
                com.google.android.gms.ads.interstitial.InterstitialAd.load(this.activity, this.activity.getResources().getString(R.string.interstitial), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {}

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd o) {
                        onLoaded(o);
                    }

                    // The ad is stored first, its callback is set next, and loaded is set last, so
                    // isLoaded never reports true for an ad that lacks its dismissal handling.
                    public void onLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        try {
                            ad = interstitialAd;
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    try {
                                        // Clearing ad is what lets the next load() send a request,
                                        // because loadGoogle skips while an ad is held.
                                        ad = null;
                                        loaded = false;
                                        if (dismissListener != null) {
                                            dismissListener.run();
                                        }
                                    } catch (Exception e) {
                                        new ErrorLogger().logError(activity, "ClsInterstitial", "onAdDismissedFullScreenContent", e.getMessage(), 0, false, 3);
                                    }
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {}

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    try {
                                        if (dismissListener != null) {
                                            dismissListener.run();
                                        }
                                    } catch (Exception e) {
                                        new ErrorLogger().logError(activity, "ClsInterstitial", "onAdFailedToShowFullScreenContent", e.getMessage(), 0, false, 3);
                                    }
                                }
                            });
                            loaded = true;
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "ClsInterstitial", "onAdLoaded", e.getMessage(), 0, false, 3);
                        }
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsInterstitial", "load_google", e.getMessage(), 0, false, 3);
        }
    }

    public void setDismissListener(AdsManager.Callback callback) {
        this.dismissListener = callback;
    }

    /**
     * Dropping the reference and the loaded flag makes isLoaded false, and the next load() sends a
     * fresh request.
     */
    public void destroy() {
        try {
            if (this.ad != null) {
                this.ad = null;
            }
            this.loaded = false;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsInterstitial", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    public boolean isLoaded() { return this.loaded && (this.ad != null); }

    public void load() {
        try {
            loadGoogle();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsInterstitial", "load", e.getMessage(), 0, false, 3);
        }
    }

    public void show() {
        try {
            // Together these two checks repeat isLoaded, so show does nothing until onLoaded has
            // finished.
            if (this.loaded) {
                if (this.ad != null) {
                    // Dismissing the ad clears ad and loaded, so the next load() requests a new one.
                    this.ad.show(activity);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsInterstitial", "show", e.getMessage(), 0, false, 3);
        }
    }
}
