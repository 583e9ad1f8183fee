/*
 * Feeds a RecyclerView list of users who liked something, placing a banner-ad row after every
 * group of viewholderbanner_small_show users and asking the activity for another page when the
 * last row binds on a full page. Tapping a user row stores an AuthorActivity intent and a
 * shared-element transition in fields. showRewardedDialog then decides whether to open that intent
 * directly, offer a rewarded-ad dialog, or open nothing. The rewarded listener and openIntent read
 * the same fields, and two counters gate the ads and are advanced after each opening. pause,
 * resume and destroy forward to the ads manager.
 */
package com.garmera.creative.mockup;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.IntentCounter;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

import app.purchase.Premium;
import app.session.User;

import android.app.Activity;
import android.app.ActivityOptions;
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

public class MockupLikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Backing user list passed in by the activity; its size drives both the row count and the
     * page-end check in onBindViewHolder.
     */
    private final ArrayList<User> items;
    private final MockupLikesActivity activity;

    private Premium premiumManager;
    private AdsManager adsmanagerRewarded;

    /**
     * Destination of the most recent row tap; each tap overwrites it, and openIntent and the
     * rewarded listener both launch whatever it holds at that moment.
     */
    private Intent pendingIntent;
    /**
     * Shared-element transition from the tapped row's image; openIntent falls back to a plain
     * start when this or its bundle is null.
     */
    private ActivityOptions transitionOptions;
    /**
     * The ad is offered when counterRewarded.shouldShow() is true, or when skip-next is off and
     * counterFrequency.shouldShow() is true; openIntent and the rewarded listener update both
     * counters.
     */
    private InterstitialRewardedCounter counterRewarded;
    private IntentCounter counterFrequency;

    /**
     * initializeVar must run before initializeClick, because the listener is registered on the
     * AdsManager that initializeVar creates; a failure in either is logged and leaves the adapter
     * built with whatever fields were set.
     */
    MockupLikesAdapter(ArrayList<User> items, MockupLikesActivity activity)
    {
        this.items = items;
        this.activity = activity;
        try {
            initializeVar();
            initializeClick();
        }
        catch (Exception error)
        {
            new ErrorLogger().log(activity, "MockupLikesAdapter", "MockupLikesAdapter", error.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Holds the user row views; a lookup that throws is logged and leaves the later fields null.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder
    {
        private ConstraintLayout userLayout;
        private ImageView postImage;
        private TextView postText;
        private TextView nickText;
        private UserViewHolder(View view){
            super(view);
            try{
                userLayout = view.findViewById(R.id.layoutuser_community);
                postImage = view.findViewById(R.id.imageviewuser_post);
                postText = view.findViewById(R.id.textviewuser_post);
                nickText = view.findViewById(R.id.textviewusernick_post);
            }
            catch (Exception error)
            {
                new ErrorLogger().log(MockupLikesAdapter.this.activity, "MockupLikesAdapter", "ViewHolderMockupLikes", error.getMessage(), 0, true, MockupLikesAdapter.this.activity.lifecycleState);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one of the two holders is built: viewType 1 gets the banner layout and any other
        // value gets the user row.
        UserViewHolder viewHolder = null;
        BannerViewHolder viewHolderBanner = null;
        try{
            if(viewType == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                viewHolderBanner = new BannerViewHolder(activity, view);
            }
            else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_user, parent, false);
                viewHolder = new UserViewHolder(view);
            }
        }
        catch (Exception error)
        {
            new ErrorLogger().log(activity, "MockupLikesAdapter", "onCreateViewHolder", error.getMessage(), 0, true, activity.lifecycleState);
        }
        return viewHolderBanner != null ? viewHolderBanner : viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int value = 0;
        try {
            // Shifting to 1-based makes the modulo hit the last slot of each group: with a group
            // size of 5, positions 5, 11 and 17 become 6, 12 and 18 and are banners.
            position = position + 1;
            // every (viewholderbanner_small_show + 1)th row is a banner
            if (position % (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == 0) {
                value = 1;
            }
        }
        catch (Exception error)
        {
            new ErrorLogger().log(activity, "MockupLikesAdapter", "getItemCount", error.getMessage(), 0, true, activity.lifecycleState);
        }
        return value;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Requests the next page only when the last row binds and the item count is an exact
            // multiple of serverurl_scrolllimit, meaning the previous page came back full: with a
            // limit of 20, 40 items trigger a load but 35 do not.
            if(position == getItemCount()-1 && !(items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) != 0)) {
                activity.loadMoreLikes();
            }
            if (getItemViewType(position) == 1) {
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                bannerViewHolder.load();
            }
            else {
                // Maps the row position to a list index by subtracting the banners above it: with
                // 5 users per banner, row 6 becomes 6 - 6/6 = 5 and row 10 becomes 10 - 10/6 = 9.
                position = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1));
                //begin of viewholder

                UserViewHolder userHolder = (UserViewHolder) holder;

                final User user = items.get(position);

                // An invalid user gets a cleared row with no click listener.
                if (activity.likeMapper.isValid(user)) {

                    activity.likeMapper.loadPhoto(user, userHolder.postImage);
                    userHolder.postText.setText(activity.likeMapper.getName(user));
                    userHolder.nickText.setText(activity.likeMapper.getNickname(user));
                    userHolder.userLayout.setOnClickListener(v -> {
                        try {
                            // The extras carry the activity's refresh value alongside the user
                            // data.
                            Bundle authorData = activity.likeMapper.toBundle(user, null, false);
                            authorData.putLong("refresh", activity.loadState.getRefresh());
                            pendingIntent = new Intent(activity, AuthorActivity.class);
                            pendingIntent.putExtras(authorData);
                            // The tapped image is the shared element, with the user id as its
                            // transition name.
                            transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, userHolder.postImage, user.getUserId());
                            // Navigation does not start here; showRewardedDialog chooses whether
                            // pendingIntent is launched now, after an ad, or not at all.
                            showRewardedDialog();
                        } catch (Exception error) {
                            new ErrorLogger().log(activity, "MockupLikesAdapter", "onClick", error.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });
                }
                else {
                    // Rows are recycled, so every view and the click listener are cleared to avoid
                    // showing or opening a previous user.
                    userHolder.postImage.setImageDrawable(null);
                    userHolder.postText.setText("");
                    userHolder.nickText.setText("");
                    userHolder.userLayout.setOnClickListener(null);
                }

                //end of viewholder
            }
        }
        catch (Exception error)
        {
            new ErrorLogger().log(activity, "MockupLikesAdapter", "onBindViewHolder", error.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeVar() {
        try {
            premiumManager = new Premium(activity);
            adsmanagerRewarded = new AdsManager(activity);
            // Both transition fields start null, so openIntent does nothing before the first tap.
            pendingIntent = null;
            transitionOptions = null;
            counterRewarded = new InterstitialRewardedCounter(activity);
            counterFrequency = new IntentCounter(activity);
        } catch (Exception error) {
            new ErrorLogger().log(activity, "MockupLikesAdapter", "initialize_var", error.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Preloads the rewarded ad under the same gating test that showRewardedDialog uses, and only
     * when none is already ready, so that the dialog branch can find isAdReady true.
     */
    private void loadRewardedAd(){
        try {
            if (!premiumManager.isPremium()) {
                if(counterRewarded.shouldShow() || (!counterRewarded.isSkipNext() && counterFrequency.shouldShow())) {
                    if (!adsmanagerRewarded.isAdReady()) {
                        adsmanagerRewarded.loadInterstitialRewarded();
                    }
                }
            }
        }
        catch (Exception error)
        {
            new ErrorLogger().log(activity, "MockupLikesAdapter", "load_interstitialrewarded", error.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Launches the stored intent, with the transition bundle when one is available; for
     * non-premium users it then clears skip-next and counts the opening, which feeds the next
     * gating decision.
     */
    private void openIntent(){
        try {
            if (pendingIntent != null) {
                if (transitionOptions != null && transitionOptions.toBundle() != null) {
                    activity.startActivity(pendingIntent, transitionOptions.toBundle());
                } else {
                    activity.startActivity(pendingIntent);
                }
                if(!premiumManager.isPremium()) {
                    counterRewarded.setSkipNext(false);
                    counterFrequency.addOpenCount();
                }
            }
        }
        catch (Exception error){
            new ErrorLogger().log(activity, "MockupLikesAdapter", "open_intent", error.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    /**
     * Premium users and taps that fail the gating test go straight to openIntent. Otherwise, a
     * ready ad together with a lifecycleState accepted by BinaryUtility.isZeroOrOne shows the
     * dialog. If those are not met, navigation proceeds unless
     * counterFrequency.isShowLimitReached(), in which case only sendTraceAdsStop runs and nothing
     * opens.
     */
    private void showRewardedDialog(){
        try {
            if (premiumManager.isPremium()) {
                openIntent();
            }
            else if(counterRewarded.shouldShow() || (!counterRewarded.isSkipNext() && counterFrequency.shouldShow())){

                if(adsmanagerRewarded.isAdReady() && BinaryUtility.isZeroOrOne(activity.lifecycleState)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                    final AlertDialog dialog = builder.create();
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    if (inflater != null) {
                        View customLayout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                        Button buttonCancel = customLayout.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button buttonWatch = customLayout.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buttonBuy = customLayout.findViewById(R.id.buttonbuy_rewardedvideo);
                        // Cancel only closes the dialog; pendingIntent stays set but is not
                        // launched.
                        buttonCancel.setOnClickListener(view -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception error) {
                                new ErrorLogger().log(activity, "MockupLikesAdapter", "onClick", error.getMessage(), 2, true, activity.lifecycleState);
                            }
                        });
                        // Watching does not open the author screen here; that happens in the
                        // rewarded listener set in initializeClick.
                        buttonWatch.setOnClickListener(view -> {
                            try {
                                adsmanagerRewarded.showInterstitialRewarded();
                                dialog.dismiss();
                            } catch (Exception error) {
                                new ErrorLogger().log(activity, "MockupLikesAdapter", "onClick", error.getMessage(), 2, true, activity.lifecycleState);
                            }
                        });
                        // Buying opens the billing screen instead of the author screen.
                        buttonBuy.setOnClickListener(view -> {
                            try {
                                Intent intent = new Intent(activity, InAppBillingActivity.class);
                                activity.startActivity(intent);
                                dialog.dismiss();
                            } catch (Exception error) {
                                new ErrorLogger().log(activity, "MockupLikesAdapter", "onClick", error.getMessage(), 2, true, activity.lifecycleState);
                            }
                        });
                        dialog.setView(customLayout);
                        dialog.show();
                    }
                }
                else{
                    if(counterFrequency.isShowLimitReached()) {
                        adsmanagerRewarded.sendTraceAdsStop();
                    }
                    else {
                        openIntent();
                    }
                }
            }
            else{
                openIntent();
            }
        }
        catch (Exception error)
        {
            new ErrorLogger().log(activity, "MockupLikesAdapter", "initialize_openintent", error.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    private void initializeClick(){
        try{
            // On an earned reward, the ad trace starts, the show is recorded, the frequency count
            // resets and the spent ad is destroyed, all before openIntent launches the intent
            // stored by the latest tap.
            adsmanagerRewarded.setOnRewardedListener(() -> {
                try {
                    adsmanagerRewarded.sendTraceAdsStart();
                    counterRewarded.recordShow();
                    counterFrequency.reset();
                    adsmanagerRewarded.destroyInterstitialRewarded();
                    openIntent();
                } catch (Exception error) {
                    new ErrorLogger().log(activity, "MockupLikesAdapter", "success", error.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        }
        catch (Exception error)
        {
            new ErrorLogger().log(activity, "MockupLikesAdapter", "initialize_click", error.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void destroy(){
        try{
            adsmanagerRewarded.destroy();
        }
        catch (Exception error){
            new ErrorLogger().log(activity, "MockupLikesAdapter", "destroy", error.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void pause(){
        try{
            adsmanagerRewarded.pauseBanner();
        }
        catch (Exception error){
            new ErrorLogger().log(activity, "MockupLikesAdapter", "pause", error.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void resume(){
        try{
            adsmanagerRewarded.resume();
            // Resuming also preloads a rewarded ad, so one may be ready by the next tap.
            loadRewardedAd();
        }
        catch (Exception error){
            new ErrorLogger().log(activity, "MockupLikesAdapter", "resume", error.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        try {
            // Adds one banner row per full group of viewholderbanner_small_show users: 10 users
            // with a group size of 5 give 12 rows, while 9 users give 10.
            itemCount = items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_small_show));
        }
        catch (Exception error)
        {
            new ErrorLogger().log(activity, "MockupLikesAdapter", "getItemCount", error.getMessage(), 0, true, activity.lifecycleState);
        }
        return itemCount;
    }
}
