/*
 * Stand-in for Google Mobile Ads' MediaContent (the ads SDK is not served by the registry). The
 * stand-in's placeholder native ad has plain text fields only and no media, so nothing implements it.
 */
package com.google.android.gms.ads;

public interface MediaContent {
}
