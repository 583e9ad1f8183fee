/*
 * Stand-in for Facebook Audience Network's Ad (the Audience Network SDK is not served by the
 * registry).
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
