/*
 * Binds an author's posts into a RecyclerView, inserting an ad banner row after every run of posts
 * set by the viewholderbanner_large_show resource, using the same count, view type and index
 * arithmetic as the homescreen adapter. Each post is first replaced by a copy rebuilt from its
 * card cache when that cache is newer than the tab's last refresh, then its recycled row is reset
 * and refilled. Row taps go through openPost, which caches the post, parks a CommunityPost Intent
 * and transition on the activity, records the scroll position on the tab and calls openIntent.
 * Avatar taps open the author's profile; topic taps open the topic list.
 */
package app.author;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerViewHolder;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.community.CommunityPostTopicActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.http.TimeFormatter;
import app.post.Post;
import app.post.PostCardCache;
import app.post.PostImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only read here; banner rows are not stored in it and exist only in the position arithmetic.
     */
    private final ArrayList<Post> items;
    private final AuthorActivity activity;
    private final AuthorPostsTab fragment;

    AuthorPostAdapter(ArrayList<Post> items, AuthorActivity activity, AuthorPostsTab fragment) {
        this.items = items;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {

        // Same sizing as the homescreen adapter: 12 posts with an interval of 5 give 14 rows. Any
        // failure here, including a zero interval, is logged and yields 0 rows.
        try {
            // one banner slot is added for every viewholderbanner_large_show items
            return items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Banners fall where the 1-based position is a multiple of interval + 1, for example
        // adapter positions 5 and 11 with an interval of 5.
        int pos = position + 1;

        try {

            if (pos % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        try {

            // The tab is asked for more only when the last row is bound and the list length is an
            // exact multiple of the scroll limit, meaning the last page came back full; with a
            // limit of 20, 40 posts trigger it and 35 do not.
            if (position == getItemCount() - 1) {
                if (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    fragment.loadMore();
                }
            }

            if (getItemViewType(position) == 1) {
                ((BannerViewHolder) holder).load();
            } else {

                // convert the adapter position into an index of the item list, skipping banner slots
                int itemPosition = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));

                final PostViewHolder holderItem = (PostViewHolder) holder;

                // getCachedPost returns either the list's post or one rebuilt from a newer cached
                // copy; every binding and click handler below uses this returned value.
                final Post post = getCachedPost(items.get(itemPosition));

                // Rows are recycled, so every view and listener is cleared first; a post with no
                // title, topic or image would otherwise keep the previous post's content in those
                // views.
                holderItem.avatarView.setImageResource(0);
                holderItem.nickText.setText("");
                holderItem.titleText.setText("");
                holderItem.bodyText.setText("");
                holderItem.topicText.setText("");
                holderItem.forumCard.setVisibility(View.GONE);
                holderItem.forumImage.setImageResource(0);
                holderItem.messageCountText.setText("0");
                holderItem.messageCountText.setSelected(false);
                holderItem.viewCountText.setText("0");
                holderItem.viewCountText.setSelected(false);
                holderItem.dateTimeText.setText("");
                holderItem.avatarView.setOnClickListener(null);
                holderItem.rootLayout.setOnClickListener(null);
                holderItem.topicText.setOnClickListener(null);

                activity.userHelper.setUserPhoto(post.getUser(), holderItem.avatarView);

                holderItem.nickText.setText(activity.userHelper.getNickname(post.getUser()));

                // Title, body and topic are set only when non-empty, so a missing value leaves the
                // blank from the reset.
                if (post.getTitle() != null && !post.getTitle().isEmpty()) {
                    holderItem.titleText.setText(post.getTitle());
                }

                if (post.getText(true) != null && !post.getText(true).isEmpty()) {
                    holderItem.bodyText.setText(post.getText(true));
                }

                if (post.getTopic() != null && !post.getTopic().isEmpty()) {
                    holderItem.topicText.setText(post.getTopic());
                }

                // Only posts whose extra type is 8 get the image card; it stays hidden when the
                // helper returns null or no images, or when no image is both loaded and has a URL.
                if (post.getExtraType() == 8) {
                    ArrayList<PostImage> images = fragment.postHelper.getPostImages(post);
                    if (images != null && !images.isEmpty()) {
                        // only the first image that passes both checks is shown
                        for (PostImage image : images) {
                            if (image.isLoaded() && image.hasUrl()) {
                                holderItem.forumCard.setVisibility(View.VISIBLE);

                                // On failure the listener puts the placeholder into forumImage;
                                // returning false from both callbacks leaves Glide's normal target
                                // handling in place.
                                Glide.with(activity)
                                        .load(image.getUrl())
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .dontAnimate()
                                        .placeholder(R.drawable.ic_no_wallpaper)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                try {
                                                    holderItem.forumImage.setImageResource(R.drawable.ic_no_wallpaper);
                                                } catch (Exception e1) {
                                                    new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "onLoadFailed", e1.getMessage(), 0, true, activity.activityState);
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                return false;
                                            }
                                        })
                                        .into(holderItem.forumImage);

                                break;
                            }
                        }
                    }
                }

                // The comment count is formatted with ThousandsFormatter and followed by a
                // trailing space.
                String commentCountString = "";

                if (post.getCommentCount() == 1) {
                    commentCountString = ThousandsFormatter.formatThousands(activity, post.getCommentCount()) + " ";
                } else {
                    commentCountString = ThousandsFormatter.formatThousands(activity, post.getCommentCount()) + " ";
                }

                holderItem.messageCountText.setText(commentCountString);
                // The count is shown selected when isCommentUser() is true; the reset above
                // cleared it to false.
                holderItem.messageCountText.setSelected(post.isCommentUser());

                String viewCountString = "";

                if (post.getViewCount() == 1) {
                    viewCountString = ThousandsFormatter.formatThousands(activity, post.getViewCount()) + " ";
                } else {
                    viewCountString = ThousandsFormatter.formatThousands(activity, post.getViewCount()) + " ";
                }

                // The view count is formatted the same way, but its selection is never set here,
                // so it stays false from the reset.
                holderItem.viewCountText.setText(viewCountString);

                // The date-time is stored as a numeric string and parsed with Long.parseLong; a
                // non-numeric value throws, the outer catch logs it, and the click listeners below
                // are then left unset for this row.
                if (post.getDateTime() != null && !post.getDateTime().isEmpty()) {
                    holderItem.dateTimeText.setText(TimeFormatter.formatDateTime(activity, Long.parseLong(post.getDateTime())));
                }

                // The avatar opens the author's profile screen, passing the user id as "id" and
                // using the same id as the avatar's shared-element transition name.
                holderItem.avatarView.setOnClickListener(view -> {

                    try {

                        activity.pendingIntent = new Intent(activity, AuthorActivity.class);
                        activity.pendingIntent.putExtra("id", post.getUser().getId());
                        activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(activity, holderItem.avatarView, post.getUser().getId());
                        activity.openIntent();

                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                    }

                });

                // The adapter position, banners included, is passed here rather than itemPosition;
                // openPost stores it as the tab's pending scroll position.
                holderItem.rootLayout.setOnClickListener(view -> {

                    try {
                        openPost(position, holderItem, post);
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                    }

                });

                // Unlike the other taps, this starts the activity immediately with no transition
                // options, and does nothing when the topic is null or empty.
                holderItem.topicText.setOnClickListener(view -> {

                    try {

                        if (post.getTopic() != null && !post.getTopic().isEmpty()) {
                            Intent topic_intent = new Intent(activity, CommunityPostTopicActivity.class);
                            topic_intent.putExtra("topic", post.getTopic());
                            activity.startActivity(topic_intent);
                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                    }

                });

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityState);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {

            if (viewType == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, view);
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_forum, parent, false);
                return new PostViewHolder(view);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityState);
        }

        return null;
    }

    /**
     * Caches the post with the tab's current refresh time, then builds a bundle holding the post,
     * that refresh time and scrollcomment set to false. The avatar becomes a shared element only
     * when a holder is given and the user is valid; otherwise pendingOptions is set to null so
     * options left from an earlier tap are not reused. The tab's pending scroll position is set
     * before openIntent launches the stored Intent.
     */
    private void openPost(int position, PostViewHolder viewHolder, Post post) {

        try {

            updateCachedPost(post, fragment.refreshState.getRefreshTime());

            Bundle bundle = fragment.postHelper.toBundle(post);
            bundle.putLong("refresh", fragment.refreshState.getRefreshTime());
            bundle.putBoolean("scrollcomment", false);

            activity.pendingIntent = new Intent(activity, CommunityPost.class);
            activity.pendingIntent.putExtras(bundle);

            if (viewHolder != null && activity.userHelper.isValidUser(post.getUser())) {
                activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.avatarView, post.getUser().getId());
            } else {
                activity.pendingOptions = null;
            }

            fragment.pendingScrollPosition = position;

            activity.openIntent();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "execute_postclick", e.getMessage(), 2, true, activity.activityState);
        }

    }

    /**
     * Looks up the post's card cache under the postcard key and, when the stored value is
     * non-empty and its timestamp is later than the tab's refresh time, parses it as a JSON array
     * and rebuilds a Post from its first object through postHelper. A missing cache, an empty or
     * stale value, or any parse error falls back to returning the given post, with errors logged.
     */
    private Post getCachedPost(Post post) {

        try {

            TimestampedPreferences preferences = new PostCardCache(activity, post.getId(), activity.accountManager).getPostCardCache();

            if (preferences != null) {
                String cache_response = preferences.getValue(activity.getResources().getString(R.string.sharedpreferences_postcard_key));
                long cache_timestamp = preferences.getTimestamp(activity.getResources().getString(R.string.sharedpreferences_postcard_key));

                // the cached copy is used only when it is newer than the last refresh
                if (cache_response != null && !cache_response.isEmpty() && cache_timestamp > fragment.refreshState.getRefreshTime()) {

                    // An empty array makes getJSONObject(0) throw, which also ends in the catch
                    // and returns the given post.
                    JSONArray responseArray = new JSONArray(cache_response);

                    JSONObject responseObject = responseArray.getJSONObject(0);

                    return fragment.postHelper.getPostFromJson(responseObject, post, activity.accountManager);
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "get_cachepost", e.getMessage(), 1, false, activity.activityState);
        }

        return post;

    }

    /**
     * Writes the post into its id's card cache, stamped with the given refresh time. A failure
     * is logged and does not stop the post from opening.
     */
    private void updateCachedPost(Post post, long refreshtime) {

        try {

            new PostCardCache(activity, post.getId(), activity.accountManager).updateCache(post, refreshtime, false);

        } catch (Exception e1) {
            new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "update_cachepost", e1.getMessage(), 1, false, activity.activityState);
        }

    }

    /**
     * Inner class like the homescreen holder; views are looked up once here and reused across
     * binds, which is why onBindViewHolder resets them every time.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout rootLayout;
        private CircleImageView avatarView;
        private TextView nickText;
        private TextView titleText;
        private TextView bodyText;
        private TextView topicText;
        private CardView forumCard;
        private ImageView forumImage;
        private TextView messageCountText;
        private TextView viewCountText;
        private TextView dateTimeText;

        private PostViewHolder(@NonNull View itemView) {
            super(itemView);

            try {
                rootLayout = itemView.findViewById(R.id.cardview_layout);
                avatarView = itemView.findViewById(R.id.imageviewuser_post);
                nickText = itemView.findViewById(R.id.textviewusernick_post);
                titleText = itemView.findViewById(R.id.text_title);
                bodyText = itemView.findViewById(R.id.textview_post);
                topicText = itemView.findViewById(R.id.textview_topic);
                forumCard = itemView.findViewById(R.id.cardview_forum);
                forumImage = itemView.findViewById(R.id.imageview_forum);
                messageCountText = itemView.findViewById(R.id.text_messaging_forum);
                viewCountText = itemView.findViewById(R.id.text_view_forum);
                dateTimeText = itemView.findViewById(R.id.textviewdatetime_post);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorContentsTab1PostAdapter", "ViewHolderPost", e.getMessage(), 0, true, activity.activityState);
            }

        }

    }

}
