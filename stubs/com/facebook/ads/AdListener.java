/*
 * Stand-in for Facebook Audience Network's AdListener (the Audience Network SDK is not served by
 * the registry). The stand-in only ever calls onAdLoaded.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
