/*
 * Coordinates banner, interstitial and rewarded ads for one Activity, and skips every load while
 * Premium reports the user as premium. Each ad object is created lazily on its first load and
 * reused after that. The interstitial's dismiss listener and the rewarded manager's callback both
 * go through sendCallback, which runs the single stored Callback on the UI thread.
 * showInterstitialRewarded prefers a loaded rewarded ad over an interstitial. Most methods wrap
 * their work in try/catch and hand failures to ErrorLogger instead of throwing, and the long tail
 * of methods are aliases of the core calls.
 */
package ads;

import app.core.ErrorLogger;
import android.app.Activity;
import app.purchase.Premium;

//Ads
public class AdsManager {

    /**
     * A single no-argument hook that sendCallback fires when a full-screen ad finishes;
     * InterstitialAd also uses this type for its dismiss listener.
     */
    public interface Callback { void run(); }

    private final Activity activity;
    private BannerAd bannerAd;
    private InterstitialAd interstitialAd;
    private RewardedAdManager rewardedAd;
    private Premium premium;
    private TraceAdsManager traceAds;
    /**
     * The one listener shared by both full-screen ads; setCallback and its aliases replace it, and
     * while it is null sendCallback does nothing.
     */
    private AdsManager.Callback callback;

    public AdsManager(Activity activity) {
        this.activity = activity;
        // A failure here is logged rather than rethrown, so the constructor always returns an
        // AdsManager.
        try {
            premium = new Premium(activity);
            traceAds = new TraceAdsManager(activity);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsAds", "ClsAds", e.getMessage(), 0, false, 3);
        }
    }

    private void destroyInterstitial() {
        try {
            if (this.interstitialAd != null) {
                this.interstitialAd.destroy();
                // Nulling the field means the next loadInterstitial builds a fresh InterstitialAd
                // and registers the dismiss listener again.
                this.interstitialAd = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "destroy_interstitial", e.getMessage(), 0, false, 3);
        }
    }

    private void destroyRewarded() {
        try {
            if (this.rewardedAd != null) {
                this.rewardedAd.destroy();
                this.rewardedAd = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "destroy_rewarded", e.getMessage(), 0, false, 3);
        }
    }

    private boolean isInterstitialLoaded() {
        return (this.interstitialAd != null) && this.interstitialAd.isLoaded();
    }

    public boolean isRewardedLoaded() { return (this.rewardedAd != null) && this.rewardedAd.isLoaded(); }

