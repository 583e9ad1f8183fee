/*
 * Reacts to page changes in a ViewPager2 that belongs to WallpaperFullscreenActivity, and reads
 * and updates only that activity's ad and premium state. Selecting a page reloads the wallpaper
 * and, for non-premium users, clears the interstitial skip flag and advances the home screen ad
 * counter. Starting a drag uses those same values, plus a ready secondary ad and the lifecycle
 * state, to decide whether to show a dialog that offers a rewarded video or a purchase.
 */
package com.garmera.creative.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import app.core.BinaryUtility;
import app.core.ErrorLogger;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;

class PageChangeCallback extends ViewPager2.OnPageChangeCallback {

    /**
     * The activity that owns the pager; every ad, premium and lifecycle value is read through it.
     */
    final WallpaperFullscreenActivity activity;

    PageChangeCallback(WallpaperFullscreenActivity wallpaperFullscreenActivity) {
        activity = wallpaperFullscreenActivity;
    }

    @Override
    public void onPageSelected(int position) {

        try {

            activity.initializeWallpaper(true, true);

            // Premium users skip all ad bookkeeping, so their counter never advances and the drag
            // dialog never appears.
            if(!activity.adFree.isPremium()) {
                // Clearing the skip flag lets the counter branch of the drag check count again
                // once a new page is selected.
                activity.interstitialAds.setSkipNext(false);
                activity.homescreenAdCounter.increment();
            }

        } catch (Exception e) {
            // Exceptions are logged rather than rethrown, so a failing reload does not interrupt
            // paging.
            new ErrorLogger().logError(activity, "WallpaperFullscreenActivity", "onPageSelected", e.getMessage(), 0, true, activity.lifecycleState);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

        try {

            // offer the rewarded video dialog when the user starts dragging
            if(state == 1) {
                if (!activity.adFree.isPremium()) {
                    // For example, if shouldShow is false but the skip flag is clear and the
                    // counter is ready, the dialog still shows, provided the secondary ad is
                    // loaded and the lifecycle state is zero or one.
                    if ((activity.interstitialAds.shouldShow() || (!activity.interstitialAds.isSkipNext() && activity.homescreenAdCounter.isReady())) && activity.secondaryAd.isAdReady() && BinaryUtility.isZeroOrOne(activity.lifecycleState)) {

                        AlertDialog alertRewardedVideo = new AlertDialog.Builder(activity, R.style.CustomAlertDialog).create();
                        LayoutInflater inflaterRewardedVideo = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Without an inflater no dialog is built, and the drag goes on silently.
                        if(inflaterRewardedVideo != null) {
                            View RewardedVideoView = inflaterRewardedVideo.inflate(R.layout.alertdialog_rewardedvideo, null);
                            Button RewardedVideoButtonCancel = RewardedVideoView.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button RewardedVideoButtonWatch = RewardedVideoView.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button RewardedVideoButtonBuy = RewardedVideoView.findViewById(R.id.buttonbuy_rewardedvideo);

                            RewardedVideoButtonCancel.setOnClickListener(view -> {
                                try {

                                    alertRewardedVideo.dismiss();

                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                                }
                            });

                            RewardedVideoButtonWatch.setOnClickListener(view -> {
                                try {

                                    // The ad is started before the dialog is dismissed. If showing
                                    // it throws, the dialog stays open and the error is logged.
                                    activity.secondaryAd.showInterstitialRewarded();
                                    alertRewardedVideo.dismiss();

                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                                }
                            });

                            RewardedVideoButtonBuy.setOnClickListener(view -> {
                                try {

                                    Intent inappbilling = new Intent(activity, InAppBillingActivity.class);
                                    activity.startActivity(inappbilling);
                                    alertRewardedVideo.dismiss();

                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "WallpaperFullscreenActivity", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                                }
                            });

                            alertRewardedVideo.setView(RewardedVideoView);
                            alertRewardedVideo.show();

                        }
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperFullscreenActivity", "onPageSelected", e.getMessage(), 0, true, activity.lifecycleState);
        }

    }

}
