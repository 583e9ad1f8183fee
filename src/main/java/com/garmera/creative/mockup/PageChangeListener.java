/*
 * Watches the fullscreen mockup pager. When a swipe starts, a non-premium user may be offered the
 * rewarded-video dialog with cancel, watch and buy choices, under the same ad-due, ad-ready and
 * state checks used in HomescreenLikesAdapter. Each selected page reloads the mockup and, for
 * non-premium users, updates the counters that decide when the next offer is due. No navigation is
 * held back here: the dialog only offers the ad, and watch merely starts it.
 */
package com.garmera.creative.mockup;

import app.core.BinaryUtility;
import app.core.ErrorLogger;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;

class PageChangeListener extends ViewPager2.OnPageChangeCallback {

    final MockupFullscreenActivity fullscreenActivity;

    PageChangeListener(MockupFullscreenActivity fullscreenActivity) {this.fullscreenActivity = fullscreenActivity; }

    @Override
    public void onPageScrollStateChanged(int state) {
        try {
            // Only the start of a drag is checked; settling and idle state changes skip the ad
            // logic entirely.
            if(state == ViewPager2.SCROLL_STATE_DRAGGING) {
                if(!fullscreenActivity.premiumChecker.isPremium()) {
                    // An offer is due when rewardController says so, or when its skip flag is off
                    // and the interstitialAds counter says so.
                    if(fullscreenActivity.rewardController.shouldShow() || (!fullscreenActivity.rewardController.isSkipNext() && fullscreenActivity.interstitialAds.shouldShow())) {
                        // The ad must already be loaded and lifecycleState must pass
                        // BinaryUtility.isZeroOrOne, or no dialog appears.
                        if(fullscreenActivity.adLoader.isAdReady() && BinaryUtility.isZeroOrOne(fullscreenActivity.lifecycleState)) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(fullscreenActivity, R.style.CustomAlertDialog);
                            final AlertDialog dialog = builder.create();

                            LayoutInflater dialogInflater = (LayoutInflater)fullscreenActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            if(dialogInflater != null) {
                                View dialogView = dialogInflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                                Button cancelButton = (Button)dialogView.findViewById(R.id.buttoncancel_rewardedvideo);
                                Button watchButton = (Button)dialogView.findViewById(R.id.buttonwatch_rewardedvideo);
                                Button buyButton = (Button)dialogView.findViewById(R.id.buttonbuy_rewardedvideo);

                                cancelButton.setOnClickListener(view -> {
                                    try {dialog.dismiss(); }
                                    catch (Exception ve) {new ErrorLogger().logError(fullscreenActivity, "MockupFullscreenActivity", "onClick", ve.getMessage(), 2, true, fullscreenActivity.lifecycleState); }
                                });

                                watchButton.setOnClickListener(view -> {
                                    try {
                                        fullscreenActivity.adLoader.showInterstitialRewarded();
                                        dialog.dismiss();
                                    } catch (Exception ve) {new ErrorLogger().logError(fullscreenActivity, "MockupFullscreenActivity", "onClick", ve.getMessage(), 2, true, fullscreenActivity.lifecycleState); }
                                });

                                // Opens the billing screen, then closes the dialog; the page swipe
                                // itself is not affected.
                                buyButton.setOnClickListener(view -> {
                                    try {
                                        Intent intent = new Intent(fullscreenActivity, InAppBillingActivity.class);
                                        fullscreenActivity.startActivity(intent);
                                        dialog.dismiss();
                                    } catch (Exception ve) {new ErrorLogger().logError(fullscreenActivity, "MockupFullscreenActivity", "onClick", ve.getMessage(), 2, true, fullscreenActivity.lifecycleState); }
                                });

                                dialog.setView(dialogView);
                                dialog.show();

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {new ErrorLogger().logError(fullscreenActivity, "MockupFullscreenActivity", "onPageSelected", e.getMessage(), 0, true, fullscreenActivity.lifecycleState); }
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Runs for every selected page, including for premium users, before any counter
            // update.
            fullscreenActivity.initializeMockup(true, true);
            if(!fullscreenActivity.premiumChecker.isPremium()) {
                // Clearing the skip flag and raising the open count here makes later drags more
                // likely to reach the offer check.
                fullscreenActivity.rewardController.setSkipNext(false);
                fullscreenActivity.interstitialAds.addOpenCount();
            }
        } catch (Exception e) {new ErrorLogger().logError(fullscreenActivity, "MockupFullscreenActivity", "onPageSelected", e.getMessage(), 0, true, fullscreenActivity.lifecycleState); }
    }
}
