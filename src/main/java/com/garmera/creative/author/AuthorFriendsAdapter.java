/*
 * Lists users from the host activity's paged data, inserts a small ad banner row after each
 * fixed-size group, and opens the tapped user's AuthorActivity. A tap stores the Intent and
 * scene-transition options in fields, and openIntentWithAd then either starts them, shows a dialog
 * offering a rewarded ad, or sends a stop trace without navigating. A successful ad runs the
 * callback set up at construction, which starts the same stored Intent. Premium status and two
 * persistent counters drive these choices, and startPendingIntent and the ad callback update the
 * counters. Resuming also preloads the rewarded ad.
 */
package com.garmera.creative.author;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.IntentCounter;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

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

import app.purchase.Premium;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;

import java.util.ArrayList;

import app.session.User;
import app.session.UserCache;

public class AuthorFriendsAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list reference; user rows index into it after the banner rows in front of
     * them are subtracted.
     */
    private final ArrayList items;
    private final AuthorFriendsActivity activity;
    /**
     * One manager handles the rewarded ad shown before navigation and the banner lifecycle calls.
     */
    private AdsManager rewardedVideo;
    /**
     * Set by the row click and consumed by startPendingIntent, possibly later from the ad
     * callback; it keeps the last tapped row's intent.
     */
    private Intent intent;
    /**
     * A null value, or a null bundle from it, makes startPendingIntent start without a transition.
     */
    private ActivityOptions options;
    /**
     * Premium users skip the ad offer, the preload and the counter updates, though banner rows are
     * still laid out.
     */
    private Premium adFree;
    private IntentCounter adsHelper;
    private InterstitialRewardedCounter interstitial;

    /**
     * setupClickCallbacks dereferences the ad manager that initVariables creates, so this order is
     * required. Separate catches mean a partial failure still leaves a constructed adapter, and
     * each method logs its own errors.
     */
    AuthorFriendsAdapter(ArrayList items, AuthorFriendsActivity activity) {

        this.items = items;
        this.activity = activity;

        try {

            initVariables();
            setupClickCallbacks();

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "AuthorFriendsAdapter", e.getMessage(), 0, true, this.activity.state);
        }

    }

    /**
     * The callback is registered once and reads the intent and options fields when it fires, so it
     * starts whichever row was tapped last.
     */
    private void setupClickCallbacks() {

        try {

            rewardedVideo.setCallback(() -> {

                // The reset and the ad disposal happen before startPendingIntent, which then also
                // clears skip-next and adds one open to the fresh counter.
                try {

                    /*
                    on success, reset the ad counters and start the pending intent
                    */
                    rewardedVideo.sendTraceAdsStart();
                    interstitial.recordShow();
                    adsHelper.reset();
                    rewardedVideo.destroyInterstitialRewarded();
                    startPendingIntent();

                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "success", e.getMessage(), 2, true, this.activity.state);
                }

            });

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "initialize_click", e.getMessage(), 0, true, this.activity.state);
        }

    }

    /**
     * The stored intent starts at once for premium users or when no ad is called for. Otherwise, a
     * ready ad in state 0 or 1 gets a dialog; failing that, the intent starts unless the show
     * limit is reached, in which case only a stop trace is sent.
     */
    private void openIntentWithAd() {

        try {

            if (!adFree.isPremium()) {

                // The ad is called for when the interstitial counter says so, or when skip-next is
                // false and the open counter says so. With skip-next true, only the interstitial
                // counter can call for the ad.
                if (interstitial.shouldShow() || (!interstitial.isSkipNext() && adsHelper.shouldShow())) {

                    /*
                    ask the user before showing the ad
                    */
                    if (rewardedVideo.isAdReady() && BinaryUtility.isZeroOrOne(activity.state)) {

                        /*
                        create alert dialog
                        */
                        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog).create();
                        // A null inflater leaves the tap with no dialog and no navigation.
                        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (layoutInflater != null) {

                            View view = layoutInflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                            /*
                            set OnClickListener
                            */
                            View buttoncancel = (Button) view.findViewById(R.id.buttoncancel_rewardedvideo);
                            View buttonwatch = (Button) view.findViewById(R.id.buttonwatch_rewardedvideo);
                            View buttonbuy = (Button) view.findViewById(R.id.buttonbuy_rewardedvideo);

                            /*
                            Cancel
                            */
                            buttoncancel.setOnClickListener(v -> {

                                // Closing the dialog here drops the navigation for this tap.
                                try {

                                    alertDialog.dismiss();

                                } catch (Exception e) {
                                    new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "onClick", e.getMessage(), 2, true, this.activity.state);
                                }

                            });

                            /*
                            Watch
                            */
                            buttonwatch.setOnClickListener(v -> {

                                try {

                                    // The profile opens only through the success callback
                                    // registered in setupClickCallbacks, not from this listener.
                                    rewardedVideo.showInterstitialRewarded();
                                    alertDialog.dismiss();

                                } catch (Exception e) {
                                    new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "onClick", e.getMessage(), 2, true, this.activity.state);
                                }

                            });

                            /*
                            Buy
                            */
                            buttonbuy.setOnClickListener(v -> {

                                try {

                                    // This leads to the billing screen rather than the profile;
                                    // the stored intent is not started.
                                    Intent intentInAppBilling = new Intent(this.activity, InAppBillingActivity.class);
                                    this.activity.startActivity(intentInAppBilling);
                                    alertDialog.dismiss();

                                } catch (Exception e) {
                                    new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "onClick", e.getMessage(), 2, true, this.activity.state);
                                }

                            });

                            alertDialog.setView(view);
                            alertDialog.show();

                        }

                    } else {

                        /*
                        check if the ads show limit counter is reached
                        */
                        if (adsHelper.isShowLimitReached()) {

                            // Reached only when the dialog cannot be shown and the limit is
                            // reached, so this tap sends the trace without opening the profile.
                            rewardedVideo.sendTraceAdsStop();

                        } else {

                            /*
                            start intent
                            */
                            startPendingIntent();

                        }

                    }

                } else {

                    /*
                    start intent
                    */
                    startPendingIntent();

                }

            } else {

                /*
                start intent
                */
                startPendingIntent();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "initialize_openintent", e.getMessage(), 2, true, this.activity.state);
        }

    }

    /**
     * Creates the premium check, ad manager and counters, and clears the pending intent and
     * options.
     */
    private void initVariables() {

        try {

            adFree = new Premium(this.activity);
            rewardedVideo = new AdsManager(this.activity);
            intent = null;
            options = null;
            interstitial = new InterstitialRewardedCounter(this.activity);
            adsHelper = new IntentCounter(this.activity);

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "initialize_var", e.getMessage(), 0, true, this.activity.state);
        }

    }

    /**
     * Mirrors the ad condition in openIntentWithAd, so a rewarded ad is requested only when a
     * later tap may need it and none is loaded yet.
     */
    private void loadInterstitialRewarded() {

        try {

            if (!adFree.isPremium()) {

                if (interstitial.shouldShow() || (!interstitial.isSkipNext() && adsHelper.shouldShow())) {

                    /*
                    load ads
                    */
                    if (!rewardedVideo.isAdReady()) { rewardedVideo.loadInterstitialRewarded(); }

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "load_interstitialrewarded", e.getMessage(), 1, false, this.activity.state);
        }

    }

    /**
     * A null intent, as before any tap, makes this a no-op.
     */
    private void startPendingIntent() {

        try {

            if (intent != null) {

                if (options != null && (options.toBundle() != null)) {

                    /*
                    start intent
                    */
                    activity.startActivity(intent, options.toBundle());

                } else {

                    /*
                    start intent
                    */
                    activity.startActivity(intent);

                }

                /*
                update the ads counters when not premium
                */
                if (!adFree.isPremium()) {

                    // The counters move only after a successful start and only for non-premium
                    // users. Clearing skip-next lets the open counter's shouldShow decide again on
                    // the next tap.
                    interstitial.setSkipNext(false);

                    /*
                    increment total open count
                    */
                    adsHelper.addOpenCount();

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "open_intent", e.getMessage(), 2, true, this.activity.state);
        }

    }

    public void destroy() {

        try {

            rewardedVideo.destroy();

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "destroy", e.getMessage(), 0, true, this.activity.state);
        }

    }

    /**
     * Banners are paused here, and resume below both resumes the manager and preloads the rewarded
     * ad.
     */
    public void pause() {

        try {

            rewardedVideo.pauseBanner();

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "pause", e.getMessage(), 0, true, this.activity.state);
        }

    }

    public void resume() {

        try {

            rewardedVideo.resume();
            loadInterstitialRewarded();

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "resume", e.getMessage(), 0, true, this.activity.state);
        }

    }

    /**
     * Counts one banner per full group of users: with an interval of 5 and 10 users, 10 + 10/5 =
     * 12 rows. A zero interval throws on division, and the catch then reports 0 rows.
     */
    @Override
    public int getItemCount() {

        try {

            return items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_small_show));

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "getItemCount", e.getMessage(), 0, true, this.activity.state);
        }

        return 0;

    }

    /**
     * With an interval of 5, (position + 1) % 6 == 0 makes positions 5 and 11 banners; for 10
     * users that leaves positions 0 to 4 and 6 to 10 as users, and position 11 is the last row.
     */
    @Override
    public int getItemViewType(int position) {

        try {

            return (position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == 0 ? 1 : 0;

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "getItemCount", e.getMessage(), 0, true, this.activity.state);
        }

        return 0;

    }

    /**
     * The page request runs on each bind of the last row while the size is a multiple of the page
     * limit; a size of 0 has no rows, so nothing is requested from here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            /*
            load more data when reaching the end of the list and the list size is a multiple of the request limit
            */
            if (position == getItemCount()-1 && (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)) { activity.loadMoreFollowings(); }

            // The recomputed type matches the one onCreateViewHolder used for this holder, so the
            // casts below are consistent.
            if (getItemViewType(position) == 1) {

                /*
                binds ads data
                */
                ((BannerViewHolder) holder).load();

            } else {

                /*
                get the items array list position by removing the banners from the recycler list
                */
                int index = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1));

                /*
                recycler_user
                */
                FriendsUserViewHolder viewHolder = (FriendsUserViewHolder) holder;
                // For example, with an interval of 5, position 10 maps to 10 - 10/6 = 9, the tenth
                // user, and position 6 maps to 5.
                User user = (User) items.get(index);

                /*
                profileImage
                */
                activity.userConverter.setUserPhoto(user, viewHolder.image);

                /*
                textview name
                */
                viewHolder.title.setText(activity.userConverter.getDisplayName(user));

                /*
                textview nickname
                */
                viewHolder.nickname.setText(activity.userConverter.getDisplayNickname(user));

                /*
                onClick
                */
                viewHolder.layout.setOnClickListener(v -> {

                    try {

                        /*
                        intent
                        */
                        UserCache userCache = new UserCache(activity, activity.userSession, user.getUserId(), user.getCreativeNickname());
                        // The refresh value stored with the cached user is the same one put into
                        // the bundle for AuthorActivity.
                        userCache.updateCache(user, activity.initStatus.getRefresh(), false);
                        Bundle bundle = activity.userConverter.createBundle(user, null, false);
                        bundle.putLong("refresh", activity.initStatus.getRefresh());
                        // Stored in fields so that the ad callback can start this same intent
                        // after the listener returns.
                        intent = new Intent(activity, AuthorActivity.class);
                        intent.putExtras(bundle);
                        // The shared element is the avatar view, with the user id as its
                        // transition name.
                        options = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.image, user.getUserId());

                        /*
                        check if can show the ads and then start intent
                        */
                        openIntentWithAd();

                    } catch (Exception e) {
                        new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "onClick", e.getMessage(), 2, true, this.activity.state);
                    }

                });

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.state);
        }

    }

    /**
     * Returns a banner holder for type 1 and a user holder for any other type, or null after
     * logging a failure.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            if (viewType == 1) {

                /*
                recycler_ads_banner small
                */
                View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(this.activity, view);

            } else {

                /*
                recycler_user
                */
                View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_user, parent, false);
                return new FriendsUserViewHolder(view);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "AuthorFriendsAdapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.state);
        }

        return null;

    }

    /**
     * The inner class gives its constructor access to the outer activity for logging, and
     * onBindViewHolder reads its views directly.
     */
    public class FriendsUserViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private ImageView image;
        private TextView title;
        private TextView nickname;

        private FriendsUserViewHolder(View view) {

            super(view);

            try {

                this.layout = view.findViewById(R.id.layoutuser_community);
                this.image = view.findViewById(R.id.imageviewuser_post);
                this.title = view.findViewById(R.id.textviewuser_post);
                this.nickname = view.findViewById(R.id.textviewusernick_post);

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorFriendsAdapter", "ViewHolderUser", e.getMessage(), 0, true, activity.state);
            }

        }

    }

}
