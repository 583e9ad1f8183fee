/*
 * Shows the blocked-user list in a RecyclerView and inserts a banner ad row after each group of
 * R.integer.viewholderbanner_small_show users. Tapping a user row stores a pending intent for
 * AuthorActivity, then showRewardedDialog decides what happens. Premium users go straight through.
 * Other users may first be offered a dialog to watch an ad or buy premium, depending on the
 * interstitial and intent counters and whether an ad is loaded. The ad manager's callback, the
 * dialog path and the no-ad path all end in openIntent, which reads the pending intent and
 * options. The host activity forwards its pause, resume and destroy calls here so the ad manager
 * follows its lifecycle.
 */
package com.garmera.creative.author;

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

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;

import java.util.ArrayList;

public class BlockedAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so users the activity adds to this list show up on the next count or bind
     * without copying; it holds only users, never banner rows.
     */
    private final ArrayList items;
    private final BlockedActivity activity;
    private Premium premiumStatus;
    private AdsManager rewardedVideoManager;
    private InterstitialRewardedCounter interstitialManager;
    private IntentCounter intentCounter;
    /**
     * Written by a row's click listener and read by openIntent. Reading can happen later, from the
     * ad callback, so the tapped row's data must live in fields rather than locals; while null,
     * openIntent does nothing.
     */
    private Intent pendingIntent;
    private ActivityOptions pendingOptions;

    BlockedAdapter(ArrayList blocked, BlockedActivity from) {
        final String TAG = "BlockedAdapter";

        items = blocked;
        activity = from;

        // initializeVariables must run first because initializeClick registers a callback on
        // rewardedVideoManager. Since initializeVariables catches its own errors, a failed setup
        // leaves that field null, and the NPE is then logged by initializeClick.
        try {
            initializeVariables();

            initializeClick();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, TAG, "BlockedAdapter", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeVariables() {
        final String TAG = "initialize_var";

        try {
            premiumStatus = new Premium(activity);
            rewardedVideoManager = new AdsManager(activity);
            pendingIntent = null;
            pendingOptions = null;
            interstitialManager = new InterstitialRewardedCounter(activity);
            intentCounter = new IntentCounter(activity);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeClick() {
        final String TAG = "initialize_click";

        try {
            // Runs when the ad manager fires its callback. It records the show and resets the
            // intent counter before openIntent, so the addOpenCount made there counts from the
            // fresh reset. It also destroys the current ad, so another must be loaded, which
            // resume does.
            rewardedVideoManager.setCallback(() -> {
                final String TAG2 = "success";
                try {
                    rewardedVideoManager.sendTraceAdsStart();
                    interstitialManager.recordShow();
                    intentCounter.reset();
                    rewardedVideoManager.destroyInterstitialRewarded();
                    openIntent();
                } catch (Exception e2) {
                    new ErrorLogger().logError(activity, "BlockedAdapter", TAG2, e2.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Called after a tap has set pendingIntent, and chooses between opening it at once, showing
     * the ad offer, or staying put.
     */
    private void showRewardedDialog() {
        final String TAG = "initialize_openintent";

        try {
            if (premiumStatus.isPremium()) {
                openIntent();
            } else {
                // An ad is due when the interstitial counter asks for one, or when the intent
                // counter does and the next ad is not flagged to be skipped; otherwise the intent
                // opens at once.
                if (interstitialManager.shouldShow() || (!interstitialManager.isSkipNext() && intentCounter.shouldShow())) {
                    // The dialog is only built when an ad is already loaded and the activity's
                    // lifecycleState passes BinaryUtility.isZeroOrOne.
                    if (rewardedVideoManager.isAdReady() && BinaryUtility.isZeroOrOne(activity.lifecycleState)) {
                        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog).create();

                        LayoutInflater inflater = (LayoutInflater) (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                        if (inflater != null) {
                            // Inflated with a null parent because AlertDialog.setView attaches it
                            // later. If the inflater is null, no dialog appears and the intent is
                            // not opened.
                            View dialogView = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                            Button cancel = dialogView.findViewById(R.id.buttoncancel_rewardedvideo);
                            Button confirm = dialogView.findViewById(R.id.buttonwatch_rewardedvideo);
                            Button buy = dialogView.findViewById(R.id.buttonbuy_rewardedvideo);

                            cancel.setOnClickListener(v -> {
                                final String TAG2 = "onClick";
                                try {
                                    dialog.dismiss();
                                } catch (Exception e2) {
                                    new ErrorLogger().logError(activity, "BlockedAdapter", TAG2, e2.getMessage(), 2, true, activity.lifecycleState);
                                }
                            });

                            // Only shows the ad and closes the dialog; the pending intent opens
                            // later, through the callback set in initializeClick.
                            confirm.setOnClickListener(v -> {
                                final String TAG2 = "onClick";
                                try {
                                    rewardedVideoManager.showInterstitialRewarded();
                                    dialog.dismiss();
                                } catch (Exception e2) {
                                    new ErrorLogger().logError(activity, "BlockedAdapter", TAG2, e2.getMessage(), 2, true, activity.lifecycleState);
                                }
                            });

                            // Opens the purchase screen instead of the author page; the pending
                            // intent is left unopened.
                            buy.setOnClickListener(v -> {
                                final String TAG2 = "onClick";
                                try {
                                    Intent buyIntent = new Intent(activity, InAppBillingActivity.class);
                                    activity.startActivity(buyIntent);    //start buy page
                                    dialog.dismiss();
                                } catch (Exception e2) {
                                    new ErrorLogger().logError(activity, "BlockedAdapter", TAG2, e2.getMessage(), 2, true, activity.lifecycleState);
                                }
                            });

                            dialog.setView(dialogView);
                            dialog.show();
                        }
                    } else {
                        // An ad was due but none is ready. Once the intent counter's limit is
                        // reached, the tap is only traced and nothing opens; below the limit the
                        // user gets through without an ad.
                        if (intentCounter.isShowLimitReached()) {
                            rewardedVideoManager.sendTraceAdsStop();
                        } else {
                            openIntent();
                        }
                    }
                } else {
                    openIntent();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    /**
     * Uses the same gate as showRewardedDialog, so an ad is fetched only when a later tap could
     * need one, and never for premium users or while one is already loaded.
     */
    private void loadInterstitialRewarded() {
        final String TAG = "load_interstitialrewarded";

        try {
            if (!premiumStatus.isPremium()) {
                if (interstitialManager.shouldShow() || (!interstitialManager.isSkipNext() && intentCounter.shouldShow())) {
                    if (!rewardedVideoManager.isAdReady()) {
                        rewardedVideoManager.loadInterstitialRewarded();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Launches pendingIntent with the shared-element options when they yield a bundle, or as a
     * plain start otherwise.
     */
    private void openIntent() {
        final String TAG = "open_intent";

        try {
            if (pendingIntent != null) {
                if (pendingOptions != null && pendingOptions.toBundle() != null) {
                    activity.startActivity(pendingIntent, pendingOptions.toBundle());
                } else {
                    activity.startActivity(pendingIntent);
                }

                // Only non-premium opens are counted, and each one clears the skip flag so the
                // next gate check can consider the intent counter again.
                if (!premiumStatus.isPremium()) {
                    interstitialManager.setSkipNext(false);
                    intentCounter.addOpenCount();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    public void destroy() {
        final String TAG = "destroy";

        try {
            rewardedVideoManager.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void pause() {
        final String TAG = "pause";

        try {
            // Only the banner is paused; the rewarded ad is left as it is.
            rewardedVideoManager.pauseBanner();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void resume() {
        final String TAG = "resume";

        try {
            rewardedVideoManager.resume();
            // Runs after the manager resumes, so an ad used up by the callback is fetched again
            // for the next tap.
            loadInterstitialRewarded();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        final String TAG = "getItemCount";

        try {
            int totalitems = items.size();

            // One banner row is added for each full group of users. Example with a group size of
            // 5: 12 users give 12 + 12/5 = 14 rows, and 4 users give 4 rows.
            totalitems += (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_small_show));

            return totalitems;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        final String TAG = "getItemCount";

        try {
            int viewType = 0;

            // A row is a banner when its 1-based position is a multiple of group size + 1. With 5:
            // positions 5 and 11 are banners, so each banner follows exactly five users.
            if (((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1)) == 0) {
                viewType = 1;  //banner position
            }

            return viewType;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String TAG = "onBindViewHolder";

        try {
            // More users are requested when the last row is bound and the list size is a whole
            // multiple of the page size, which suggests the last page was full. With a page of 20:
            // 40 users trigger a request, 37 do not.
            if (position == getItemCount() - 1 && ((items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0)) {   //scroll position
                activity.loadMoreBlocked();
            }

            if (getItemViewType(position) == 0) { //item position

                // Subtracts the banners placed before this row. With a group size of 5, position
                // 12 has 12/6 = 2 banners before it, so it maps to user 10, and position 4 maps to
                // user 4.
                int realPosition = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1));   //exclude 1 view every viewholderbanner_small_show views

                BlockedViewHolder userholder = (BlockedViewHolder) holder;

                User user = (User) items.get(realPosition);

                // When checkUser fails, the text, image and click listener of this holder are cleared.
                if (activity.userMapper.checkUser(user)) {
                    activity.userMapper.setUserImage(user, userholder.imageUser);

                    userholder.textUser.setText(activity.userMapper.getDisplayName(user));

                    userholder.textNick.setText(activity.userMapper.getNickname(user));

                    userholder.layoutUser.setOnClickListener(v -> {
                        final String TAG2 = "onClick";

                        try {
                            Bundle bundle = activity.userMapper.createBundle(user, null, false);
                            bundle.putLong("refresh", activity.loadState.getRefresh());

                            pendingIntent = new Intent(activity, AuthorActivity.class);
                            pendingIntent.putExtras(bundle);
                            // The user id is the shared-element name for the avatar transition
                            // into AuthorActivity.
                            pendingOptions = ActivityOptions.makeSceneTransitionAnimation(activity, userholder.imageUser, user.getId());

                            showRewardedDialog();
                        } catch (Exception e2) {
                            new ErrorLogger().logError(activity, "BlockedAdapter", TAG2, e2.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });
                } else {
                    // Holders are recycled, so without this reset a row would keep the previous
                    // user's picture, text and click target.
                    Glide.with(activity).clear(userholder.imageUser);
                    userholder.imageUser.setImageDrawable(null);
                    userholder.textUser.setText("");
                    userholder.textNick.setText("");
                    userholder.layoutUser.setOnClickListener(null);
                }
            } else {    //banner position
                BannerViewHolder bannerviewholder = (BannerViewHolder) holder;
                // Banner rows carry no user; the holder loads its own ad.
                bannerviewholder.load();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final String TAG = "onCreateViewHolder";

        try {
            // viewType 1 is the banner type that getItemViewType returns.
            if (viewType == 1) {    //banner view
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);

                return new BannerViewHolder(activity, view);
            } else {    //item view
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_user, parent, false);
                return new BlockedViewHolder(view);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
    }

    /**
     * Caches one user row's views so binding does not search the layout each time; as an inner
     * class it can reach activity for error logging.
     */
    public class BlockedViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layoutUser;
        private ImageView imageUser;
        private TextView textUser;
        private TextView textNick;

        private BlockedViewHolder(View view) {
            super(view);

            final String TAG = "ViewHolderBlocked";

            try {
                layoutUser = view.findViewById(R.id.layoutuser_community);
                imageUser = view.findViewById(R.id.imageviewuser_post);
                textUser = view.findViewById(R.id.textviewuser_post);
                textNick = view.findViewById(R.id.textviewusernick_post);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "BlockedAdapter", TAG, e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
