/*
 * Feeds a RecyclerView with community posts from a shared list and places an ad banner row after
 * every viewholderbanner_large_show posts. getItemCount and getItemViewType fix the row layout,
 * and onBindViewHolder turns a row back into a list index. It then prefers a newer cached card
 * from loadCachePost, fills the forum card and attaches click handlers. Author and post screens
 * open by storing the activity's pendingIntent and pendingOptions and then calling
 * initializeOpenIntent. The fragment provides cacheTimestamp as the freshness threshold, records
 * pendingScrollPosition on a post click, and loads more posts when the last row binds.
 */
package community.ui;

import app.core.ErrorLogger;
import app.core.ThousandsFormatter;
import app.core.TimestampedPreferences;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerViewHolder;

import app.http.TimeFormatter;
import app.post.Post;
import app.post.PostCardCache;
import app.post.PostImage;

import com.bumptech.glide.Glide;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.community.CommunityPostTopicActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import com.bumptech.glide.load.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

public class CommunityHomeTab4Adapter extends RecyclerView.Adapter {

    /**
     * The caller's own list is stored rather than copied, so each count and bind sees its current
     * contents; elements are cast to Post at bind time.
     */
    private final ArrayList items;
    private final CommunityHomeActivity activity;
    /**
     * Supplies cacheTimestamp, used both to judge cached cards and to stamp the card written on
     * click, together with loadMorePost and pendingScrollPosition.
     */
    private final CommunityHomeTabFragment fragment;

