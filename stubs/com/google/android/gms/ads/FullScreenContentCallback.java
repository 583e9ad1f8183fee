/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback (the ads SDK is not served by the
 * registry). The stand-in's interstitial and rewarded ads call onAdShowedFullScreenContent and then
 * onAdDismissedFullScreenContent for each show; onAdFailedToShowFullScreenContent is never called.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
