/*
 * Binds a topic's post list to a RecyclerView, inserting a banner row after every fixed number of
 * posts and mapping row positions back to list indexes. Each post row is filled from a locally
 * cached copy of the post when that copy is newer than the activity's time, and from the list item
 * otherwise. Clicking a post or its author stores a pending Intent and transition in shared
 * fields, then goes through an ad gate. Premium users go straight through; others may get a
 * rewarded-video dialog whose reward callback opens the stored Intent. The pause, resume and
 * destroy methods pass lifecycle calls on to the ad manager.
 */
package com.garmera.creative.community;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.IntentCounter;
import app.core.ThousandsFormatter;
import app.core.TimestampedPreferences;
import app.http.TimeFormatter;
import app.post.Post;
import app.post.PostCardCache;
import app.post.PostImage;
import app.purchase.Premium;
import app.session.UserUtility;
import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.author.AuthorActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Raw adapter with two row kinds: view type 1 creates a BannerViewHolder and 0 a ViewHolderPost,
 * so the casts in onBindViewHolder rely on getItemViewType agreeing with onCreateViewHolder for
 * the same position.
 */
public class CommunityPostTopicAdapter extends RecyclerView.Adapter {

    /**
     * Holds only posts, read back by casting to Post; banner rows are never stored here and exist
     * only as computed positions.
     */
    private final ArrayList items;
    private final CommunityPostTopicActivity activity;
    /**
     * Pending navigation target, set just before showAdThenOpen and read by openIntent, possibly
     * later from the reward callback, so a newer click replaces a target still waiting on the ad
     * dialog.
     */
    private Intent intent;
    /**
     * Scene transition for the pending intent; null makes openIntent use a plain startActivity.
     */
    private android.app.ActivityOptions transitionOptions;
    private Premium premium;
    private AdsManager rewardedVideo;
    private UserUtility userUtility;
    /**
     * Together with intentCounter, decides whether an ad is due before navigation.
     */
    private InterstitialRewardedCounter interstitialAds;
    private IntentCounter intentCounter;

