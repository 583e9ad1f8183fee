/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback (the ads SDK is not served by the
 * registry). No full-screen ad ever loads, so it is never called.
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
