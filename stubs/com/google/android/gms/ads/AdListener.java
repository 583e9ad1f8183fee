/*
 * Stand-in for Google Mobile Ads' AdListener (the ads SDK is not served by the registry). The
 * stand-in's banner calls onAdLoaded; no load of the stand-in fails, so onAdFailedToLoad(LoadAdError),
 * which passes the code on to the older onAdFailedToLoad(int) that some callers override, is never
 * called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