    /**
     * Keeps the caller's list by reference, so changes the caller makes to it show up in
     * getItemCount and binding.
     */
    CommunityPostTopicAdapter(ArrayList items, CommunityPostTopicActivity activity) {
        this.items = items;
        this.activity = activity;

        // Order matters: initializeAds uses rewardedVideo, interstitialAds and intentCounter, which
        // initializeComponents creates. If that fails, the fields stay null and initializeAds only
        // logs.
        try {
            initializeComponents();
            initializeAds();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "CommunityPostTopicAdapter", e.getMessage(), 0, true, this.activity.activityState);
        }
    }

    /**
     * Holds the views of one post row; a failed lookup is only logged and leaves later fields
     * null, and binding such a row then ends in onBindViewHolder's own catch.
     */
    public class ViewHolderPost extends RecyclerView.ViewHolder {

        private ConstraintLayout cardViewLayout;
        private CircleImageView userImage;
        private TextView userNick;
        private TextView title;
        private TextView postText;
        private TextView topicText;
        private CardView forumCard;
        private ImageView forumImage;
        private TextView messageCount;
        private TextView viewCount;
        private TextView dateTime;

        private ViewHolderPost(View view) {
            super(view);
            try {
                cardViewLayout = view.findViewById(R.id.cardview_layout);
                userImage = view.findViewById(R.id.imageviewuser_post);
                userNick = view.findViewById(R.id.textviewusernick_post);
                title = view.findViewById(R.id.text_title);
                postText = view.findViewById(R.id.textview_post);
                topicText = view.findViewById(R.id.textview_topic);
                forumCard = view.findViewById(R.id.cardview_forum);
                forumImage = view.findViewById(R.id.imageview_forum);
                messageCount = view.findViewById(R.id.text_messaging_forum);
                viewCount = view.findViewById(R.id.text_view_forum);
                dateTime = view.findViewById(R.id.textviewdatetime_post);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "ViewHolderPost", e.getMessage(), 0, true, activity.activityState);
            }
        }

    }

    /**
     * Opens the full post screen for a tapped card, passing the adapter position, which counts
     * banner rows.
     */
    private void openPost(int position, final ViewHolderPost holder, final Post post) {
        try {
            // Saves the post to its card cache with the activity's time as the timestamp before
            // leaving the list; a failure there is logged inside updatePostCache and the open
            // still goes ahead.
            updatePostCache(post, activity.initializeStatus.getTime());

            Bundle extras = activity.postTools.toBundle(post);
            // The opened screen receives the same activity time under refresh, and scrollcomment
            // set to false.
            extras.putLong("refresh", activity.initializeStatus.getTime());
            extras.putBoolean("scrollcomment", false);

            intent = new Intent(activity, CommunityPost.class);
            intent.putExtras(extras);

            // A shared-element transition from the avatar is built only when a holder exists and
            // the user has an id, which becomes the transition name; otherwise the post opens
            // without one.
            if (holder != null && userUtility.hasId(post.getUser())) {
                transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, holder.userImage, post.getUser().getUserId());
            } else {
                transitionOptions = null;
            }

            // Stored on the activity as the raw row index, banners included, not the index into
            // items.
            activity.scrollPosition = position;

            // showAdThenOpen may open at once, wait for a rewarded ad, or not open at all, so
            // intent may stay pending after this returns.
            showAdThenOpen();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "execute_postclick", e.getMessage(), 2, true, activity.activityState);
        }
    }

    /**
     * Returns the cached version of a post when the cache holds a non-empty entry timestamped
     * after the activity's time; in every other case, including any exception, the given item
     * comes back unchanged.
     */
    private Post loadCachedPost(Post postItem) {
        try {
            PostCardCache cache = new PostCardCache(activity, postItem.getId(), activity.userSession);

            TimestampedPreferences timestampedPreferences = cache.getPostCardCache();

            if (timestampedPreferences != null) {
                String jsonOutput = timestampedPreferences.getString(activity.getResources().getString(R.string.sharedpreferences_postcard_key));

                long timestamp = timestampedPreferences.getTimestamp(activity.getResources().getString(R.string.sharedpreferences_postcard_key));

                // the cached copy is used only when it is newer than the activity's time
                if (jsonOutput != null && !jsonOutput.isEmpty() && timestamp > activity.initializeStatus.getTime()) {
                    // The cached value is a JSON array whose first object is merged with postItem
                    // by getPostFromJson; a parse error falls to the catch and returns postItem.
                    JSONObject postJSON = new JSONArray(jsonOutput).getJSONObject(0);

                    return activity.postTools.getPostFromJson(postJSON, postItem, activity.userSession);
                }
            }

            return postItem;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "get_cachepost", e.getMessage(), 1, false, activity.activityState);

            return postItem;
        }
    }

    /**
     * Registers the reward callback once. On reward it sends the start trace, records a shown ad,
     * resets the open counter, releases the used ad and then opens whatever intent is pending at
     * that moment.
     */
    private void initializeAds() {
        try {
            CommunityPostTopicAdapter adapter = this;

            rewardedVideo.setCallback(() -> {
                try {
                    adapter.rewardedVideo.sendTraceAdsStart();

                    adapter.interstitialAds.recordShow();
                    adapter.intentCounter.reset();
                    // The used ad is released here; a new one comes only from
                    // loadInterstitialRewarded, for example through resume or the limit branch of
                    // showAdThenOpen.
                    adapter.rewardedVideo.destroyInterstitialRewarded();

                    adapter.openIntent();
                } catch (Exception ex) {
                    new ErrorLogger().logError(adapter.activity, "CommunityPostTopicAdapter", "success", ex.getMessage(), 2, true, adapter.activity.activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "initialize_click", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * An ad is due when interstitialAds says so, or when its skip flag is off and intentCounter
     * says so; premium skips the check entirely.
     */
    private void showAdThenOpen() {
        try {
            if (premium.isPremium()) {
                openIntent();
            } else if (interstitialAds.shouldShow() || (!interstitialAds.isSkipNext() && intentCounter.shouldShow())) {
                // The dialog needs a ready ad and an activityState for which
                // BinaryUtility.isZeroOrOne holds.
                if (rewardedVideo.isAdReady() && BinaryUtility.isZeroOrOne(activity.activityState)) {
                    CommunityPostTopicAdapter adapter = this;

                    AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog).create();

                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // With no inflater nothing is shown and the pending intent stays unopened.
                    if (inflater != null) {
                        View dialogView = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                        Button cancelButton = dialogView.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button watchButton = dialogView.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buyButton = dialogView.findViewById(R.id.buttonbuy_rewardedvideo);

                        // Cancel only dismisses, so the tap that led here does not navigate.
                        cancelButton.setOnClickListener(v -> {
                            try {
                                alertDialog.dismiss();
                            } catch (Exception ex) {
                                new ErrorLogger().logError(adapter.activity, "CommunityPostTopicAdapter", "onClick", ex.getMessage(), 2, true, adapter.activity.activityState);
                            }
                        });

                        // Navigation waits for the reward callback registered in initializeAds;
                        // dismissing the dialog does not open anything itself.
                        watchButton.setOnClickListener(v -> {
                            try {
                                adapter.rewardedVideo.showInterstitialRewarded();
                                alertDialog.dismiss();
                            } catch (Exception ex) {
                                new ErrorLogger().logError(adapter.activity, "CommunityPostTopicAdapter", "onClick", ex.getMessage(), 2, true, adapter.activity.activityState);
                            }
                        });

                        // Buy opens the billing screen instead of the pending target, which stays
                        // unopened.
                        buyButton.setOnClickListener(v -> {
                            try {
                                Intent intent = new Intent(adapter.activity, InAppBillingActivity.class);
                                adapter.activity.startActivity(intent);
                                alertDialog.dismiss();
                            } catch (Exception ex) {
                                new ErrorLogger().logError(adapter.activity, "CommunityPostTopicAdapter", "onClick", ex.getMessage(), 2, true, adapter.activity.activityState);
                            }
                        });

                        alertDialog.setView(dialogView);
                        alertDialog.show();
                    }
                } else {
                    // No ready ad: once the show limit is reached, the stop trace is sent and a
                    // new ad load starts. Below it, navigation goes ahead without an ad.
                    if (intentCounter.isShowLimitReached()) {
                        rewardedVideo.sendTraceAdsStop();
                        loadInterstitialRewarded();
                    } else {
                        openIntent();
                    }
                }
            } else {
                openIntent();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "initialize_openintent", e.getMessage(), 2, true, activity.activityState);
        }
    }

    /**
     * Creates the helpers every other method uses; an exception partway leaves the rest null, so
     * later calls that touch them end in their own catch blocks.
     */
    private void initializeComponents() {
        try {
            premium = new Premium(activity);
            rewardedVideo = new AdsManager(activity);
            userUtility = new UserUtility(activity, activity.userSession);
            // No pending navigation at start, so openIntent does nothing until a click sets
            // intent.
            intent = null;
            transitionOptions = null;
            interstitialAds = new InterstitialRewardedCounter(activity);
            intentCounter = new IntentCounter(activity);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "initialize_var", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Preloads an ad under the same due condition as showAdThenOpen, skipping premium users and
     * the case where an ad is already ready.
     */
    private void loadInterstitialRewarded() {
        try {
            if (!premium.isPremium() && (interstitialAds.shouldShow() || (!interstitialAds.isSkipNext() && intentCounter.shouldShow()))) {
                if (!rewardedVideo.isAdReady()) {
                    rewardedVideo.loadInterstitialRewarded();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "load_interstitialrewarded", e.getMessage(), 1, false, activity.activityState);
        }
    }

    /**
     * Starts the pending intent, with the transition bundle when there is one; a null intent makes
     * this a no-op.
     */
    private void openIntent() {
        try {
            if (intent != null) {
                // toBundle is checked because it can return null; the bundle is then built a
                // second time for the call.
                if (transitionOptions != null && transitionOptions.toBundle() != null) {
                    activity.startActivity(intent, transitionOptions.toBundle());
                } else {
                    activity.startActivity(intent);
                }

                // For non-premium users, every completed open clears the skip flag and records an
                // open on intentCounter, the two things the due check in showAdThenOpen reads.
                if (!premium.isPremium()) {
                    interstitialAds.setSkipNext(false);
                    intentCounter.addOpenCount();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "open_intent", e.getMessage(), 2, true, activity.activityState);
        }
    }

    /**
     * Writes the post to its own card cache, keyed by post id and user session; errors are logged
     * without stopping the caller.
     */
    private void updatePostCache(Post postItem, long timestamp) {
        try {
            PostCardCache cache = new PostCardCache(activity, postItem.getId(), activity.userSession);

            cache.updateCache(postItem, timestamp, false);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "update_cachepost", e.getMessage(), 1, false, activity.activityState);
        }
    }

    public void destroy() {
        try {
            rewardedVideo.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "destroy", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Only the banner is paused here, while resume below also resumes the manager and may start an
     * ad load.
     */
    public void pause() {
        try {
            rewardedVideo.pauseBanner();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "pause", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Resuming also preloads an ad if one is due, so a ready ad can be offered at the next click.
     */
    public void resume() {
        try {
            rewardedVideo.resume();
            loadInterstitialRewarded();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "resume", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Adds one banner row per full group of posts: with a banner interval of 5 and 12 posts, 12 +
     * 12 / 5 = 14 rows. A zero interval throws ArithmeticException, which is logged, and the count
     * becomes 0.
     */
    @Override
    public int getItemCount() {
        try {
            return items.size() + items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
            return 0;
        }
    }

    /**
     * Every (interval + 1)-th row is a banner: with an interval of 5, rows 5 and 11 give (5 + 1) %
     * 6 == 0 and (11 + 1) % 6 == 0, so they are type 1 and the rest type 0.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            return (position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0 ? 1 : 0;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "getItemViewType", e.getMessage(), 0, true, activity.activityState);
            return 0;
        }
    }

    /**
     * Binds a banner by loading it, or a post row by resetting every view and listener, then
     * filling them from the post, cached copy preferred.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            // Asks for more posts when the last row binds and the list size is an exact multiple
            // of the page size: with a scroll limit of 20, 40 posts trigger a load but 37 do not.
            if (position == getItemCount() - 1) {
                if (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    activity.loadMorePost();
                }
            }

            if (getItemViewType(position) == 1) {
                BannerViewHolder holder = (BannerViewHolder) viewHolder;
                holder.load();
            } else {
                // skip the banner rows placed before this position
                int adjustedPosition = position - position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1);

                final ViewHolderPost holder = (ViewHolderPost) viewHolder;

                Post post = loadCachedPost((Post) items.get(adjustedPosition));

                // Recycled holders keep the previous post's content and listeners, so everything
                // is cleared before binding the new post.
                holder.userImage.setImageResource(0);
                holder.userNick.setText("");
                holder.title.setText("");
                holder.postText.setText("");
                holder.topicText.setText("");
                holder.forumCard.setVisibility(View.GONE);
                holder.forumImage.setImageResource(0);
                holder.messageCount.setText("0");
                holder.messageCount.setSelected(false);
                holder.viewCount.setText("0");
                holder.viewCount.setSelected(false);
                holder.dateTime.setText("");
                holder.userImage.setOnClickListener(null);
                holder.cardViewLayout.setOnClickListener(null);
                holder.topicText.setOnClickListener(null);

                // An invalid post leaves the row blank and without click listeners.
                if (activity.postTools.isPostValid(post)) {
                    userUtility.loadPhoto(post.getUser(), holder.userImage);

                    holder.userNick.setText(userUtility.getPublicNickname(post.getUser()));

                    if (post.getTitle() != null && !post.getTitle().isEmpty()) {
                        holder.title.setText(post.getTitle());
                    }

                    if (post.getText(true) != null && !post.getText(true).isEmpty()) {
                        holder.postText.setText(post.getText(true));
                    }

                    if (post.getTopic() != null && !post.getTopic().isEmpty()) {
                        holder.topicText.setText(post.getTopic());
                    }

                    // Only posts whose extra type is 8 get a thumbnail: the first image that is
                    // loaded and has a thumb shows it in the forum card, and the loop stops there.
                    if (post.getExtraType() == 8) {
                        ArrayList<PostImage> images = activity.postTools.getPostImages(post);

                        if (images != null && !images.isEmpty()) {
                            for (PostImage image : images) {
                                if (image.isLoaded() && image.hasThumb()) {
                                    holder.forumCard.setVisibility(View.VISIBLE);

                                    // Returning false from both callbacks lets Glide carry on with
                                    // its own handling; on failure the placeholder drawable is set
                                    // again explicitly.
                                    Glide.with(activity).load(image.getThumbUrl()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            try {
                                                holder.forumImage.setImageResource(R.drawable.ic_no_wallpaper);
                                            } catch (Exception ex) {
                                                new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "onLoadFailed", ex.getMessage(), 0, true, activity.activityState);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(holder.forumImage);

                                    break;
                                }
                            }
                        }
                    }

                    // The count is formatted by ThousandsFormatter with a trailing space, and the
                    // view is selected when post.isCommentUser() is true.
                    String messages = (post.getCommentCount() == 1) ? (ThousandsFormatter.formatThousands(activity, post.getCommentCount()) + " ") : (ThousandsFormatter.formatThousands(activity, post.getCommentCount()) + " ");
                    holder.messageCount.setText(messages);
                    holder.messageCount.setSelected(post.isCommentUser());

                    String views = (post.getViewCount() == 1) ? (ThousandsFormatter.formatThousands(activity, post.getViewCount()) + " ") : (ThousandsFormatter.formatThousands(activity, post.getViewCount()) + " ");
                    holder.viewCount.setText(views);

                    if (post.getDateTime() != null && !post.getDateTime().isEmpty()) {
                        // The stored date is parsed as a long. A non-numeric value throws, the
                        // outer catch logs it, and the click listeners below are not attached to
                        // this row.
                        holder.dateTime.setText(TimeFormatter.format(activity, Long.parseLong(post.getDateTime())));
                    }

                    CommunityPostTopicAdapter adapter = this;

                    // Author avatar click stores a pending AuthorActivity intent with an avatar
                    // transition named by the user id, then goes through the same ad gate as
                    // opening a post.
                    holder.userImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                adapter.intent = new Intent(activity, AuthorActivity.class);
                                adapter.intent.putExtra("id", post.getUser().getUserId());
                                adapter.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, holder.userImage, post.getUser().getUserId());

                                showAdThenOpen();
                            } catch (Exception ex) {
                                new ErrorLogger().logError(adapter.activity, "CommunityPostTopicAdapter", "onClick", ex.getMessage(), 2, true, adapter.activity.activityState);
                            }
                        }
                    });

                    // Captures this bind's position and post, so the click uses the values from
                    // when the row was bound.
                    holder.cardViewLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                openPost(position, holder, post);
                            } catch (Exception ex) {
                                new ErrorLogger().logError(adapter.activity, "CommunityPostTopicAdapter", "onClick", ex.getMessage(), 2, true, adapter.activity.activityState);
                            }
                        }
                    });

                    // Topic click opens another topic list directly, without the ad gate or the
                    // pending intent fields.
                    holder.topicText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (post.getTopic() != null && !post.getTopic().isEmpty()) {
                                    Intent intent = new Intent(activity, CommunityPostTopicActivity.class);
                                    intent.putExtra("topic", post.getTopic());
                                    activity.startActivity(intent);
                                }
                            } catch (Exception ex) {
                                new ErrorLogger().logError(adapter.activity, "CommunityPostTopicAdapter", "onClick", ex.getMessage(), 2, true, adapter.activity.activityState);
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Inflates the banner layout for type 1 and the post layout for every other type; an inflation
     * failure is logged and null is returned.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        try {
            if (viewType == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, viewGroup, false);
                return new BannerViewHolder(activity, view);
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_forum, viewGroup, false);
                return new ViewHolderPost(view);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityPostTopicAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityState);
            return null;
        }
    }

}
