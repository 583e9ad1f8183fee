/*
 * Loads and shows one full-screen interstitial ad at a time and tells an optional callback when
 * the ad is closed or fails to show. load requests an ad only when none is held. The load callback
 * stores the ad, installs the full-screen callback and only then marks it loaded, so show and
 * is_loaded see it only after both steps are done. Dismissal clears the held ad so the next load
 * can request another, and destroy drops the reference and the flag. Exceptions are caught and
 * handed to ClsError instead of reaching callers.
 */
package com.garmera.creative.cls.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

class ClsInterstitial {

    private final Activity activity;

    /**
     * Set true only at the end of onAdLoaded, and reset on load, dismissal and destroy; show and
     * is_loaded require it together with a non-null ad.
     */
    private boolean googleloaded;

    private InterstitialAd googleinterstitialad;

    private ClsAds.Callback interstitialcallback;

    public ClsInterstitial(Activity activity) {
        this.activity = activity;

        try {
            googleloaded = false;

            // Starts as a no-op so the ad callbacks have something to call until
            // add_interstitialcallback replaces it.
            interstitialcallback = () -> {

            };
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsInterstitial.class.getSimpleName(), "ClsInterstitial", e.getMessage(), 0,false, 3);
        }
    }

    public void destroy() {
        try {

            if (googleinterstitialad != null) {
                // Only the reference is dropped; no call is made on the ad object itself.
                googleinterstitialad = null;
            }

            googleloaded = false;

        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsInterstitial.class.getSimpleName(), "destroy", e.getMessage(), 0,false, 3);
        }
    }

    public void load() {
        try {
            load_google();
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsInterstitial.class.getSimpleName(), "load", e.getMessage(), 0,false, 3);
        }
    }

    private void load_google() {
        try {
            // While an ad is held, load does nothing; a request still in flight does not set this
            // field, so two load calls before the first result arrives start two requests.
            if (googleinterstitialad == null) {
                googleloaded = false;

                AdRequest request = new AdRequest.Builder().build();

                // The ad unit id is read from the string resource named interstitial, and the
                // result arrives later through this callback rather than as a return value.
                InterstitialAd.load(this.activity, this.activity.getResources().getString(R.string.interstitial), request, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        try {

                            googleinterstitialad = interstitialAd;

                            // Installed before googleloaded turns true, so no show can happen
                            // without these handlers in place.
                            googleinterstitialad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    try {
                                        // Clearing both fields after the user closes the ad lets
                                        // the next load request a new one.
                                        googleinterstitialad = null;
                                        googleloaded = false;
                                        if (interstitialcallback!=null) {
                                            // The same success call is made when the ad fails to
                                            // show, so the caller continues its flow however the
                                            // ad ends.
                                            interstitialcallback.success();
                                        }
                                    } catch (Exception e) {
                                        ClsError error = new ClsError();
                                        error.add_error(activity, ClsInterstitial.class.getSimpleName(), "onAdDismissedFullScreenContent", e.getMessage(), 0, false, 3);
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    try {
                                        if (interstitialcallback!=null) {
                                            interstitialcallback.success();
                                        }
                                    } catch (Exception e) {
                                        ClsError error = new ClsError();
                                        error.add_error(activity, ClsInterstitial.class.getSimpleName(), "onAdFailedToShowFullScreenContent", e.getMessage(), 0, false, 3);
                                    }
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                }
                            });

                            googleloaded = true;

                        } catch (Exception e) {
                            ClsError error = new ClsError();
                            error.add_error(activity, ClsInterstitial.class.getSimpleName(), "onAdLoaded", e.getMessage(), 0, false, 3);
                        }
                    }

                    // A failed load leaves the field null and the flag false, so the next load
                    // call simply tries again.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    }
                });
            }
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsInterstitial.class.getSimpleName(), "load_google", e.getMessage(), 0,false, 3);
        }
    }

    public void show() {
        try {
            // Does nothing unless an ad has finished loading, and in that case the callback is not
            // called either, so a caller waiting on it must check is_loaded first.
            if (googleloaded && googleinterstitialad!=null) {
                googleinterstitialad.show(this.activity);
            }
        } catch (Exception e) {
            ClsError error = new ClsError();
            error.add_error(this.activity, ClsInterstitial.class.getSimpleName(), "show", e.getMessage(), 0,false, 3);
        }
    }

    /**
     * Replaces any earlier callback; passing null makes the null checks in the ad callbacks skip
     * the call.
     */
    public void add_interstitialcallback(ClsAds.Callback interstitialcallback) {
        this.interstitialcallback = interstitialcallback;
    }

    /**
     * Same test as show, so true means the next show call will hand the ad to the SDK.
     */
    public boolean is_loaded() {
        return googleloaded && googleinterstitialad!=null;
    }

}
