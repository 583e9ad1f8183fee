/*
 * Feeds a RecyclerView with the users in a shared list, putting a banner ad row after every fixed
 * number of users, and sends taps on a user to the author screen through an ad gate. getItemCount,
 * getItemViewType and onBindViewHolder use the same spacing resource, so the row-to-item mapping
 * only holds while all three read the same value. Binding the last row can ask the activity for
 * the next page of likes. A tap stores a pending intent and transition in fields, and
 * openIntentWithAd decides to open it at once, offer a dialog or show an ad. The ad callback
 * registered in the constructor opens that stored intent afterwards. The host is expected to
 * forward pause, resume and destroy so the ad manager follows the activity lifecycle.
 */
package com.garmera.creative.community;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;
import app.core.IntentCounter;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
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

public class CommunityPostLikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final CommunityPostLikesActivity activity;
    private Premium premium;
    private AdsManager adsManager;
    /**
     * Raw list holding the same reference the activity passed in, so pages the activity appends
     * show up here; entries are cast to User when bound.
     */
    private final ArrayList items;
    /**
     * Pending navigation set by a row tap and read by openIntent, both directly and from the ad
     * callback; a later tap overwrites it.
     */
    private Intent intent;
    private ActivityOptions activityOptions;
    private InterstitialRewardedCounter interstitialRewardedCounter;
    private IntentCounter adCounter;

    /**
     * initializeVariables must run before initializeClick, because the callback is registered on
     * adsManager; if creation failed, the registration throws and is only logged.
     */
    CommunityPostLikesAdapter(ArrayList items, CommunityPostLikesActivity activity) {
        this.items = items;
        this.activity = activity;

        try {
            initializeVariables();
            initializeClick();

        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "CommunityPostLikesAdapter", exception.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * The callback runs when an interstitial or rewarded ad finishes: it records the show, resets
     * the intent counter and then opens the stored intent, so navigation resumes after the ad.
     */
    private void initializeClick() {

        try {
            adsManager.setCallback(() -> {

                try {
                    adsManager.destroyInterstitialRewarded();
                    interstitialRewardedCounter.recordShow();
                    adCounter.reset();
                    adsManager.destroyInterstitialRewarded();
                    openIntent();

                } catch (Exception exception) {
                    new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "success", exception.getMessage(), 2, true, activity.activityState);
                }
            });

        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "initialize_click", exception.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Checks run in order: premium users go straight through; then, if no ad is forced and the
     * skip flag is set or the intent counter is not due, the intent opens directly; then a ready
     * ad with the activity state check passing brings up a choice dialog; then an ad that is due
     * is shown without asking; otherwise the intent opens.
     */
    private void openIntentWithAd() {

        try {
            if (premium.isPremium()) {
                openIntent();

            } else if (!interstitialRewardedCounter.shouldShow() && (interstitialRewardedCounter.isSkipNext() || !adCounter.shouldShow())) {
                openIntent();

            } else if (adsManager.isAdReady() && BinaryUtility.isZeroOrOne(activity.activityState)) {

                final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog).create();
                LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (factory != null) {
                    View view = factory.inflate(R.layout.alertdialog_rewardedvideo, null);

                    Button dialogCancel = (Button) view.findViewById(R.id.buttoncancel_rewardedvideo);
                    Button dialogWatch = (Button) view.findViewById(R.id.buttonwatch_rewardedvideo);
                    Button dialogBuy = (Button) view.findViewById(R.id.buttonbuy_rewardedvideo);

                    // Cancel only dismisses, so the intent stays pending and nothing opens.
                    dialogCancel.setOnClickListener(v -> {

                        try {
                            dialog.dismiss();

                        } catch (Exception exception) {
                            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "onClick", exception.getMessage(), 2, true, activity.activityState);
                        }
                    });

                    // Watching opens nothing here; the callback from initializeClick opens the
                    // intent once the ad ends.
                    dialogWatch.setOnClickListener(v -> {

                        try {
                            adsManager.showInterstitialRewarded();
                            dialog.dismiss();

                        } catch (Exception exception) {
                            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "onClick", exception.getMessage(), 2, true, activity.activityState);
                        }
                    });

                    // Buying starts the billing screen instead of the pending intent.
                    dialogBuy.setOnClickListener(v -> {

                        try {
                            Intent intent = new Intent(activity, InAppBillingActivity.class);
                            activity.startActivity(intent);
                            dialog.dismiss();

                        } catch (Exception exception) {
                            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "onClick", exception.getMessage(), 2, true, activity.activityState);
                        }
                    });

                    dialog.setView(view);
                    dialog.show();
                }
            } else if (adCounter.isInterstitialDue()) {
                adsManager.showInterstitialRewarded();

            } else {
                openIntent();
            }

        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "initialize_openintent", exception.getMessage(), 2, true, activity.activityState);
        }
    }

    private void initializeVariables() {

        try {
            premium = new Premium(activity);
            adsManager = new AdsManager(activity);
            // Both start null so openIntent does nothing until a row has been tapped.
            intent = null;
            activityOptions = null;
            interstitialRewardedCounter = new InterstitialRewardedCounter(activity);
            adCounter = new IntentCounter(activity);

        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "initialize_var", exception.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * The condition is the exact negation of the direct-open test in openIntentWithAd (&& binds
     * tighter than ||), so an ad is requested only when the next tap could need one, and only if
     * none is loaded.
     */
    private void loadInterstitialRewarded() {

        try {
            if (!premium.isPremium()) {

                if (interstitialRewardedCounter.shouldShow() || !interstitialRewardedCounter.isSkipNext() && adCounter.shouldShow()) {

                    if (!adsManager.isAdReady()) {
                        adsManager.loadInterstitialRewarded();
                    }
                }
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "load_interstitialrewarded", exception.getMessage(), 1, false, activity.activityState);
        }
    }

    private void openIntent() {

        try {
            if (intent != null) {

                // The transition is used only when the options give a bundle; otherwise the plain
                // start is used.
                if ((activityOptions != null) && (activityOptions.toBundle() != null)) {
                    activity.startActivity(intent, activityOptions.toBundle());

                } else {
                    activity.startActivity(intent);
                }

                // Each completed navigation by a non-premium user clears the skip flag and moves
                // the intent counter toward the next ad.
                if (!premium.isPremium()) {
                    interstitialRewardedCounter.setSkipNext(false);
                    adCounter.increment();
                }
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "open_intent", exception.getMessage(), 2, true, activity.activityState);
        }
    }

    public void destroy() {
        try {
            adsManager.destroy();

        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "destroy", exception.getMessage(), 0, true, activity.activityState);
        }
    }

    public void pause() {
        try {
            adsManager.pauseBanner();

        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "pause", exception.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Besides resuming the ad manager, this preloads an ad so one may be ready before the next
     * tap.
     */
    public void resume() {
        try {
            adsManager.resume();
            loadInterstitialRewarded();

        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "resume", exception.getMessage(), 0, true, activity.activityState);
        }

    }

    @Override
    public int getItemCount() {

        // With a spacing of 5 and 12 users this gives 12 + 12 / 5 = 14 rows; a spacing of 0
        // throws, which is logged and yields 0 rows.
        try {
            // one banner row is added after every viewholderbanner_small_show items
            return items.size() + items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_small_show);

        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "getItemCount", exception.getMessage(), 0, true, activity.activityState);

            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {

        try {
            // A row is a banner when its 1-based index is a multiple of spacing + 1; with a
            // spacing of 5, positions 5 and 11 are banners, matching the 14 rows for 12 users.
            if ((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == 0) {
                return 1;

            } else {
                return 0;
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "getItemCount", exception.getMessage(), 0, true, activity.activityState);

            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {
            // This check runs before the type branch, so it also fires when the last row is a
            // banner. A list size that is an exact multiple of the page size means the last page
            // came back full, so more may exist: with a page size of 20, 40 users load more, 37 do
            // not.
            if (position == getItemCount() - 1) {
                if (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    activity.loadMoreLikes();
                }
            }

            if (getItemViewType(position) == 1) {
                BannerViewHolder viewHolderBanner = (BannerViewHolder) holder;
                viewHolderBanner.load();

            } else {
                // skip the banner rows that come before this position
                int itemPosition = position - position / (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1);
                ViewHolderUser viewHolderUser = (ViewHolderUser) holder;
                User item = (User) items.get(itemPosition);

                // Recycled views keep their old photo, text and listener, so a user without an id
                // gets every field cleared and the click removed.
                if (activity.userUtility.hasId(item)) {
                    activity.userUtility.loadPhoto(item, viewHolderUser.userImage);
                    viewHolderUser.userText.setText(activity.userUtility.getPublicName(item));
                    viewHolderUser.userNick.setText(activity.userUtility.getPublicNickname(item));

                    viewHolderUser.userLayout.setOnClickListener(view -> {

                        try {
                            // The intent and transition go into adapter fields rather than locals
                            // so the ad callback can still open them after an ad; the shared
                            // element is the tapped photo, named by the user id.
                            Bundle bundle = activity.userUtility.putUserBundle(item, null, false);
                            bundle.putLong("refresh", activity.cacheStatus.getRefreshTime());
                            intent = new Intent(activity, AuthorActivity.class);
                            intent.putExtras(bundle);
                            activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolderUser.userImage, item.getUserId());
                            openIntentWithAd();

                        } catch (Exception exception) {
                            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "onClick", exception.getMessage(), 2, true, activity.activityState);
                        }
                    });
                } else {
                    viewHolderUser.userImage.setImageDrawable(null);
                    viewHolderUser.userText.setText("");
                    viewHolderUser.userNick.setText("");
                    viewHolderUser.userLayout.setOnClickListener(null);
                }
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "onBindViewHolder", exception.getMessage(), 0, true, activity.activityState);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {
            // Type 1 is the banner value returned by getItemViewType; any other type gets a user
            // row.
            if (viewType == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);

                return new BannerViewHolder(activity, view);

            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_user, parent, false);

                return new ViewHolderUser(view);
            }
        } catch (Exception exception) {
            new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "onCreateViewHolder", exception.getMessage(), 0, true, activity.activityState);

            return null;
        }
    }

    /**
     * Inner rather than static so the constructor can reach the activity for error logging.
     */
    public class ViewHolderUser extends RecyclerView.ViewHolder {

        private ConstraintLayout userLayout;
        private ImageView userImage;
        private TextView userText;
        private TextView userNick;

        private ViewHolderUser(View itemView) {
            super(itemView);

            try {
                userLayout = itemView.findViewById(R.id.layoutuser_community);
                userImage = itemView.findViewById(R.id.imageviewuser_post);
                userText = itemView.findViewById(R.id.textviewuser_post);
                userNick = itemView.findViewById(R.id.textviewusernick_post);

            } catch (Exception exception) {
                new ErrorLogger().logError(activity, "CommunityPostLikesAdapter", "ViewHolderUser", exception.getMessage(), 0, true, activity.activityState);
            }
        }
    }
}
