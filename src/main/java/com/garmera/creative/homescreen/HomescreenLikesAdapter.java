/*
 * Shows a list of users who liked something, with one banner ad row after every N user rows, where
 * N is the resource integer viewholderbanner_small_show. Tapping a user builds an AuthorActivity
 * intent with a shared-element transition and stores it in pendingIntent. openWithAd then either
 * opens it at once, offers a rewarded-video dialog, or shows the ad directly. For ads, the
 * callback registered in the constructor opens the stored intent after the ad finishes. Binding
 * the last row asks the activity to load more likes, and the host must forward pause, resume and
 * destroy to the ad manager.
 */
package com.garmera.creative.homescreen;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.IntentCounter;
import app.purchase.Premium;
import app.session.User;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.author.AuthorActivity;

import java.util.ArrayList;

public class HomescreenLikesAdapter extends RecyclerView.Adapter {

    private final HomescreenLikesActivity activity;
    /**
     * Kept by reference, not copied; every element is cast to User when bound, so the list must
     * hold only User objects.
     */
    private final ArrayList items;
    private Premium premiumCheck;
    private AdsManager interstitialAds;
    /**
     * Written by a row click and read by openIntent, either right away or later from the ad
     * callback; neither field is cleared after use.
     */
    private Intent pendingIntent;
    private ActivityOptions transitionOptions;
    private InterstitialRewardedCounter rewardedAds;
    private IntentCounter videoRewards;

    /**
     * Caches the child views of one recycler_user row so binding does no repeated lookups.
     */
    public class LikesViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout userLayout;
        private ImageView postImage;
        private TextView postText;
        private TextView nickText;

