/*
 * Stand-in for Google Mobile Ads' RewardItem (the ads SDK is not served by the registry). The
 * stand-in's rewarded ad hands the reward listener a plain item; no code reads it.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
