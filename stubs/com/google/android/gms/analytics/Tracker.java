/*
 * Stand-in for Google Analytics' Tracker (the analytics library is not served by the registry): it
 * accepts hits and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