        private LikesViewHolder(View view) {

            super(view);

            try {
                userLayout = (ConstraintLayout)view.findViewById(R.id.layoutuser_community);
                postImage = (ImageView)view.findViewById(R.id.imageviewuser_post);
                postText = (TextView)view.findViewById(R.id.textviewuser_post);
                nickText = (TextView)view.findViewById(R.id.textviewusernick_post);
            } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "ViewHolderHomescreenLikes", e.getMessage(), 0, true, activity.activityState); }
            }
    }

    /**
     * initializeVariables must run before initializeClicks because the callback is set on
     * interstitialAds; if creation throws, the error is logged and the fields stay null.
     */
    HomescreenLikesAdapter(ArrayList items, HomescreenLikesActivity activity) {
        this.items = items;
        this.activity = activity;
        try {
            initializeVariables();
            initializeClicks();
        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "HomescreenLikesAdapter", e.getMessage(), 0, true, activity.activityState); }
    }

    private void initializeClicks() {
        try {
            // Runs when the rewarded ad completes: it records the show, resets the open count, and
            // then opens the intent the tap had stored.
            interstitialAds.setCallback(() -> {
                try {
                    interstitialAds.destroyInterstitialRewarded();
                    rewardedAds.recordShow();
                    videoRewards.resetOpenCount();
                    interstitialAds.destroyInterstitialRewarded();
                    openIntent();
                } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "success", e.getMessage(), 2, true, activity.activityState); }
            });
        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "initialize_click", e.getMessage(), 0, true, activity.activityState); }
    }

    /**
     * Premium users open directly. Otherwise, if either counter says an ad is due, a ready ad
     * whose activityState passes BinaryUtility.isZeroOrOne gets the dialog. If the ad is not ready
     * but the show limit is reached, the ad is shown without asking. Every other case opens
     * directly.
     */
    private void openWithAd() {
        try {
            if(premiumCheck.isPremium()) {
                openIntent();
            } else if((rewardedAds.shouldShow() || (!rewardedAds.isSkipNext() && videoRewards.shouldShow()))) {
                if(interstitialAds.isAdReady() && BinaryUtility.isZeroOrOne(activity.activityState)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                    final AlertDialog dialog = builder.create();

                    LayoutInflater dialogInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (dialogInflater != null) {
                        View dialogView = dialogInflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                        Button cancelButton = (Button)dialogView.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button watchButton = (Button)dialogView.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buyButton = (Button)dialogView.findViewById(R.id.buttonbuy_rewardedvideo);

                        // Cancel only closes the dialog; the pending intent stays unopened and the
                        // user remains on this screen.
                        cancelButton.setOnClickListener(view -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception ve) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "onClick", ve.getMessage(), 2, true, activity.activityState); }
                        });

                        // The intent is not opened here; it opens from the completion callback set
                        // in initializeClicks.
                        watchButton.setOnClickListener(view -> {
                            try {
                                interstitialAds.showInterstitialRewarded();
                                dialog.dismiss();
                            } catch (Exception ve) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "onClick", ve.getMessage(), 2, true, activity.activityState); }
                        });

                        // Buying opens the billing screen in place of the author screen;
                        // pendingIntent is left as is.
                        buyButton.setOnClickListener(v -> {
                            try {
                                Intent intent = new Intent(activity, InAppBillingActivity.class);
                                activity.startActivity(intent);
                                dialog.dismiss();
                            } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "onClick", e.getMessage(), 2, true, activity.activityState); }
                        });

                        dialog.setView(dialogView);
                        dialog.show();
                    }
                } else if(videoRewards.isShowLimitReached()) {interstitialAds.showInterstitialRewarded(); }
                else {openIntent(); }
            } else {openIntent(); }
        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "initialize_openintent", e.getMessage(), 2, true, activity.activityState); }
    }

    private void initializeVariables() {
        try {
            premiumCheck = new Premium(activity);
            interstitialAds = new AdsManager(activity);
            pendingIntent = null;
            transitionOptions = null;
            rewardedAds = new InterstitialRewardedCounter(activity);
            videoRewards = new IntentCounter(activity);
        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "initialize_var", e.getMessage(), 0, true, activity.activityState); }
    }

    /**
     * Preloads the ad under the same premium and counter conditions as openWithAd, so a ready ad
     * is likely when the user taps; failures are logged with a different level and flag than
     * elsewhere.
     */
    private void loadInterstitialRewarded() {
        try {
            if(!premiumCheck.isPremium()) {
                if(rewardedAds.shouldShow() || (!rewardedAds.isSkipNext() && videoRewards.shouldShow())) {
                    if(!interstitialAds.isAdReady()) {interstitialAds.loadInterstitialRewarded(); }
                }
            }
        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "load_interstitialrewarded", e.getMessage(), 1, false, activity.activityState); }
    }

    /**
     * Does nothing while no row has been tapped. After launching, non-premium users get the skip
     * flag cleared and the open count raised, which feeds the next shouldShow check.
     */
    private void openIntent() {
        try {
            if(pendingIntent != null) {
                // The transition bundle is used only when options exist and produce a bundle;
                // otherwise a plain launch is made.
                if(transitionOptions != null && transitionOptions.toBundle() != null) {activity.startActivity(pendingIntent, transitionOptions.toBundle()); }
                else {activity.startActivity(pendingIntent); }
                if(!premiumCheck.isPremium()) {
                    rewardedAds.setSkipNext(false);
                    videoRewards.addOpenCount();
                }
            }
        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "open_intent", e.getMessage(), 2, true, activity.activityState); }
    }

    public void destroy() {
        try {
            interstitialAds.destroy();
        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "destroy", e.getMessage(), 0, true, activity.activityState); }
    }

    public void pause() {
        try {
            interstitialAds.pauseBanner();
        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "pause", e.getMessage(), 0, true, activity.activityState); }
    }

    /**
     * Besides resuming ads, this starts a preload so an ad can be ready for the next tap.
     */
    public void resume() {
        try {
            interstitialAds.resume();
            loadInterstitialRewarded();
        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "resume", e.getMessage(), 0, true, activity.activityState); }
    }

    @Override
    public int getItemCount() {
        // Adds one banner row per full group of N items, using integer division; with N=5 and 12
        // items there are 12 + 2 = 14 rows. Any exception yields 0 rows.
        try {return items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_small_show)); }
        catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState); }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A banner sits at every (N+1)th position; with N=5, positions 5 and 11 are banners, type
        // 1, and all others are user rows, type 0.
        try {if((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == 0) {return 1; } else {return 0; }}
        catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState); }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // Paging is requested only when the last row is bound and the item count is an exact
            // multiple of serverurl_scrolllimit. An empty list never binds, so it never triggers
            // this.
            if(position == getItemCount() - 1) {if((items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0) {activity.loadMoreLikes(); }}
            if(getItemViewType(position) == 1) {((BannerViewHolder)holder).load(); }
            else {
                // Converts the adapter position to a list index by subtracting the banners before
                // it; with N=5, position 7 gives 7 - 7/6 = 6.
                position = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1));
                LikesViewHolder like_holder = (LikesViewHolder)holder;
                final User user = (User)items.get(position);
                // When checkUser fails, the recycled row is blanked and its click listener removed
                // so data from an earlier binding is not shown or clickable.
                if(activity.userUtility.checkUser(user)) {
                    activity.userUtility.loadUserPhoto(user, like_holder.postImage);
                    like_holder.postText.setText(activity.userUtility.getUserDisplayName(user));
                    like_holder.nickText.setText(activity.userUtility.getUserNickname(user));
                    // The tap stores the intent and the options in fields instead of launching,
                    // because openWithAd may postpone the launch until an ad finishes.
                    like_holder.userLayout.setOnClickListener(view -> {
                        try {
                            Bundle auth_data = activity.userUtility.createUserBundle(user, null, false);
                            auth_data.putLong("refresh", activity.cacheState.getRefreshTime());
                            pendingIntent = new Intent(activity, AuthorActivity.class);
                            pendingIntent.putExtras(auth_data);
                            // The user id serves as the shared-element transition name for the
                            // photo view.
                            transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, like_holder.postImage, user.getUserId());
                            openWithAd();
                        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "onClick", e.getMessage(), 2, true, activity.activityState); }
                    });
                } else {
                    like_holder.postImage.setImageDrawable(null);
                    like_holder.postText.setText("");
                    like_holder.nickText.setText("");
                    like_holder.userLayout.setOnClickListener(null);
                }
            }
        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityState); }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // viewType 1 matches the banner positions from getItemViewType; if inflation throws,
            // null is returned despite the NonNull annotation.
            if(viewType == 1) {return new BannerViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false)); }
            else {return new LikesViewHolder(LayoutInflater.from(activity).inflate(R.layout.recycler_user, parent, false)); }
        } catch (Exception e) {new ErrorLogger().logError(activity, "HomescreenLikesAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityState); }
        return null;
    }
}