    /**
     * Package-private, so only code in community.ui creates it; the three references are kept as
     * passed.
     */
    CommunityHomeTab4Adapter(ArrayList items, CommunityHomeActivity activity, CommunityHomeTabFragment fragment) {
        this.items = items;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * One banner row is added per complete group of viewholderbanner_large_show posts: with 5 and
     * 11 posts the count is 11 + 11 / 5 = 13. Any exception is logged and zero rows are reported.
     */
    @Override
    public int getItemCount() {
        try {
            return items.size() + items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return 0;
    }

    /**
     * With an interval of 5 the modulus is 6, so rows 5 and 11 are banners (type 1) and the rest
     * are posts (type 0). For 11 posts, rows 0 to 12 contain exactly these two banners, matching
     * getItemCount. On exception the row is treated as a post.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            // every (banner interval + 1)-th row is an ad banner
            return ((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0) ? 1 : 0;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return 0;
    }

    /**
     * Type 1 gets the banner layout and every other type the forum card layout; an inflation
     * failure is logged and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if(viewType == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, view);
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_forum, parent, false);
                return new Tab4PostViewHolder(view);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {

            // Paging happens only when the last row binds and the item count divides evenly by
            // serverurl_scrolllimit. For example, 60 items with a limit of 20 call loadMorePost,
            // but 47 items do not.
            if(position == getItemCount() - 1) {
                int limit = activity.getResources().getInteger(R.integer.serverurl_scrolllimit);
                if (items.size() % limit == 0) {
                    fragment.loadMorePost();
                }
            }

            if(getItemViewType(position) == 1) {

                BannerViewHolder ads = (BannerViewHolder) holder;
                ads.load();

            } else {

                // item index without the banner rows placed before this position
                int newposition = position - position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1);

                // Worked example for the index comment above: with an interval of 5, row 12 maps
                // to item 12 - 12 / 6 = 10. That post is then swapped for its cached card if the
                // card is newer than cacheTimestamp.
                Post post = loadCachePost((Post) items.get(newposition));

                // A recycled holder still shows the previous row's content and listeners, so all
                // of it is cleared first; a post failing isPostValid remains this empty card
                // without click handling.
                Tab4PostViewHolder forum = (Tab4PostViewHolder) holder;
                forum.userImage.setImageResource(0);
                forum.userNick.setText("");
                forum.title.setText("");
                forum.postText.setText("");
                forum.topic.setText("");
                forum.forumCard.setVisibility(View.GONE);
                forum.forumImage.setImageResource(0);
                forum.messagingCount.setText("0");
                forum.messagingCount.setSelected(false);
                forum.viewCount.setText("0");
                forum.viewCount.setSelected(false);
                forum.dateTime.setText("");
                forum.userImage.setOnClickListener(null);
                forum.cardLayout.setOnClickListener(null);
                forum.topic.setOnClickListener(null);

                // Content and the three click listeners below are applied only to posts that pass
                // isPostValid.
                if(activity.postUtility.isPostValid(post)) {

                    //user avatar
                    activity.userUtility.loadPhoto(post.getUser(), forum.userImage);

                    //user nick
                    forum.userNick.setText(activity.userUtility.getPublicNickname(post.getUser()));

                    //title
                    if(post.getTitle() != null && !post.getTitle().isEmpty()) {
                        forum.title.setText(post.getTitle());
                    }

                    //post text
                    if(post.getText(true) != null && !post.getText(true).isEmpty()) {
                        forum.postText.setText(post.getText(true));
                    }

                    //topic
                    if(post.getTopic() != null && !post.getTopic().isEmpty()) {
                        forum.topic.setText(post.getTopic());
                    }

                    //forum image
                    if(post.getExtraType() == 8) {
                        // Images are shown only for extra type 8. The first image that is loaded
                        // and has a thumbnail makes the card visible, is loaded, and ends the
                        // loop, so a card never requests more than one thumbnail.
                        ArrayList<PostImage> images = activity.postUtility.getPostImages(post);
                        if(images != null && !images.isEmpty()) {
                            for (PostImage image : images) {
                                if (image.isLoaded() && image.hasThumb()) {
                                    forum.forumCard.setVisibility(View.VISIBLE);
                                    // The thumbnail is center-cropped, cached on disk with all
                                    // strategies, not animated, and shows the placeholder until it
                                    // arrives.
                                    Glide.with(activity)
                                            .load(image.getThumbUrl()).dontAnimate()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                                            .placeholder(R.drawable.ic_no_wallpaper)
                                            .listener(new RequestListener<Drawable>() {
                                                // Returning false lets Glide apply the loaded
                                                // resource to the target normally.
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                                    return false;
                                                }
                                                // A failed load sets the placeholder drawable
                                                // explicitly; returning false keeps Glide's own
                                                // failure handling for the target.
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                                    try {
                                                        forum.forumImage.setImageResource(R.drawable.ic_no_wallpaper);
                                                    } catch (Exception ex) {
                                                        new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "onLoadFailed", ex.getMessage(), 0, true, activity.lifecycleState);
                                                    }
                                                    return false;
                                                }
                                            }).into(forum.forumImage);
                                    break;
                                }
                            }
                        }
                    }

                    // The comment count text is the ThousandsFormatter output followed by a space.
                    String messaging;

                    //comments
                    if(post.getCommentCount() == 1) {
                        messaging = ThousandsFormatter.formatThousands(activity, post.getCommentCount()) + " ";
                    } else {
                        messaging = ThousandsFormatter.formatThousands(activity, post.getCommentCount()) + " ";
                    }

                    forum.messagingCount.setText(messaging);
                    // The count is shown as selected when isCommentUser is true; the reset above
                    // clears it for recycled cards.
                    forum.messagingCount.setSelected(post.isCommentUser());

                    // The view count is built the same way, and its selected state keeps the false
                    // value from the reset.
                    String view;

                    //views
                    if(post.getViewCount() == 1) {
                        view = ThousandsFormatter.formatThousands(activity, post.getViewCount()) + " ";
                    } else {
                        view = ThousandsFormatter.formatThousands(activity, post.getViewCount()) + " ";
                    }

                    forum.viewCount.setText(view);

                    //date and time
                    if(post.getDateTime() != null && !post.getDateTime().isEmpty()) {
                        // The stored date-time must parse as a long for TimeFormatter. If it does
                        // not, the exception reaches the outer catch and the click listeners below
                        // are not attached for that row.
                        forum.dateTime.setText(TimeFormatter.format(activity, Long.parseLong(post.getDateTime())));
                    }

                    //click on user avatar
                    forum.userImage.setOnClickListener(view1 -> {
                        try {

                            // The author screen opens through the activity. The intent and the
                            // transition options are stored on it first, using the avatar view and
                            // the user id as transition name, and initializeOpenIntent then uses
                            // them.
                            activity.pendingIntent = new Intent(activity, AuthorActivity.class);

                            activity.pendingIntent.putExtra("id", post.getUser().getUserId());

                            activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(activity, forum.userImage, post.getUser().getUserId());

                            activity.initializeOpenIntent();

                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });

                    //click on post
                    forum.cardLayout.setOnClickListener(view1 -> {
                        try {

                            // The position captured at bind time is the adapter row, banners
                            // included, not the index in items.
                            executePostClick(position, forum, post);

                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });

                    //click on topic
                    forum.topic.setOnClickListener(view1 -> {
                        try {

                            // Topic clicks start CommunityPostTopicActivity straight away with
                            // startActivity, not via pendingIntent, and are ignored when the post
                            // has no topic.
                            if(post.getTopic() != null && !post.getTopic().isEmpty()) {

                                Intent intent = new Intent(activity, CommunityPostTopicActivity.class);
                                intent.putExtra("topic", post.getTopic());
                                activity.startActivity(intent);

                            }

                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });

                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Caches the clicked post with cacheTimestamp's time, then opens CommunityPost with the post's
     * bundle, refresh set to that same time and scrollcomment false. The avatar transition is used
     * only with a non-null holder and a user that has an id; otherwise pendingOptions is nulled so
     * stale options from an earlier open are not applied.
     */
    private void executePostClick(int position, Tab4PostViewHolder holder, Post post) {
        try {

            // updateCachePost catches and logs its own errors, so a failed cache write still lets
            // the post open.
            updateCachePost(post, fragment.cacheTimestamp.getTime());

            Bundle extras = activity.postUtility.toBundle(post);
            extras.putLong("refresh", fragment.cacheTimestamp.getTime());
            extras.putBoolean("scrollcomment", false);

            activity.pendingIntent = new Intent(activity, CommunityPost.class);
            activity.pendingIntent.putExtras(extras);

            if(holder != null && activity.userUtility.hasId(post.getUser())) {
                activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(activity, holder.userImage, post.getUser().getUserId());
            } else {
                activity.pendingOptions = null;
            }

            // The row position must be on the fragment before initializeOpenIntent is called.
            fragment.pendingScrollPosition = position;

            activity.initializeOpenIntent();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "execute_postclick", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    /**
     * Returns the cached card for this post's id when it is strictly newer than
     * fragment.cacheTimestamp, and the list's own post otherwise. Any failure, such as unparseable
     * JSON or an empty array, is logged and falls back to the original post.
     */
    private Post loadCachePost(Post post) {
        try {

            // A new PostCardCache is created per call for this post's id; if it has no preference
            // store, the list's post is returned unchanged.
            PostCardCache cache = new PostCardCache(activity, post.getId(), activity.signinManager);
            TimestampedPreferences prefs = cache.getPostCardCache();
            if(prefs != null) {

                // The card's JSON and its timestamp share one key. With a cacheTimestamp time of
                // 500, a card stamped 500 is skipped and one stamped 501 replaces the list's post.
                String json = prefs.getString3(activity.getResources().getString(R.string.sharedpreferences_postcard_key));
                long timestamp = prefs.getTimestamp(activity.getResources().getString(R.string.sharedpreferences_postcard_key));

                if ((json != null && !json.isEmpty()) && timestamp > fragment.cacheTimestamp.getTime()) {

                    // Only the first object of the stored JSON array is used, and getPostFromJson
                    // is also given the list's post.
                    JSONObject object = new JSONArray(json).getJSONObject(0);
                    return activity.postUtility.getPostFromJson(object, post, activity.signinManager);

                } else {
                    return post;
                }
            } else {
                return post;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "get_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return post;
    }

    /**
     * Stores the post's card under its id with the given timestamp; errors are logged at level 1
     * and are not passed to the caller.
     */
    private void updateCachePost(Post post, long timestamp) {
        try {

            PostCardCache cache = new PostCardCache(activity, post.getId(), activity.signinManager);
            cache.updateCache(post, timestamp, false);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "update_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Declared as an inner class so its constructor can reach the adapter's activity for error
     * logging.
     */
    public class Tab4PostViewHolder extends RecyclerView.ViewHolder {

        /**
         * Child views are found once when the forum layout is inflated and reused across rebinds.
         */
        private ConstraintLayout cardLayout;
        private CircleImageView userImage;
        private TextView userNick;
        private TextView title;
        private TextView postText;
        private TextView topic;
        private CardView forumCard;
        private ImageView forumImage;
        private TextView messagingCount;
        private TextView viewCount;
        private TextView dateTime;

        private Tab4PostViewHolder(View itemView) {
            super(itemView);
            // A lookup that throws is logged and leaves the later fields null; binds of such a
            // holder then fail inside onBindViewHolder's catch.
            try {

                cardLayout = itemView.findViewById(R.id.cardview_layout);
                userImage = itemView.findViewById(R.id.imageviewuser_post);
                userNick = itemView.findViewById(R.id.textviewusernick_post);
                title = itemView.findViewById(R.id.text_title);
                postText = itemView.findViewById(R.id.textview_post);
                topic = itemView.findViewById(R.id.textview_topic);
                forumCard = itemView.findViewById(R.id.cardview_forum);
                forumImage = itemView.findViewById(R.id.imageview_forum);
                messagingCount = itemView.findViewById(R.id.text_messaging_forum);
                viewCount = itemView.findViewById(R.id.text_view_forum);
                dateTime = itemView.findViewById(R.id.textviewdatetime_post);

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "CommunityHomeTab4Adapter", "ViewHolderPost", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }

}
