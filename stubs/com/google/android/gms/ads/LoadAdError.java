/*
 * Stand-in for Google Mobile Ads' LoadAdError (the ads SDK is not served by the registry). Every
 * load in the stand-in delivers an ad, so none is ever made.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code) {
        super(code);
    }
}
