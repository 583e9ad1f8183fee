/*
 * Reacts to page changes in the activity's full-screen pager. Each selected page updates the
 * activity's current image and, for non-premium users, clears the skip flag and counts a page open
 * before the interstitial is preloaded. When a drag begins it checks the same gate and, with an
 * interstitial ready and the screen visible, offers a dialog to cancel, watch the ad or buy. What
 * follows a watched ad is handled by the activity's interstitial callback.
 */
package com.garmera.creative.community;

import app.core.BinaryUtility;
import app.core.ErrorLogger;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;

class PageChangeListener extends ViewPager2.OnPageChangeCallback {

    /**
     * Kept for the listener's lifetime; the activity unregisters the listener in onDestroy.
     */
    final CommunityFullscreenActivity activity;

    PageChangeListener(CommunityFullscreenActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // With true, the activity picks a pending restored index if one is set, otherwise the
            // pager's current item.
            activity.initializePostImage(true);
            if (!activity.premium.isPremium()) {
                activity.interstitialRewardedCounter.setSkipNext(false);
                // The open count feeds intentCounter.shouldShow(), which
                // loadInterstitialRewardedSecondary and the drag gate below both test.
                activity.intentCounter.addOpenCount();
            }
            activity.loadInterstitialRewardedSecondary();
        } catch (Exception e){
            new ErrorLogger().logError(activity, "CommunityFullscreenActivity","onPageSelected", e.getMessage(),0,true, activity.activityState);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        try{
            // 1 is ViewPager2.SCROLL_STATE_DRAGGING, so the offer appears when the user starts a
            // swipe, not when the swipe settles.
            if (state == 1) {
                if (!activity.premium.isPremium())
                    if (activity.interstitialRewardedCounter.shouldShow() || (!activity.interstitialRewardedCounter.isSkipNext() && activity.intentCounter.shouldShow())) {
                        if (activity.interstitialAds.isAdReady() && BinaryUtility.isZeroOrOne(activity.activityState)) {
                            androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.CustomAlertDialog).create();
                            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            if(inflater != null) {
                                View layout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                                Button cancel = layout.findViewById(R.id.buttoncancel_rewardedvideo);
                                Button ok = layout.findViewById(R.id.buttonwatch_rewardedvideo);
                                Button buy = layout.findViewById(R.id.buttonbuy_rewardedvideo);
                                cancel.setOnClickListener(v -> {
                                    try {
                                        alertDialog.dismiss();
                                    } catch (Exception e) {
                                        new ErrorLogger().logError(activity,"CommunityFullscreenActivity", "onClick", e.getMessage(), 2, true, activity.activityState);
                                    }
                                });
                                ok.setOnClickListener(v -> {
                                    try {
                                        // Showing the ad hands off to the interstitial callback
                                        // set in initializeClick, which resets the open counter.
                                        activity.interstitialAds.showInterstitialRewarded();
                                        alertDialog.dismiss();
                                    } catch (Exception e) {
                                        new ErrorLogger().logError(activity,"CommunityFullscreenActivity", "onClick", e.getMessage(), 2, true, activity.activityState);
                                    }
                                });
                                // Buying opens the billing screen; like cancel, it leaves the
                                // counters unchanged.
                                buy.setOnClickListener(v -> {
                                    try {
                                        Intent purchaseintent = new Intent(activity, InAppBillingActivity.class);
                                        activity.startActivity(purchaseintent);
                                        alertDialog.dismiss();
                                    } catch (Exception e) {
                                        new ErrorLogger().logError(activity,"CommunityFullscreenActivity", "onClick", e.getMessage(), 2, true, activity.activityState);
                                    }
                                });
                                alertDialog.setView(layout);
                                alertDialog.show();
                            }
                        }
                    }
            }
        } catch (Exception e){
            new ErrorLogger().logError(activity, "CommunityFullscreenActivity","onPageSelected", e.getMessage(),0,true, activity.activityState);
        }
    }
}
