/*
 * Feeds a RecyclerView with community posts interleaved with banner ads, drawing from a list
 * passed in by CommunityHomeTab3. getItemCount, getItemViewType and onBindViewHolder share one
 * spacing value k from resources, so that after every k posts one banner slot follows and each
 * post slot maps back to its list index. Binding a post first swaps in a newer cached copy when
 * one exists, resets every view and listener of the recycled holder, then fills in author, text,
 * topic, first thumbnail, counts and time. Post taps are staged on the activity as a pending
 * intent and options before initializeOpenIntent, and reaching the last slot of a full page asks
 * the fragment for more posts.
 */
package community.ui;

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

import app.core.ErrorLogger;
import app.core.ThousandsFormatter;
import app.core.TimestampedPreferences;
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

public class CommunityHomeTab3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy; every element is cast to Post when bound.
     */
    private final ArrayList items;
    private final CommunityHomeActivity activity;
    /**
     * Supplies refreshState, whose timestamp decides cache freshness, and receives pendingPosition
     * and loadMorePosts calls.
     */
    private final CommunityHomeTab3 parentFragment;

    CommunityHomeTab3Adapter(ArrayList items, CommunityHomeActivity activity, CommunityHomeTab3 fragment) {
        this.items = items;
        this.activity = activity;
        this.parentFragment = fragment;
    }

    /**
     * Holds the views of one post card from recycler_forum; onBindViewHolder reads and resets
     * these fields directly.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout cardLayout;
        private CircleImageView userImage;
        private TextView userNickText;
        private TextView titleText;
        private TextView postText;
        private TextView topicText;
        private CardView forumCard;
        private ImageView forumImage;
        private TextView messagingText;
        private TextView viewText;
        private TextView dateTimeText;

        private PostViewHolder(View view) {
            super(view);
            try {
                cardLayout = view.findViewById(R.id.cardview_layout);
                userImage = view.findViewById(R.id.imageviewuser_post);
                userNickText = view.findViewById(R.id.textviewusernick_post);
                titleText = view.findViewById(R.id.text_title);
                postText = view.findViewById(R.id.textview_post);
                topicText = view.findViewById(R.id.textview_topic);
                forumCard = view.findViewById(R.id.cardview_forum);
                forumImage = view.findViewById(R.id.imageview_forum);
                messagingText = view.findViewById(R.id.text_messaging_forum);
                viewText = view.findViewById(R.id.text_view_forum);
                dateTimeText = view.findViewById(R.id.textviewdatetime_post);
            }
            catch (Exception e) {
                new ErrorLogger().logError(CommunityHomeTab3Adapter.this.activity, "CommunityHomeTab3Adapter", "ViewHolderPost", e.getMessage(), 0, true, CommunityHomeTab3Adapter.this.activity.lifecycleState);
            }
        }
    }

    /**
     * Writes the tapped post to its card cache stamped with the list's refresh time, packs it with
     * that time and scrollcomment false into extras for CommunityPost, and stages intent,
     * transition options and position before initializeOpenIntent acts on them. The shared-element
     * transition on the author image is used only when there is a holder and the post's user has
     * an id; otherwise options are cleared so a previous transition is not reused.
     */
    private void executePostClick(int position, PostViewHolder holder, Post post) {
        try {
            this.updateCachedPost(post, this.parentFragment.refreshState.getTimestamp());

            Bundle args = this.activity.postUtility.toBundle(post);
            args.putLong("refresh", this.parentFragment.refreshState.getTimestamp());
            args.putBoolean("scrollcomment", false);

            this.activity.pendingIntent = new Intent(this.activity, CommunityPost.class);
            this.activity.pendingIntent.putExtras(args);

            if (holder != null && this.activity.userUtility.hasId(post.getUser())) {
                this.activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(this.activity, holder.userImage, post.getUser().getUserId());
            }
            else {
                this.activity.pendingOptions = null;
            }

            // position is the adapter slot, banners included, not the index into items.
            this.parentFragment.pendingPosition = position;
            this.activity.initializeOpenIntent();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.activity, "CommunityHomeTab3Adapter", "execute_postclick", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * Looks up the per-post cache and returns the cached version only when its entry is non-empty
     * and stamped later than the fragment's refresh timestamp; for example, a cache time of 1200
     * against a refresh time of 1000 wins, while 900 keeps the list item. The first object of the
     * stored JSON array is parsed with currentPost passed along. Any failure is logged as
     * non-fatal and the list item is returned.
     */
    private Post getCachedPost(Post currentPost) {
        Post retval = currentPost;
        try {
            PostCardCache cache = new PostCardCache(this.activity, currentPost.getId(), this.activity.signinManager);

            TimestampedPreferences preferences = cache.getPostCardCache();
            if (preferences != null) {
                String cachePost = preferences.getString(this.activity.getResources().getString(R.string.sharedpreferences_postcard_key));
                long cacheTime = preferences.getTimestamp(this.activity.getResources().getString(R.string.sharedpreferences_postcard_key));
                if (cachePost != null && !cachePost.isEmpty() && cacheTime > this.parentFragment.refreshState.getTimestamp()) {
                    retval = this.activity.postUtility.getPostFromJson(new JSONArray(cachePost).getJSONObject(0), currentPost, this.activity.signinManager);
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.activity, "CommunityHomeTab3Adapter", "get_cachepost", e.getMessage(), 1, false, this.activity.lifecycleState);
        }

        return retval;
    }

    /**
     * Stores currentPost under its id with the given time; a failure is logged and otherwise
     * ignored, so the tap still proceeds.
     */
    private void updateCachedPost(Post currentPost, long time) {
        try {
            PostCardCache cache = new PostCardCache(this.activity, currentPost.getId(), this.activity.signinManager);

            cache.updateCache(currentPost, time, false);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.activity, "CommunityHomeTab3Adapter", "update_cachepost", e.getMessage(), 1, false, this.activity.lifecycleState);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // When the last slot is bound and items.size() is a whole multiple of the server page
            // size, the fragment is asked for more; with a page size of 20, 40 items trigger a
            // load and 37 do not.
            if (position == this.getItemCount() - 1 && this.items.size() % this.activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                this.parentFragment.loadMorePosts();
            }

            // Banner slots only need load(); all other slots are posts.
            if (this.getItemViewType(position) == 1) {
                ((BannerViewHolder) holder).load();
            }
            else {
                // Removes the banners before this slot: with a spacing of 4, slot 5 maps to 5 -
                // 5/5 = 4, the fifth post, and slot 3 stays 3.
                int itemPosition = position - position / (this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1);

                PostViewHolder postHolder = (PostViewHolder) holder;
                Post currentPost = this.getCachedPost((Post) this.items.get(itemPosition));

                // Holders are reused, so every view and listener is reset first; an invalid post
                // then shows as a blank card with zero counts and no click actions instead of
                // leftover data.
                postHolder.userImage.setImageResource(0);
                postHolder.userNickText.setText("");
                postHolder.titleText.setText("");
                postHolder.postText.setText("");
                postHolder.topicText.setText("");
                postHolder.forumCard.setVisibility(View.GONE);
                postHolder.forumImage.setImageResource(0);
                postHolder.messagingText.setText("0");
                postHolder.messagingText.setSelected(false);
                postHolder.viewText.setText("0");
                postHolder.viewText.setSelected(false);
                postHolder.dateTimeText.setText("");
                postHolder.userImage.setOnClickListener(null);
                postHolder.cardLayout.setOnClickListener(null);
                postHolder.topicText.setOnClickListener(null);

                if (this.activity.postUtility.isPostValid(currentPost)) {
                    this.activity.userUtility.loadPhoto(currentPost.getUser(), postHolder.userImage);

                    postHolder.userNickText.setText(this.activity.userUtility.getPublicNickname(currentPost.getUser()));

                    if (currentPost.getTitle() != null && !currentPost.getTitle().isEmpty()) {
                        postHolder.titleText.setText(currentPost.getTitle());
                    }

                    if (currentPost.getText(true) != null && !currentPost.getText(true).isEmpty()) {
                        postHolder.postText.setText(currentPost.getText(true));
                    }

                    if (currentPost.getTopic() != null && !currentPost.getTopic().isEmpty()) {
                        postHolder.topicText.setText(currentPost.getTopic());
                    }

                    // Only image posts get a thumbnail: the first image that is loaded and has a
                    // thumbnail makes the card visible and is drawn, and the loop stops there;
                    // with no such image the card stays hidden.
                    if (currentPost.getExtraType() == 8) { //IMAGES
                        ArrayList<PostImage> images = this.activity.postUtility.getPostImages(currentPost);
                        if (images != null && !images.isEmpty()) {
                            for (PostImage image : images) {
                                if (image.isLoaded() && image.hasThumb()) {
                                    postHolder.forumCard.setVisibility(View.VISIBLE);

                                    // Keeps source and transformed images in Glide's disk cache
                                    // and shows ic_no_wallpaper while loading.
                                    Glide.with(this.activity).load(image.getThumbUrl())
                                            .dontAnimate()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .centerCrop()
                                            .placeholder(R.drawable.ic_no_wallpaper)
                                            .listener(new RequestListener<Drawable>() {
                                                // Puts the placeholder back on failure; returning
                                                // false in both callbacks leaves Glide's usual
                                                // handling of the result in place.
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    try {
                                                        postHolder.forumImage.setImageResource(R.drawable.ic_no_wallpaper);
                                                    }
                                                    catch (Exception error) {
                                                        new ErrorLogger().logError(CommunityHomeTab3Adapter.this.activity, "CommunityHomeTab3Adapter", "onLoadFailed", error.getMessage(), 0, true, CommunityHomeTab3Adapter.this.activity.lifecycleState);
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    return false;
                                                }
                                            })
                                            .into(postHolder.forumImage);
                                    break;
                                }
                            }
                        }
                    }

                    String messaging;
                    // Either branch gives the count from ThousandsFormatter plus a trailing space;
                    // the selected state follows isCommentUser.
                    if (currentPost.getCommentCount() == 1) {
                        messaging = ThousandsFormatter.formatThousands(this.activity, currentPost.getCommentCount()) + " ";
                    }
                    else {
                        messaging = ThousandsFormatter.formatThousands(this.activity, currentPost.getCommentCount()) + " ";
                    }
                    postHolder.messagingText.setText(messaging);
                    postHolder.messagingText.setSelected(currentPost.isCommentUser());

                    String view;
                    if (currentPost.getViewCount() == 1) {
                        view = ThousandsFormatter.formatThousands(this.activity, currentPost.getViewCount()) + " ";
                    }
                    else {
                        view = ThousandsFormatter.formatThousands(this.activity, currentPost.getViewCount()) + " ";
                    }
                    postHolder.viewText.setText(view);

                    // The date is held as a numeric string; a non-numeric value throws here, and
                    // the outer catch then skips the click listeners below.
                    if (currentPost.getDateTime() != null && !currentPost.getDateTime().isEmpty()) {
                        postHolder.dateTimeText.setText(TimeFormatter.format(this.activity, Long.parseLong(currentPost.getDateTime())));
                    }

                    // Opens the author's page through the same pending-intent path as post taps,
                    // always with the avatar as shared element named by the user id.
                    postHolder.userImage.setOnClickListener(v -> {
                        try {
                            this.activity.pendingIntent = new Intent(this.activity, AuthorActivity.class);
                            this.activity.pendingIntent.putExtra("id", currentPost.getUser().getUserId());
                            this.activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(this.activity, postHolder.userImage, currentPost.getUser().getUserId());
                            this.activity.initializeOpenIntent();
                        }
                        catch (Exception e) {
                            new ErrorLogger().logError(this.activity, "CommunityHomeTab3Adapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                        }
                    });

                    // position here is the value at bind time, which executePostClick records as
                    // pendingPosition.
                    postHolder.cardLayout.setOnClickListener(v -> {
                        try {
                            CommunityHomeTab3Adapter.this.executePostClick(position, postHolder, currentPost);
                        }
                        catch (Exception e) {
                            new ErrorLogger().logError(CommunityHomeTab3Adapter.this.activity, "CommunityHomeTab3Adapter", "onClick", e.getMessage(), 2, true, CommunityHomeTab3Adapter.this.activity.lifecycleState);
                        }
                    });

                    // Topic taps start CommunityPostTopicActivity directly instead of going
                    // through initializeOpenIntent, and do nothing when the topic is empty.
                    postHolder.topicText.setOnClickListener(v -> {
                        try {
                            if (currentPost.getTopic() != null && !currentPost.getTopic().isEmpty()) {
                                Intent intent = new Intent(CommunityHomeTab3Adapter.this.activity, CommunityPostTopicActivity.class);
                                intent.putExtra("topic", currentPost.getTopic());
                                CommunityHomeTab3Adapter.this.activity.startActivity(intent);
                            }
                        }
                        catch (Exception e) {
                            new ErrorLogger().logError(CommunityHomeTab3Adapter.this.activity, "CommunityHomeTab3Adapter", "onClick", e.getMessage(), 2, true, CommunityHomeTab3Adapter.this.activity.lifecycleState);
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.activity, "CommunityHomeTab3Adapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Type 1, from getItemViewType, is the banner; every other type gets a post card. On
            // failure null is returned after logging.
            if (viewType == 1) {
                View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(this.activity, view);
            }

            View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_forum, parent, false);
            return new PostViewHolder(view);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.activity, "CommunityHomeTab3Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        try {
            // Adds one banner per complete group of k posts, where k is
            // viewholderbanner_large_show: 8 posts with k = 4 give 10 slots, 7 give 8. A k of 0
            // throws and is logged, and 0 is returned.
            return this.items.size() + (this.items.size() / this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.activity, "CommunityHomeTab3Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Slot p is a banner when p + 1 is a multiple of k + 1; with k = 4 that is slots 4, 9,
            // 14, matching the count above. On error every slot is treated as a post.
            return (position + 1) % (this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0 ? 1 : 0;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.activity, "CommunityHomeTab3Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
        return 0;
    }
}
