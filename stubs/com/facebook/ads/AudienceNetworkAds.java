/*
 * Stand-in for Facebook Audience Network's AudienceNetworkAds (the Audience Network SDK is not
 * served by the registry): there is nothing to start.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