    private void loadInterstitial() {
        try {
            // Premium users never get an interstitial object, so isInterstitialLoaded stays false
            // for them.
            if (!this.premium.isPremium()) {
                // The listener is attached only when the object is created; a reused object keeps
                // its listener, and its load() sends nothing while it still holds an ad.
                if (this.interstitialAd == null) {
                    this.interstitialAd = new InterstitialAd(this.activity);
                    this.interstitialAd.setDismissListener(() -> {
                        try {
                            sendCallback();
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "ClsAds", "success", e.getMessage(), 0, false, 3);
                        }
                    });
                }
                this.interstitialAd.load();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "load_interstitial", e.getMessage(), 0, false, 3);
        }
    }

    public void loadRewarded() {
        try {
            if (!this.premium.isPremium()) {
                if (this.rewardedAd == null) {
                    this.rewardedAd = new RewardedAdManager(this.activity);
                    // Whatever RewardedAdManager fires this callback for, it reaches the same
                    // shared callback as an interstitial dismissal.
                    this.rewardedAd.setCallback(() -> {
                        try {
                            sendCallback();
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "ClsAds", "success", e.getMessage(), 0, false, 3);
                        }
                    });
                }
                this.rewardedAd.load();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "load_rewarded", e.getMessage(), 0, false, 3);
        }
    }

    public void sendCallback() {
        try {
            // Going through runOnUiThread means the callback always runs on the main thread,
            // whichever thread sendCallback is called from.
            activity.runOnUiThread(() -> {
                try {
                    // The field is read when the posted task runs, not when sendCallback is
                    // called, so a setCallback made in between takes effect.
                    if (this.callback != null) {
                        this.callback.run();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "ClsAds", "run", e.getMessage(), 0, false, 3);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "send_interstitialrewardedcallback", e.getMessage(), 0, false, 3);
        }
    }

    public void setCallback(Callback callback){ this.callback = callback; }

    /**
     * Releases all three ad kinds and nulls them, so a later load rebuilds each object from
     * scratch.
     */
    public void destroy(){
        try {
            if(this.bannerAd != null){
                this.bannerAd.destroy();
                this.bannerAd = null;
            }
            destroyInterstitialRewarded();
            // Resets the trace state in the same way sendTraceAdsStart does.
            this.traceAds.reset();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    public void destroyInterstitialRewarded(){
        try {
            destroyInterstitial();
            destroyRewarded();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "destroy_interstitialrewarded", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * True if either full-screen ad can be shown now; the isRewarded* aliases below return this
     * too, so a loaded interstitial alone also makes them true.
     */
    public boolean isAdReady(){ return isInterstitialLoaded() || isRewardedLoaded(); }

    /**
     * After the first call, BannerAd.load sends no further request until destroy has unbound the
     * view.
     */
    public void loadBanner(){
        try {
            if (!this.premium.isPremium()) {
                if (this.bannerAd == null) {
                    this.bannerAd = new BannerAd(this.activity);
                }
                this.bannerAd.load();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "load_banner", e.getMessage(), 0, false, 3);
        }
    }

    public void loadInterstitialRewarded(){
        try {
            loadInterstitial();
            loadRewarded();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "load_interstitialrewarded", e.getMessage(), 0, false, 3);
        }
    }

    public void pauseBanner(){
        try {
            if (this.bannerAd != null) {
                this.bannerAd.pause();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "pause", e.getMessage(), 0, false, 3);
        }
    }

    public void sendTraceAdsStart(){
        try {
            this.traceAds.reset();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "send_traceads", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * If the user has become premium since the ads were loaded, everything is torn down through
     * destroy instead of resuming the banner.
     */
    public void resume(){
        try {
            if (!this.premium.isPremium()) {
                if (this.bannerAd != null) {
                    this.bannerAd.resume();
                }
            } else {
                destroy();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "resume", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Counterpart of sendTraceAdsStart: that method resets the trace, and this one sends it.
     */
    public void sendTraceAdsStop(){
        try {
            this.traceAds.sendTraceAds();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "send_traceads", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * The rewarded ad is checked first, so when both are loaded the interstitial stays loaded for
     * a later call. If neither is loaded, nothing is shown and the callback does not fire.
     */
    public void showInterstitialRewarded(){
        try {
            if (isRewardedLoaded()) {
                this.rewardedAd.show();
            } else if (isInterstitialLoaded()) {
                this.interstitialAd.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsAds", "show_interstitialrewarded", e.getMessage(), 0, false, 3);
        }
    }

    // The same calls under the other names the screens call them by.
    public void pause() { pauseBanner(); }
    public void initialize() { loadBanner(); }
    public void setRewardedListener(Callback callback) { setCallback(callback); }
    public void setOnRewardedListener(Callback callback) { setCallback(callback); }
    public void setRewardListener(Callback callback) { setCallback(callback); }
    public void setSuccessCallback(Callback callback) { setCallback(callback); }
    public void setOnSuccessListener(Callback callback) { setCallback(callback); }
    public void initializeAds(Callback callback) { setCallback(callback); }
    public boolean isLoaded() { return isAdReady(); }
    /**
     * Returns isAdReady, so an interstitial by itself also counts as available.
     */
    public boolean isRewardedAdLoaded() { return isAdReady(); }
    public boolean isRewardedAvailable() { return isAdReady(); }
    public void load() { loadInterstitialRewarded(); }
    public void loadRewardedAd() { loadInterstitialRewarded(); }
    public void showInterstitial() { showInterstitialRewarded(); }
    public void showRewarded() { showInterstitialRewarded(); }
    public void showRewardedAd() { showInterstitialRewarded(); }
    /**
     * Each of these four destroys both full-screen ads and leaves the banner in place.
     */
    public void clearAd() { destroyInterstitialRewarded(); }
    public void clearInterstitialRewarded() { destroyInterstitialRewarded(); }
    public void releaseRewarded() { destroyInterstitialRewarded(); }
    public void resetRewardedAd() { destroyInterstitialRewarded(); }
    /**
     * These five only reset the trace state; no ad object is touched.
     */
    public void resetRewarded() { sendTraceAdsStart(); }
    public void resetInterstitialRewarded() { sendTraceAdsStart(); }
    public void handleSuccess() { sendTraceAdsStart(); }
    public void dismissInterstitialRewarded() { sendTraceAdsStart(); }
    public void consumeReward() { sendTraceAdsStart(); }
    /**
     * Only sends the trace through sendTraceAdsStop; no ad is loaded or shown.
     */
    public void forceInterstitialRewarded() { sendTraceAdsStop(); }

}
