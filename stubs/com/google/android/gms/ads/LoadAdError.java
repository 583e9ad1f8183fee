/*
 * Stand-in for Google Mobile Ads' LoadAdError (the ads SDK is not served by the registry). Every
 * load in the stand-in ends with NO_FILL.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** No ad was available for the request. */
    public static final int NO_FILL = 3;

    public LoadAdError(int code) {
        super(code);
    }

    /** The error every load of the stand-in reports. */
    public static LoadAdError noFill() {
        return new LoadAdError(NO_FILL);
    }
}
