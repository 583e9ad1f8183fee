/*
 * Stand-in for Facebook Audience Network's AdError (the Audience Network SDK is not served by the
 * registry). Every load in the stand-in ends with NO_FILL.
 */
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
