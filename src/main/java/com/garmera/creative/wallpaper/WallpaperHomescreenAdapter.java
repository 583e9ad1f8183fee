/*
 * Feeds a RecyclerView of wallpaper homescreen cards, putting a banner-ad row after every run of
 * viewholderbanner_large_show cards and asking the activity for more cards when the last row is
 * bound. A tap on a card caches it, sends an analytics event, and stores an Intent to
 * HomescreenCard and its transition options in fields. openWithReward then opens the card at once,
 * offers the rewarded-ad dialog, or holds it back. The AdsManager callback registered in the
 * constructor and startPendingIntent read those same fields, so the card tapped last is the one
 * that opens after an ad.
 */
package com.garmera.creative.wallpaper;

import core.AdCounter;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;
import app.purchase.Premium;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

import analytics.AnalyticsHelper;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.homescreen.HomescreenCard;

import java.util.ArrayList;

public class WallpaperHomescreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor stores the caller's list reference, so row counts and card lookups always
     * read the activity's current contents.
     */
    private final ArrayList<HomescreenCard2> items;
    private final WallpaperHomescreen activity;
    private AdsManager rewardedVideo;
    private InterstitialRewardedCounter interstitial;
    private Premium subscription;
    private AdCounter adCounter;
    /**
     * Intent and transition for the most recently tapped card, overwritten on each tap.
     * startPendingIntent reads them, including when the ad callback calls it later, so a newer tap
     * replaces a card that is still waiting on an ad.
     */
    private Intent pendingIntent;
    private ActivityOptions activityOptions;

    WallpaperHomescreenAdapter(ArrayList<HomescreenCard2> dataset, WallpaperHomescreen activity) {
        items = dataset;
        this.activity = activity;

        // initializeFields has to run first, because initializeAdCallback registers its callback
        // on the AdsManager that initializeFields creates.
        try {
            initializeFields();
            initializeAdCallback();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "WallpaperHomescreenAdapter", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;

        try {
            // getItemViewType returns 1 for banner slots, and any other type gets a homescreen
            // card row.
            if (i == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, viewGroup, false);
                viewHolder = new BannerViewHolder(activity, view);
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_homescreen, viewGroup, false);
                viewHolder = new HomescreenViewHolder(view);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityStatus);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        try {
            // Paging starts from the last adapter row only when the list size is a whole multiple
            // of serverurl_scrolllimit. With a limit of 20, a size of 40 asks for more and a size
            // of 35 does not, so no further request comes from here after a page shorter than the
            // limit.
            if (i == getItemCount() - 1) {
                if (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    activity.loadMoreHomescreen();
                }
            }

            // With viewholderbanner_large_show at 4, positions 4, 9 and 14 are banners, and
            // position 7 reads items[7 - 7/5], which is items[6].
            if (getItemViewType(i) == 1) {
                ((BannerViewHolder)viewHolder).load();
            } else {
                // index in items, leaving out the banner rows above this position
                int realPosition = i - i / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1);

                HomescreenViewHolder holderHomescreen = (HomescreenViewHolder)viewHolder;
                HomescreenCard2 card = items.get(realPosition);

                // Glide centre-crops the image and caches both source and transformed data on
                // disk. The placeholder shows while loading, and the failure callback sets it
                // again explicitly. Returning false from both callbacks leaves Glide's own
                // handling of the target in place.
                Glide.with(activity).load(card.getUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            holderHomescreen.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                        } catch (Exception e1) {
                            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "onLoadFailed", e1.getMessage(), 0, true, activity.activityStatus);
                        }

                        return false;
                    }
                }).into(holderHomescreen.imageView);

                // The lambda captures this bind's card and holder, so a recycled row gets a new
                // listener for the card it now shows.
                holderHomescreen.cardView.setOnClickListener(v -> {
                    try {
                        // The card is written to its per-id cache, with the activity's current
                        // refresh time, before any decision about ads or opening.
                        HomescreenCardCache cache = new HomescreenCardCache(activity, card.getId(), activity.signIn);
                        cache.updateCache(card, activity.initializeHomescreenStatus.getRefreshTime(), false);

                        // One bundle feeds both the analytics event and the Intent extras, so the
                        // refresh and scrollcomment keys reach both.
                        Bundle bundle = activity.homescreenUtility.toBundle(card);
                        bundle.putLong("refresh", activity.initializeHomescreenStatus.getRefreshTime());
                        bundle.putBoolean("scrollcomment", false);

                        AnalyticsHelper analytics = new AnalyticsHelper(activity);
                        analytics.sendEvent(activity.homescreenRequest, bundle);

                        pendingIntent = new Intent(activity, HomescreenCard.class);
                        pendingIntent.putExtras(bundle);

                        // The shared-element transition is named by card.getId().
                        activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, holderHomescreen.cardView, card.getId());
                        // This flag is set on the activity even when openWithReward ends up not
                        // opening the card.
                        activity.refreshCache = true;

                        openWithReward();
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "onClick", e.getMessage(), 2, true, activity.activityStatus);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    @Override
    public int getItemCount() {
        // With n cards and k = viewholderbanner_large_show, one banner is added per full k cards.
        // For example, n = 8 and k = 4 gives 8 + 2 = 10 rows, with banners at 4 and 9. A failure
        // returns 0 rows.
        int size = 0;

        try {
            size = items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityStatus);
        }

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        try {
            // Every (k + 1)th row, counting from 1, is a banner, which matches getItemCount and
            // the index shift in onBindViewHolder. A failure falls back to type 0, a card row.
            viewType = (position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0 ? 1 : 0;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityStatus);
        }

        return viewType;
    }

    /**
     * Creates the premium check, the ads manager and both ad counters, and starts with no pending
     * Intent, so startPendingIntent does nothing until a card is tapped.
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
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "initialize_var", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    private void initializeAdCallback() {
        try {
            // When AdsManager invokes this callback, it traces and records the show, resets the
            // counter, releases the spent ad, and only then opens the stored card.
            // startPendingIntent then adds one open to the counter that was just reset.
            rewardedVideo.setCallback(() -> {
                try {
                    rewardedVideo.sendTraceAdsStart();
                    interstitial.recordShow();
                    adCounter.reset();
                    rewardedVideo.destroyInterstitialRewarded();
                    startPendingIntent();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "success", e.getMessage(), 2, true, activity.activityStatus);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "pause", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * Premium users go straight through. For others, an ad is due when the interstitial counter
     * says so, or when no skip is pending and adCounter says so. If an ad is due, ready, and
     * activityStatus is zero or one, a dialog offers cancel, watch or buy. If an ad is due but
     * cannot be shown, the card opens unless the show limit is reached, in which case only the
     * stop trace is sent. If no ad is due, the card opens.
     */
    private void openWithReward() {
        try {
            if (subscription.isPremium()) {
                startPendingIntent();
            } else {
                if (interstitial.shouldShow() || (!interstitial.isSkipNext() && adCounter.shouldShow())) {
                    if (rewardedVideo.isAdReady() && BinaryUtility.isZeroOrOne(activity.activityStatus)) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        @SuppressLint("InflateParams") LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        if (inflater != null) {
                            // The null parent is what the InflateParams suppression covers;
                            // setView below makes the dialog the view's container.
                            @SuppressLint("InflateParams") View promptView = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                            final Button button1 = promptView.findViewById(R.id.buttoncancel_rewardedvideo);
                            final Button button2 = promptView.findViewById(R.id.buttonwatch_rewardedvideo);
                            final Button button3 = promptView.findViewById(R.id.buttonbuy_rewardedvideo);

                            // Cancel only dismisses the dialog, so the card does not open and
                            // pendingIntent keeps its Intent.
                            button1.setOnClickListener(v2 -> {
                                try {
                                    alertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "onClick", e.getMessage(), 2, true, activity.activityStatus);
                                }
                            });

                            // The card opens later from the AdsManager callback, not here.
                            button2.setOnClickListener(v2 -> {
                                try {
                                    rewardedVideo.showInterstitialRewarded();
                                    alertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "onClick", e.getMessage(), 2, true, activity.activityStatus);
                                }
                            });

                            button3.setOnClickListener(v2 -> {
                                try {
                                    Intent intent1 = new Intent(activity, InAppBillingActivity.class);
                                    activity.startActivity(intent1);
                                    alertDialog.dismiss();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "onClick", e.getMessage(), 2, true, activity.activityStatus);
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
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "initialize_openintent", e.getMessage(), 2, true, activity.activityStatus);
        }
    }

    /**
     * Preloads a rewarded ad under the same conditions openWithReward uses to show one. It skips
     * premium users and an ad that is already ready.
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
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "load_interstitialrewarded", e.getMessage(), 1, false, activity.activityStatus);
        }
    }

    /**
     * Uses the transition bundle when one exists and otherwise starts the activity plainly. For
     * non-premium users, each open clears the skip flag and adds one open to adCounter.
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
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "open_intent", e.getMessage(), 2, true, activity.activityStatus);
        }
    }


    public void destroyAds() {
        try {
            rewardedVideo.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "destroy", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    public void pauseAds() {
        try {
            rewardedVideo.pauseBanner();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "pause", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * After the ads manager resumes, the rewarded ad is preloaded, so the first tap after a resume
     * may already find it ready.
     */
    public void resumeAds() {
        try {
            rewardedVideo.resume();
            loadInterstitialRewarded();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "resume", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    /**
     * An inner class, so its constructor can reach the adapter's activity for error logging. The
     * views are looked up once per holder and reused on every bind.
     */
    public class HomescreenViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView imageView;

        private HomescreenViewHolder(View itemView) {
            super(itemView);

            try {
                cardView = itemView.findViewById(R.id.materialcardview_homescreen);
                imageView = itemView.findViewById(R.id.imageview_homescreen);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperHomescreenAdapter", "ViewHolderHomescreen", e.getMessage(), 0, true, activity.activityStatus);
            }
        }
    }
}
