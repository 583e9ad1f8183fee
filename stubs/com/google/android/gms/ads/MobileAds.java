/*
 * Stand-in for Google Mobile Ads' MobileAds (the ads SDK is not served by the registry): there is
 * nothing to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
