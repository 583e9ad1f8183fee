/*
 * Stand-in for Google Mobile Ads' RewardItem (the ads SDK is not served by the registry). No
 * rewarded ad ever shows, so nothing implements it.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
