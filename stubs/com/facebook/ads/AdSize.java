/*
 * Stand-in for Facebook Audience Network's AdSize (the Audience Network SDK is not served by the
 * registry).
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
