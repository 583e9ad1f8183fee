/*
 * Stand-in for Google Mobile Ads' MediaContent (the ads SDK is not served by the registry). No ad
 * ever loads, so nothing implements it.
 */
package com.google.android.gms.ads;

public interface MediaContent {
}
