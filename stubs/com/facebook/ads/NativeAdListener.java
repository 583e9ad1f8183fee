/*
 * Stand-in for Facebook Audience Network's NativeAdListener (the Audience Network SDK is not
 * served by the registry).
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
