/*
 * Stand-in for Google Mobile Ads' AdRequest (the ads SDK is not served by the registry). A request
 * carries nothing: the stand-in fills every one with its plain placeholder ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
