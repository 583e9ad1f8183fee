/*
 * Shows a list of users as rows, with a banner ad row inserted after every N users, where N is the
 * viewholderbanner_small_show integer resource, and asks the activity for more when the last row
 * is bound after a full page. Tapping a user stores an intent to AuthorActivity plus a
 * shared-element transition in pendingIntent and pendingOptions, then checkRewardedAccess decides
 * whether to open it at once, offer a rewarded ad or a purchase in a dialog, or stop. The rewarded
 * ad's success callback, registered at construction, opens the same stored intent. resume preloads
 * that ad under exactly the conditions in which a tap would need it.
 */
package com.garmera.creative.ringtones;

import app.core.ErrorLogger;
import core.AdCounter;
import app.core.BinaryUtility;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.author.AuthorActivity;

import java.util.ArrayList;

import app.purchase.Premium;
import app.session.User;

public class RingtonesLikesAdapter extends RecyclerView.Adapter {

    private final ArrayList items;
    private final RingtonesLikesActivity activity;

    private Premium premiumChecker;
    private AdsManager rewardedAds;
    /**
     * Navigation waiting on the ad gate: set by a user row click and read by openPendingIntent,
     * both directly and from the rewarded ad callback; each new click overwrites both fields.
     */
    private Intent pendingIntent;
    private ActivityOptions pendingOptions;
    private InterstitialRewardedCounter interstitialAds;
    private AdCounter rewardedVideo;

    /**
     * Keeps the caller's list itself rather than a copy, so users the activity adds later are
     * counted here. initializeVariables must run before initializeListeners, which dereferences
     * rewardedAds.
     */
    RingtonesLikesAdapter(ArrayList arrayList, RingtonesLikesActivity activity) {

        this.items = arrayList;
        this.activity = activity;

        try {
            initializeVariables();
            initializeListeners();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "RingtonesLikesAdapter",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }

    }

