/*
 * Shows User rows from the activity's loadMoreLikes paging in a RecyclerView, putting a banner-ad
 * row after every run of viewholderbanner_small_show users and requesting more when the last row
 * is bound. A tap on a user that passes checkUser builds an Intent to AuthorActivity with a
 * transition on the user's photo and keeps both in fields. openWithReward then opens it directly,
 * shows the rewarded-ad dialog, or holds it back. The AdsManager callback registered at
 * construction and startPendingIntent read the same fields, so the last tapped user is the one
 * opened after an ad.
 */
package com.garmera.creative.wallpaper;

import core.AdCounter;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.purchase.Premium;
import app.session.User;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.author.AuthorActivity;

import java.util.ArrayList;

public class WallpaperLikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list reference is kept, not copied, so each count and lookup sees the
     * activity's current users.
     */
    private final ArrayList<User> items;
    private final WallpaperLikesActivity activity;
    private AdsManager rewardedVideo;
    private InterstitialRewardedCounter interstitial;
    private Premium subscription;
    private AdCounter adCounter;
    /**
     * Hold the target of the latest tap until startPendingIntent runs. A later tap overwrites a
     * user still waiting on an ad.
     */
    private Intent pendingIntent;
    private ActivityOptions activityOptions;

    WallpaperLikesAdapter(ArrayList<User> dataset, WallpaperLikesActivity activity) {
        items = dataset;
        this.activity = activity;

        // The callback registration needs the AdsManager that initializeFields creates, so this
        // order matters.
        try {
            initializeFields();
            initializeAdCallback();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "WallpaperLikesAdapter", e.getMessage(), 0, true, activity.activityState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;

        try {
            // Type 1 marks a banner slot from getItemViewType, and every other type is a user row.
            if (i == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, viewGroup, false);
                viewHolder = new BannerViewHolder(activity, view);
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_user, viewGroup, false);
                viewHolder = new LikesViewHolder(view);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityState);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        try {
            // More likes are requested from the last row only when the list size is an exact
            // multiple of serverurl_scrolllimit. With a limit of 20, a size of 60 triggers a
            // request and 47 does not.
            if (i == getItemCount() - 1) {
                if (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    activity.loadMoreLikes();
                }
            }

            // With viewholderbanner_small_show at 3, positions 3, 7 and 11 are banners, and
            // position 6 reads items[6 - 6/4], which is items[5].
            if (getItemViewType(i) == 1) {
                ((BannerViewHolder)viewHolder).load();
            } else {
                // index in items, leaving out the banner rows above this position
                int realPosition = i - i / (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1);

                LikesViewHolder holderUser = (LikesViewHolder)viewHolder;
                User user = items.get(realPosition);

                // A user that fails checkUser gets a cleared row with no photo, text or click
                // listener.
                if(activity.userUtility.checkUser(user)) {
                    // The photo, name and nickname come from userUtility and are filled only after
                    // checkUser accepts the user.
                    activity.userUtility.setPhoto(user, holderUser.imageView);
                    holderUser.postText.setText(activity.userUtility.getName(user));
                    holderUser.nickText.setText(activity.userUtility.getNickname(user));

                    // The listener captures this bind's user and holder, so a recycled row always
                    // opens the user it currently shows.
                    holderUser.layout.setOnClickListener(v -> {
                        try {
                            // getBundle is called with null and false, and the likesLoadState
                            // refresh time is added under the refresh key.
                            Bundle userBundle = activity.userUtility.getBundle(user, null, false);
                            userBundle.putLong("refresh", activity.likesLoadState.getRefreshTime());

                            pendingIntent = new Intent(activity, AuthorActivity.class);
                            pendingIntent.putExtras(userBundle);

                            // The shared-element transition runs from the row's photo and is named
                            // by the user's id.
                            activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, holderUser.imageView, user.getUserId());

                            openWithReward();
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                        }
                    });
                } else {
                    // Rows are recycled, so without this reset a rejected user would show the
                    // previous user's photo and text and open that user on tap.
                    holderUser.imageView.setImageDrawable(null);
                    holderUser.postText.setText("");
                    holderUser.nickText.setText("");
                    holderUser.layout.setOnClickListener(null);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityState);
        }
    }

    @Override
    public int getItemCount() {
        // With n users and k = viewholderbanner_small_show, one banner is added per full k users.
        // For example, n = 7 and k = 3 gives 7 + 2 = 9 rows, and the last row, position 8, maps to
        // items[8 - 2]. A failure yields 0 rows.
        int size = 0;

        try {
            size = items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_small_show));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
        }

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        try {
            // Marks every (k + 1)th row as a banner, keeping it in step with getItemCount and the
            // index shift in onBindViewHolder. A failure yields type 0.
            viewType = (position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == 0 ? 1 : 0;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
        }

        return viewType;
    }

    /**
     * Builds the premium check, the ads manager and both counters, and clears the pending target
     * so nothing opens before a tap.
     */
    private void initializeFields() {
        try {
            subscription = new Premium(activity);
            rewardedVideo = new AdsManager(activity);
            interstitial = new InterstitialRewardedCounter(activity);
            adCounter = new AdCounter(activity);
            pendingIntent = null;
            activityOptions = null;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "initialize_var", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void initializeAdCallback() {
        try {
            // When AdsManager invokes this callback, it traces and records the show, resets
            // adCounter, releases the used ad, and then opens the stored user. The open then
            // counts once against the fresh counter.
            rewardedVideo.setCallback(() -> {
                try {
                    rewardedVideo.sendTraceAdsStart();
                    interstitial.recordShow();
                    adCounter.reset();
                    rewardedVideo.destroyInterstitialRewarded();
                    startPendingIntent();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "success", e.getMessage(), 2, true, activity.activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "initialize_click", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Premium users open immediately. Otherwise an ad is due if the interstitial counter asks for
     * one, or if no skip is pending and adCounter asks. If an ad is due, loaded, and activityState
     * is zero or one, the dialog appears. If an ad is due but cannot be shown, the user opens
     * unless the show limit is reached, which only sends the stop trace. If no ad is due, the user
     * opens.
     */
    private void openWithReward() {
        try {
            if (subscription.isPremium()) {
                startPendingIntent();
            } else {
                if (interstitial.shouldShow() || (!interstitial.isSkipNext() && adCounter.shouldShow())) {
                    if (rewardedVideo.isAdReady() && BinaryUtility.isZeroOrOne(activity.activityState)) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        @SuppressLint("InflateParams") LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        if (inflater != null) {
                            @SuppressLint("InflateParams") View promptView = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                            final Button button1 = promptView.findViewById(R.id.buttoncancel_rewardedvideo);
                            final Button button2 = promptView.findViewById(R.id.buttonwatch_rewardedvideo);
                            final Button button3 = promptView.findViewById(R.id.buttonbuy_rewardedvideo);

                            // Dismissing leaves pendingIntent set and does not open the user.
                            button1.setOnClickListener(v2 -> {
                                try {
                                    alertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                                }
                            });

                            // Opening happens later, from the AdsManager callback.
                            button2.setOnClickListener(v2 -> {
                                try {
                                    rewardedVideo.showInterstitialRewarded();
                                    alertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                                }
                            });

                            // The buy button opens the billing screen instead of the author
                            // screen.
                            button3.setOnClickListener(v2 -> {
                                try {
                                    Intent intent1 = new Intent(activity, InAppBillingActivity.class);
                                    activity.startActivity(intent1);
                                    alertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                                }
                            });

                            alertDialog.setView(promptView);
                            alertDialog.show();
                        }
                    } else {
                        if (adCounter.isShowLimitReached()) {
                            rewardedVideo.sendTraceAdsStop();
                        } else {
                            startPendingIntent();
                        }
                    }
                } else {
                    startPendingIntent();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "initialize_openintent", e.getMessage(), 2, true, activity.activityState);
        }
    }

    /**
     * Preloads under the same conditions openWithReward checks, so the dialog can appear on a
     * later tap. It skips premium users and an ad that is already loaded.
     */
    private void loadInterstitialRewarded() {
        try {
            if (!subscription.isPremium()) {
                if (interstitial.shouldShow() || (!interstitial.isSkipNext() && adCounter.shouldShow())) {
                    if (!rewardedVideo.isAdReady()) {
                        rewardedVideo.loadInterstitialRewarded();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "load_interstitialrewarded", e.getMessage(), 1, false, activity.activityState);
        }
    }

    /**
     * Has no effect before the first tap. It uses the transition options when they produce a
     * bundle. For non-premium users, each open clears the skip flag and adds one open to
     * adCounter.
     */
    private void startPendingIntent() {
        try {
            if (pendingIntent != null) {
                if (activityOptions != null && activityOptions.toBundle() != null) {
                    activity.startActivity(pendingIntent, activityOptions.toBundle());
                } else {
                    activity.startActivity(pendingIntent);
                }

                if (!subscription.isPremium()) {
                    interstitial.setSkipNext(false);
                    adCounter.addOpenCount();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "open_intent", e.getMessage(), 2, true, activity.activityState);
        }
    }

    public void destroyAds() {
        try {
            rewardedVideo.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "destroy", e.getMessage(), 0, true, activity.activityState);
        }
    }

    public void pauseAds() {
        try {
            rewardedVideo.pauseBanner();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "pause", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Resuming the ads manager is followed by a preload of the rewarded ad.
     */
    public void resumeAds() {
        try {
            rewardedVideo.resume();
            loadInterstitialRewarded();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "resume", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Non-static so it can log through the adapter's activity. The row's layout, photo and two
     * text views are found once and reused on each bind.
     */
    public class LikesViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private ImageView imageView;
        private TextView postText, nickText;

        private LikesViewHolder(View itemView) {
            super(itemView);

            try {
                layout = itemView.findViewById(R.id.layoutuser_community);
                imageView = itemView.findViewById(R.id.imageviewuser_post);
                postText = itemView.findViewById(R.id.textviewuser_post);
                nickText = itemView.findViewById(R.id.textviewusernick_post);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperLikesAdapter", "ViewHolderWallpaperLikes", e.getMessage(), 0, true, activity.activityState);
            }
        }
    }
}
