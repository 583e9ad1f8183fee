/*
 * Displays community post search results in a RecyclerView and inserts an ad banner row after
 * every block of posts, where the block size is viewholderbanner_large_show. getItemCount,
 * getItemViewType and onBindViewHolder share the same position arithmetic. Before a post is shown,
 * it is replaced by its PostCardCache entry when that entry's stored timestamp is later than the
 * fragment's refresh time. Then every view of the recycled holder is reset and refilled. Taps open
 * the author, the topic list or the full post; opening a post writes it back to the cache and
 * records the tapped row on the SearchPostsFragment before SearchActivity.openIntentWithAds runs.
 */
package app.search;

import app.core.TimestampedPreferences;
import app.core.ErrorLogger;
import app.core.ThousandsFormatter;
import app.http.TimeFormatter;
import app.post.Post;
import app.post.PostCardCache;
import app.post.PostImage;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerViewHolder;

import com.bumptech.glide.Glide;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.community.CommunityPostTopicActivity;
import com.garmera.creative.search.SearchActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPostAdapter extends RecyclerView.Adapter {

    private final SearchPostsFragment tabFragment;
    private final SearchActivity activity;
    /**
     * Holds Post objects, which are cast per row on bind; the constructor's reference is kept, and
     * row counts are recomputed from its current size on every call.
     */
    private final ArrayList items;

    SearchPostAdapter(ArrayList i, SearchActivity a, SearchPostsFragment fragment) {
        this.items = i;
        this.activity = a;
        this.tabFragment = fragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        try {
            if (viewType == 1) {
                View v = LayoutInflater.from(this.activity).inflate(R.layout.recycler_ads_banner, viewGroup, false);
                return new BannerViewHolder(this.activity, v);
            } else {
                View v = LayoutInflater.from(this.activity).inflate(R.layout.recycler_forum, viewGroup, false);
                return new PostViewHolder(v);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "SearchTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            int bannerInterval = this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show);
            if ((position + 1) % (bannerInterval + 1) == 0) return 1;
            else return 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "SearchTab2Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        try {
            if (position == this.getItemCount() - 1 && this.items.size() % this.activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                this.tabFragment.loadMore();
            }

            if (getItemViewType(position) == 1) {
                BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
                bannerViewHolder.load();
            } else {
                int bannerInterval = this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show);
                // Removes the banners above this row to find the list index: with N = 3, row 5 has
                // one banner above and maps to item 4. position itself stays the adapter row, and
                // the click handler later passes it to openPost.
                int itemPosition = position - (position / (bannerInterval + 1));
                PostViewHolder postViewHolder = (PostViewHolder) viewHolder;
                // The bound post may be a newer copy rebuilt from the card cache, so every field
                // below and all click handlers use it rather than the list entry.
                Post post = loadCachedPost((Post) this.items.get(itemPosition));

                // Every view, selection state and listener is cleared before filling. A recycled
                // holder would otherwise keep the previous post's text, images and click handlers
                // wherever the new post has no value.
                postViewHolder.userImage.setImageResource(0);
                postViewHolder.userNick.setText("");
                postViewHolder.titleText.setText("");
                postViewHolder.postText.setText("");
                postViewHolder.topicText.setText("");
                postViewHolder.forumCard.setVisibility(View.GONE);
                postViewHolder.forumImage.setImageResource(0);
                postViewHolder.messageCount.setText("0");
                postViewHolder.messageCount.setSelected(false);
                postViewHolder.viewCount.setText("0");
                postViewHolder.viewCount.setSelected(false);
                postViewHolder.dateTimeText.setText("");
                postViewHolder.userImage.setOnClickListener(null);
                postViewHolder.cardLayout.setOnClickListener(null);
                postViewHolder.topicText.setOnClickListener(null);

                // The photo and nick come from the activity's userUtility, so the user object is
                // not read directly here.
                this.activity.userUtility.loadUserPhoto(post.getUser(), postViewHolder.userImage);
                postViewHolder.userNick.setText(this.activity.userUtility.getUserNick(post.getUser()));

                if (post.getTitle() != null && !post.getTitle().isEmpty()) postViewHolder.titleText.setText(post.getTitle());

                if (post.getText(true) != null && !post.getText(true).isEmpty()) postViewHolder.postText.setText(post.getText(true));

                if (post.getTopic() != null && !post.getTopic().isEmpty()) postViewHolder.topicText.setText(post.getTopic());

                // Only posts with extra type 8 can show a thumbnail. The forum card stays hidden,
                // as the reset left it, unless an image qualifies.
                if (post.getExtraType() == 8) {
                    ArrayList<PostImage> images = this.tabFragment.postParser.getPostImages(post);
                    if (images != null && !images.isEmpty()) {
                        for (PostImage image : images) {
                            // Takes the first image that is both loaded and has a thumbnail; later
                            // images are skipped by the break below, so at most one thumbnail
                            // request is made per bind.
                            if (image.isLoaded() && image.hasThumb()) {
                                postViewHolder.forumCard.setVisibility(View.VISIBLE);
                                // dontAnimate keeps Glide from cross-fading into a recycled
                                // ImageView. Both listener methods return false so Glide still
                                // manages the target, and a failure also sets the placeholder
                                // drawable again.
                                Glide.with(this.activity)
                                        .load(image.getThumbUrl())
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .dontAnimate()
                                        .placeholder(R.drawable.ic_no_wallpaper)
                                        .listener(new RequestListener<Drawable>() {

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFromMemoryCache) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                                try {
                                                    postViewHolder.forumImage.setImageResource(R.drawable.ic_no_wallpaper);
                                                } catch (Exception ex) {
                                                    new ErrorLogger().logError(SearchPostAdapter.this.activity, "SearchTab2Adapter", "onLoadFailed", ex.getMessage(), 0, true, SearchPostAdapter.this.activity.lifecycleState);
                                                }
                                                return false;
                                            }
                                        })
                                        .into(postViewHolder.forumImage);
                                break;
                            }
                        }
                    }
                }

                String commentCountText;
                // The count is formatted through ThousandsFormatter with a trailing space,
                // whatever its value.
                if (post.getCommentCount() == 1) commentCountText = ThousandsFormatter.formatThousands(this.activity, post.getCommentCount()) + " ";
                else commentCountText = ThousandsFormatter.formatThousands(this.activity, post.getCommentCount()) + " ";

                postViewHolder.messageCount.setText(commentCountText);
                // The comment counter is shown selected only when isCommentUser is true for this
                // post, and the reset above cleared it for posts where it is false.
                postViewHolder.messageCount.setSelected(post.isCommentUser());

                String viewCountText;
                if (post.getViewCount() == 1) viewCountText = ThousandsFormatter.formatThousands(this.activity, post.getViewCount()) + " ";
                else viewCountText = ThousandsFormatter.formatThousands(this.activity, post.getViewCount()) + " ";

                postViewHolder.viewCount.setText(viewCountText);

                // The stored date time is parsed as a long number before it is formatted. A
                // non-numeric value throws into the outer catch, which logs it, and the listeners
                // below are then not set for this row, so they stay null from the reset.
                if (post.getDateTime() != null && !post.getDateTime().isEmpty()) postViewHolder.dateTimeText.setText(TimeFormatter.formatDateTime(this.activity, Long.parseLong(post.getDateTime())));

                // Holds the adapter row, banners included, rather than the list index; openPost
                // stores it as the fragment's pending scroll position.
                int positionPtr = position;
                // Tapping the avatar opens AuthorActivity with the user id as the "id" extra. The
                // avatar is the shared element and the user id is its transition name.
                postViewHolder.userImage.setOnClickListener(view -> {
                    try {
                        this.activity.pendingIntent = new Intent(this.activity, AuthorActivity.class);
                        this.activity.pendingIntent.putExtra("id", post.getUser().getId());
                        this.activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(this.activity, postViewHolder.userImage, post.getUser().getId());
                        this.activity.openIntentWithAds();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this.activity, "SearchTab2Adapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }
                });

                postViewHolder.cardLayout.setOnClickListener(view -> {
                    try {
                        openPost(positionPtr, postViewHolder, post);
                    } catch (Exception e) {
                        new ErrorLogger().logError(this.activity, "SearchTab2Adapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }
                });

                // The topic is checked again at click time. A non-empty topic starts
                // CommunityPostTopicActivity directly through startActivity, without
                // openIntentWithAds or a shared transition.
                postViewHolder.topicText.setOnClickListener(view -> {
                    try {
                        if (post.getTopic() != null && !post.getTopic().isEmpty()) {
                            Intent i = new Intent(this.activity, CommunityPostTopicActivity.class);
                            i.putExtra("topic", post.getTopic());
                            this.activity.startActivity(i);
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(this.activity, "SearchTab2Adapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "SearchTab2Adapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // Adds one banner per full block of N posts. With N = 3, 10 posts give 10 + 3 = 13
            // rows, and 2 posts give 2 rows; a resource failure reports 0 rows.
            return this.items.size() + (this.items.size() / this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "SearchTab2Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            return 0;
        }
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout cardLayout;
        private CircleImageView userImage;
        private TextView userNick;
        private TextView titleText;
        private TextView postText;
        private TextView topicText;
        private CardView forumCard;
        private ImageView forumImage;
        private TextView messageCount;
        private TextView viewCount;
        private TextView dateTimeText;

        /**
         * Looks up all eleven views once per inflated layout. If a lookup or cast throws, the
         * error is logged and the fields not yet assigned stay null.
         */
        private PostViewHolder(View view) {
            super(view);
            try {
                this.cardLayout  = (ConstraintLayout) view.findViewById(R.id.cardview_layout);
                this.userImage = (CircleImageView) view.findViewById(R.id.imageviewuser_post);
                this.userNick = (TextView) view.findViewById(R.id.textviewusernick_post);
                this.titleText = (TextView) view.findViewById(R.id.text_title);
                this.postText = (TextView) view.findViewById(R.id.textview_post);
                this.topicText = (TextView) view.findViewById(R.id.textview_topic);
                this.forumCard = (CardView) view.findViewById(R.id.cardview_forum);
                this.forumImage = (ImageView) view.findViewById(R.id.imageview_forum);
                this.messageCount = (TextView) view.findViewById(R.id.text_messaging_forum);
                this.viewCount = (TextView) view.findViewById(R.id.text_view_forum);
                this.dateTimeText = (TextView) view.findViewById(R.id.textviewdatetime_post);

            } catch (Exception e) {
                new ErrorLogger().logError(SearchPostAdapter.this.activity, "SearchTab2Adapter", "ViewHolderPost", e.getMessage(), 0, true, SearchPostAdapter.this.activity.lifecycleState);
            }
        }
    }

    /**
     * Writes the post back to the card cache with the fragment's refresh time. It then builds the
     * CommunityPost bundle with that same refresh time and scrollcomment false, stores the intent
     * and transition on the activity, and records the tapped row before openIntentWithAds is
     * called.
     */
    private void openPost(int i, PostViewHolder holder, Post post) {
        try {
            updateCachedPost(post, this.tabFragment.initializeState.getRefreshTime());
            Bundle b = this.tabFragment.postParser.toBundle(post);
            b.putLong("refresh", this.tabFragment.initializeState.getRefreshTime());
            b.putBoolean("scrollcomment", false);
            this.activity.pendingIntent = new Intent(this.activity, CommunityPost.class);
            this.activity.pendingIntent.putExtras(b);
            // A transition needs both a holder and a user id. Otherwise the options are set to
            // null, so options from an earlier click are not left on the activity.
            if (holder != null && this.activity.userUtility.hasId(post.getUser())) this.activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(this.activity, holder.userImage, post.getUser().getId());
            else this.activity.transitionOptions = null;
            this.tabFragment.pendingScrollPosition = i;
            this.activity.openIntentWithAds();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "SearchTab2Adapter", "execute_postclick", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * Returns a post rebuilt from the cached JSON when usable, otherwise the post it was given.
     * The cached string must be non-empty and its timestamp strictly later than initializeState's
     * refresh time; a timestamp equal to the refresh time falls back to the list entry.
     */
    private Post loadCachedPost(Post oldPost) {
        try {
            PostCardCache postCache = new PostCardCache(this.activity, oldPost.getId(), this.activity.userSession);
            TimestampedPreferences postCacheData = postCache.getPostCardCache();
            if (postCacheData != null) {
                String json = postCacheData.getString(this.activity.getResources().getString(R.string.sharedpreferences_postcard_key));
                long timestamp = postCacheData.getTimestamp(this.activity.getResources().getString(R.string.sharedpreferences_postcard_key));
                if (json != null && !json.isEmpty() && timestamp > this.tabFragment.initializeState.getRefreshTime()) {
                    JSONArray postArray = new JSONArray(json);
                    // Only the first object of the cached JSON array is parsed, and it is passed
                    // together with the list entry to getPostFromJson.
                    JSONObject item = postArray.getJSONObject(0);
                    return this.tabFragment.postParser.getPostFromJson(item, oldPost, this.activity.userSession);
                }
            }
            return oldPost;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "SearchTab2Adapter", "get_cachepost", e.getMessage(), 1, false, this.activity.lifecycleState);
            return oldPost;
        }
    }

    /**
     * Creates a PostCardCache for this post id and user session, then stores the post under the
     * given refresh time. Failures are logged and the click continues.
     */
    private void updateCachedPost(Post post, long refresh) {
        try {
            PostCardCache postCache = new PostCardCache(this.activity, post.getId(), this.activity.userSession);
            postCache.updateCache(post, refresh, false);
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "SearchTab2Adapter", "update_cachepost", e.getMessage(), 1, false, this.activity.lifecycleState);
        }
    }

}