    private void initializeListeners() {
        try {

            // Runs when a rewarded ad completes. It records the show, resets the rewarded video
            // counter and releases the ad before opening the stored intent. After the Watch
            // button, this is the only place navigation happens.
            rewardedAds.initializeAds(() -> {
                try {
                    rewardedAds.sendTraceAdsStart();
                    interstitialAds.recordShow();
                    rewardedVideo.reset();
                    rewardedAds.destroyInterstitialRewarded();
                    openPendingIntent();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "success",
                            e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "initialize_click",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * The branches are tried in order. Premium users open the intent directly, and so do
     * non-premium users for whom neither counter asks for an ad. If an ad is loaded and
     * BinaryUtility.isZeroOrOne accepts activity.lifecycleState, a dialog is shown. If the show
     * limit is reached, only a stop trace is sent and nothing opens. Otherwise the intent opens
     * without an ad.
     */
    private void checkRewardedAccess() {
        try {

            if (premiumChecker.isPremium()) {
                openPendingIntent();
            } else if (!interstitialAds.shouldShow() &&
                    (interstitialAds.isSkipNext() || !rewardedVideo.shouldShow())) {
                openPendingIntent();
            } else if (this.rewardedAds.isRewardedLoaded() && BinaryUtility.isZeroOrOne(activity.lifecycleState)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                AlertDialog alertDialog = builder.create();
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // If no inflater is returned, no dialog appears and the stored intent stays
                // unopened.
                if (layoutInflater != null) {
                    View root = layoutInflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                    Button buttonCancel = root.findViewById(R.id.buttoncancel_rewardedvideo);
                    Button buttonWatch = root.findViewById(R.id.buttonwatch_rewardedvideo);
                    Button buttonBuy = root.findViewById(R.id.buttonbuy_rewardedvideo);

                    // Cancel only closes the dialog; the stored intent is not opened.
                    buttonCancel.setOnClickListener(v -> {
                        try {
                            alertDialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "onClick",
                                    e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });

                    // Watching does not open the intent here; that waits for the success callback
                    // set in initializeListeners.
                    buttonWatch.setOnClickListener(v -> {
                        try {
                            rewardedAds.showInterstitialRewarded();
                            alertDialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "onClick",
                                    e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });

                    // Buying opens the billing screen instead of the stored intent.
                    buttonBuy.setOnClickListener(v -> {
                        try {
                            Intent intent = new Intent(activity, InAppBillingActivity.class);
                            activity.startActivity(intent);
                            alertDialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "onClick",
                                    e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });

                    alertDialog.setView(root);
                    alertDialog.show();
                }
            } else if (this.rewardedVideo.isShowLimitReached()) {
                // Reached when no ad is ready, or the lifecycle state is rejected, and the limit
                // is hit: navigation is blocked and only a stop trace is sent.
                rewardedAds.sendTraceAdsStop();
            } else {
                openPendingIntent();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "initialize_openintent",
                    e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    private void initializeVariables() {
        try {
            this.premiumChecker = new Premium(this.activity);
            this.rewardedAds = new AdsManager(this.activity);
            this.pendingIntent = null;
            this.pendingOptions = null;
            this.interstitialAds = new InterstitialRewardedCounter(this.activity);
            this.rewardedVideo = new AdCounter(this.activity);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "initialize_var",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void loadInterstitialRewarded() {
        try {

            // This test is the exact negation of the direct-open test in checkRewardedAccess,
            // combined with not being premium. An ad is therefore fetched only when a tap would
            // need one, and never while one is already loaded.
            if (!this.premiumChecker.isPremium() && (interstitialAds.shouldShow() ||
                    (!this.interstitialAds.isSkipNext() && this.rewardedVideo.shouldShow()))) {
                if (!this.rewardedAds.isRewardedLoaded()) {
                    this.rewardedAds.loadInterstitialRewarded();
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "load_interstitialrewarded",
                    e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Does nothing while no intent is stored. A shared-element transition is used when the options
     * yield a bundle, otherwise a plain start. For non-premium users each opening clears the skip
     * flag and increments the open count, so the counters advance only when navigation really
     * happens.
     */
    private void openPendingIntent() {
        try {
            if (this.pendingIntent != null) {
                if (this.pendingOptions != null && this.pendingOptions.toBundle() != null) {
                    this.activity.startActivity(this.pendingIntent, this.pendingOptions.toBundle());
                } else {
                    this.activity.startActivity(this.pendingIntent);
                }
                if(!this.premiumChecker.isPremium()) {
                    this.interstitialAds.setSkipNext(false);
                    this.rewardedVideo.addOpenCount();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "open_intent",
                    e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    public void destroy() {
        try {
            this.rewardedAds.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "destroy",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Forwards only to the banner pause, whereas resume calls rewardedAds.resume and then preloads
     * the rewarded ad.
     */
    public void pause() {
        try {
            this.rewardedAds.pauseBanner();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "pause",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void resume() {
        try {
            this.rewardedAds.resume();
            loadInterstitialRewarded();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "resume",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // Adds one banner slot per full group of N users: with N = 5 and 12 users, 12 + 12 / 5
            // = 14 rows. If the resource lookup or division fails, the error is logged and 0 rows
            // are reported.
            return items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_small_show));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "getItemCount",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With N = 5 and 14 rows, (5 + 1) % 6 and (11 + 1) % 6 are zero, so positions 5 and 11 are
        // banners, matching the two slots counted in getItemCount.
        try {
            // Every (N + 1)th position holds a banner (type 1)
            return ((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == 0) ?
                    1 : 0;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "getItemViewType",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
        return 0;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {

            // A list size that is a whole multiple of serverurl_scrolllimit is taken as a full
            // page, so binding the last row asks the activity for the next one. With a limit of
            // 20, 40 users triggers loadMoreLikes and 37 does not.
            if (position == this.getItemCount() - 1) {
                if (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    activity.loadMoreLikes();
                }
            }

            if (getItemViewType(position) == 1) {
                ((BannerViewHolder) holder).load();
            } else {
                // Converts an adapter position to a list index by subtracting the banners before
                // it: with N = 5, position 13 becomes 13 - 13 / 6 = 11, the last of 12 users.
                position = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1));
                RingtonesLikesViewHolder ringtonesLikesViewHolder = (RingtonesLikesViewHolder) holder;
                User user = (User) this.items.get(position);
                if (this.activity.userUtility.isValid(user)) {
                    this.activity.userUtility.loadImage(user, ringtonesLikesViewHolder.imageViewPost);
                    ringtonesLikesViewHolder.textViewPost.setText(this.activity.userUtility.getTitle(user));
                    ringtonesLikesViewHolder.textViewNick.setText(this.activity.userUtility.getNick(user));

                    // Both pending fields are filled before checkRewardedAccess, because it and
                    // possibly the later ad callback open whatever they hold. The user id serves
                    // as the image's transition name, and "refresh" carries the cacheState time.
                    ringtonesLikesViewHolder.layoutUser.setOnClickListener(v -> {
                        try {
                            Bundle bundle = this.activity.userUtility.getBundle(user, null, false);
                            bundle.putLong("refresh", this.activity.cacheState.getTime());
                            pendingIntent = new Intent(this.activity, AuthorActivity.class);
                            pendingIntent.putExtras(bundle);
                            pendingOptions = ActivityOptions.makeSceneTransitionAnimation(this.activity, ringtonesLikesViewHolder.imageViewPost, user.getUserId());
                            checkRewardedAccess();
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "onClick",
                                    e.getMessage(), 2, true, activity.lifecycleState);
                        }

                    });
                } else {
                    // A recycled holder is cleared fully, including its click listener, so an
                    // invalid user shows no stale image or text and a tap cannot open the previous
                    // user.
                    Glide.with(activity).clear(ringtonesLikesViewHolder.imageViewPost);
                    ringtonesLikesViewHolder.textViewPost.setText("");
                    ringtonesLikesViewHolder.textViewNick.setText("");
                    ringtonesLikesViewHolder.layoutUser.setOnClickListener(null);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "onBindViewHolder",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {

            // Type 1 is what getItemViewType returns for banner slots; every other type gets a
            // user row.
            if (viewType == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(this.activity, view);
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_user,
                        parent, false);
                return new RingtonesLikesViewHolder(view);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "onCreateViewHolder",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
        return null;
    }

    public class RingtonesLikesViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layoutUser;
        private ImageView imageViewPost;
        private TextView textViewPost;
        private TextView textViewNick;

        /**
         * If a lookup fails, the error is logged and the remaining view fields stay null.
         */
        private RingtonesLikesViewHolder(View layoutView) {
            super(layoutView);
            try {
                this.layoutUser = (ConstraintLayout) layoutView.findViewById(R.id.layoutuser_community);
                this.imageViewPost = (ImageView) layoutView.findViewById(R.id.imageviewuser_post);
                this.textViewPost = (TextView) layoutView.findViewById(R.id.textviewuser_post);
                this.textViewNick = (TextView) layoutView.findViewById(R.id.textviewusernick_post);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesLikesAdapter", "ViewHolderRingtonesLikes",
                        e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
