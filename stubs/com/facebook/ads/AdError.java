/*
 * Stand-in for Facebook Audience Network's AdError (the Audience Network SDK is not served by the
 * registry). Every load in the stand-in delivers an ad, so none is ever made.
 */
package com.facebook.ads;

public class AdError {

    private AdError() {
    }
}
