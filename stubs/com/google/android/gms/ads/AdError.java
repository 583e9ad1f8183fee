/*
 * Stand-in for Google Mobile Ads' AdError (the ads SDK is not served by the registry).
 */
package com.google.android.gms.ads;

public class AdError {

    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
