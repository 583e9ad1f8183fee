/*
 * Page callback for the fullscreen homescreen pager that gates swiping for non-premium users.
 * Every page selection counts toward the ad limit and clears the skip-next flag. When a drag
 * starts and a rewarded interstitial is loaded, a dialog offers to watch it, buy, or cancel,
 * provided a reward is required or the limit is reached with no pending skip. The two callbacks
 * share state only through the activity's rewardState and adCounter.
 */
package com.garmera.creative.homescreen;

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

class RewardedVideoPageListener extends ViewPager2.OnPageChangeCallback {

    private final HomescreenFullscreenActivity activity;

    RewardedVideoPageListener(HomescreenFullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        try {
            // State 1 is ViewPager2.SCROLL_STATE_DRAGGING, so this runs when a user drag begins.
            // For example, a non-premium user with skipNext false, the limit reached and the ad
            // loaded gets the dialog; with skipNext true there is no dialog unless a reward is
            // required.
            if (state == 1 && !activity.premium.isPremium() && (activity.rewardState.isRewardedRequired() || (!activity.rewardState.isSkipNext() && activity.adCounter.isLimitReached())) && activity.interstitialRewardedSecondary.isLoaded()) {
                // No dialog unless activityStatus is zero or one.
                if (BinaryUtility.isZeroOrOne(activity.activityStatus)) {
                    // The dialog is created before the buttons are wired so that each listener can
                    // dismiss it.
                    AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog).create();
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // If no inflater is returned, nothing is shown and the drag goes on unchecked.
                    if (inflater != null) {
                        // The layout is inflated without a parent because setView attaches it to
                        // the dialog later.
                        View inflated = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                        Button cancel = inflated.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button ok = inflated.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buy = inflated.findViewById(R.id.buttonbuy_rewardedvideo);

                        cancel.setOnClickListener(view -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(activity, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activity.activityStatus);
                            }
                        });

                        ok.setOnClickListener(view -> {
                            try {
                                // The ad is shown before the dialog is dismissed, so if showing it
                                // throws, the dialog stays open.
                                activity.interstitialRewardedSecondary.showInterstitialRewarded();
                                dialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(activity, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activity.activityStatus);
                            }
                        });

                        buy.setOnClickListener(view -> {
                            try {
                                // Buy opens InAppBillingActivity first and then closes the dialog.
                                Intent intent = new Intent(activity, InAppBillingActivity.class);
                                activity.startActivity(intent);

                                dialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(activity, "HomescreenFullscreenActivity", "onClick", e.getMessage(), 2, true, activity.activityStatus);
                            }
                        });

                        // The view is attached only after all three buttons have listeners, just
                        // before showing.
                        dialog.setView(inflated);
                        dialog.show();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenFullscreenActivity", "onPageSelected", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // The homescreen is set up before the counters change, by the activity's own page
            // callback, which is registered before this one.

            if (!activity.premium.isPremium()) {
                // Clearing skipNext on each page lets the limit check apply again on the next
                // drag; premium users change neither value.
                activity.rewardState.setSkipNext(false);
                activity.adCounter.increment();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "HomescreenFullscreenActivity", "onPageSelected", e.getMessage(), 0, true, activity.activityStatus);
        }
    }
}
