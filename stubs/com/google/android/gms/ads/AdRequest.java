/*
 * Stand-in for Google Mobile Ads' AdRequest (the ads SDK is not served by the registry). A request
 * carries nothing: no ad ever comes back for it.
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
