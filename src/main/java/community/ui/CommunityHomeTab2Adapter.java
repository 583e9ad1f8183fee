/*
 * Feeds a RecyclerView with post cards from the items list and inserts an ad banner row after each
 * full group of posts, the group size being the viewholderbanner_large_show integer resource.
 * getItemCount, getItemViewType and the index step in onBindViewHolder all use that resource, so a
 * post row maps back to its list index by subtracting the banner rows before it. Binding prefers a
 * cached card newer than the host's refresh time, resets each recycled view before filling it, and
 * asks the host for more posts when the last row binds. Opening a post or an author stores an
 * intent and transition options in the activity's pending fields before calling
 * activity.initializeOpenIntent().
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.community.CommunityPostTopicActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import app.http.TimeFormatter;
import app.post.Post;
import app.post.PostCardCache;
import app.post.PostImage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityHomeTab2Adapter extends RecyclerView.Adapter
{
    private final CommunityHomeActivity activity;
    /**
     * Supplies the cacheState refresh time and loadMore(), and receives the scrollPosition that
     * openPost writes.
     */
    private final CommunityHomeTab2 host;
    /**
     * Holds the posts; onBindViewHolder casts each entry it reads to Post, so an entry of another
     * type throws there and is logged.
     */
    private final ArrayList items;

    /**
     * Non-static so its constructor can log through the adapter's activity; an exception during
     * the lookups leaves the remaining fields null, and binding then fails on them and logs.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder
    {
        private ConstraintLayout cardLayout;
        private CircleImageView avatarImage;
        private TextView nickText;
        private TextView titleText;
        private TextView postText;
        private TextView topicText;
        private CardView forumCard;
        private ImageView forumImage;
        private TextView messageCountText;
        private TextView viewCountText;
        private TextView dateTimeText;

        private PostViewHolder(View view)
        {
            super(view);

            try
            {
                cardLayout = view.findViewById(R.id.cardview_layout);
                avatarImage = view.findViewById(R.id.imageviewuser_post);
                nickText = view.findViewById(R.id.textviewusernick_post);
                titleText = view.findViewById(R.id.text_title);
                postText = view.findViewById(R.id.textview_post);
                topicText = view.findViewById(R.id.textview_topic);
                forumCard = view.findViewById(R.id.cardview_forum);
                forumImage = view.findViewById(R.id.imageview_forum);
                messageCountText = view.findViewById(R.id.text_messaging_forum);
                viewCountText = view.findViewById(R.id.text_view_forum);
                dateTimeText = view.findViewById(R.id.textviewdatetime_post);
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "ViewHolderPost", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }

    /**
     * Keeps the list by reference, so changes the host makes to it show up on the next count and
     * bind.
     */
    CommunityHomeTab2Adapter(ArrayList items, CommunityHomeActivity activity, CommunityHomeTab2 host)
    {
        this.items = items;
        this.activity = activity;
        this.host = host;
    }

    /**
     * Saves the post into its card cache stamped with the host's refresh time, packs it into a
     * bundle for CommunityPost and records the tapped position in host.scrollPosition. The avatar
     * shared-element transition is used only when a holder is given and the user has an id;
     * otherwise pendingOptions is cleared so options from an earlier tap are not reused. An
     * exception before initializeOpenIntent() stops the open and is logged.
     */
    private void openPost(int position, PostViewHolder postviewholder, Post post)
    {
        try
        {
            updateCachedPost(post, host.cacheState.getRefreshTime());

            Bundle bundle = activity.postUtility.toBundle(post);

            // The refresh time used to stamp the cache is also passed as the refresh extra.
            bundle.putLong("refresh", host.cacheState.getRefreshTime());
            bundle.putBoolean("scrollcomment", false);

            activity.pendingIntent = new Intent(activity, CommunityPost.class);
            activity.pendingIntent.putExtras(bundle);

            if (postviewholder != null && activity.userUtility.hasId(post.getUser()))
            {
                activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(this.activity, postviewholder.avatarImage, post.getUser().getUserId());
            }
            else
            {
                activity.pendingOptions = null;
            }

            // Adapter position, banner rows included, not the index into items.
            host.scrollPosition = position;

            activity.initializeOpenIntent();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "execute_postclick", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    /**
     * Rebuilds the post from the first element of the cached JSON array; a missing cache, an empty
     * or null card, a stamp equal to or older than the refresh time, or any parse exception
     * returns the given post unchanged. Example: with refresh time 1000, a card stamped 1000 is
     * ignored because the comparison is strict.
     */
    private Post getCachedPost(Post post)
    {
        try
        {
            PostCardCache cache = new PostCardCache(activity, post.getId(), activity.signinManager);
            TimestampedPreferences timestamp_sp = cache.getPostCardCache();

            if (timestamp_sp != null)
            {
                String card_s = timestamp_sp.getString3(activity.getResources().getString(R.string.sharedpreferences_postcard_key));
                long timestamp = timestamp_sp.getTimestamp(activity.getResources().getString(R.string.sharedpreferences_postcard_key));

                // the cached card is used only when it is newer than the last refresh
                if (card_s != null && !card_s.isEmpty() && timestamp > host.cacheState.getRefreshTime())
                {
                    JSONObject card_j = new JSONArray(card_s).getJSONObject(0);

                    return activity.postUtility.getPostFromJson(card_j, post, activity.signinManager);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "get_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return post;
    }

    /**
     * Errors are logged and not rethrown, so openPost still opens the post when the cache write
     * fails.
     */
    private void updateCachedPost(Post post, long refresh)
    {
        try
        {
            PostCardCache cache = new PostCardCache(activity, post.getId(), activity.signinManager);
            cache.updateCache(post, refresh,false);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "update_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Adds one banner row per full group of N posts, N being viewholderbanner_large_show. Example
     * with N = 5: 12 posts give 12 + 12 / 5 = 14 rows. An exception, such as the
     * ArithmeticException from N = 0, is logged and the list shows no rows.
     */
    @Override
    public int getItemCount()
    {
        try
        {
            return items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return 0;
    }

    /**
     * Type 1 (banner) falls on every (N+1)th row and type 0 on the rest. With N = 5, positions 5
     * and 11 are banners because 6 % 6 and 12 % 6 are 0, and the other 12 of the 14 rows are
     * posts. onCreateViewHolder inflates by these same two values.
     */
    @Override
    public int getItemViewType(int position)
    {
        try
        {
            if ((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0)
            {
                return 1;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            // Asks for the next page when the last row binds and the list length is an exact
            // multiple of serverurl_scrolllimit. Example with a limit of 20: 40 posts trigger
            // loadMore(), 35 do not. An empty list has no rows, so this never runs for it.
            if (position == getItemCount() - 1 && items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)
            {
                host.loadMore();
            }

            if (getItemViewType(position) == 1)
            {
                ((BannerViewHolder) holder).load();
            }
            else
            {
                // index into the post list, skipping the banner rows before this position
                int index = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));

                // Example with N = 5: position 7 gives 7 - 7 / 6 = 6, position 4 gives 4, and
                // position 12 gives 10, stepping over the banners at 5 and 11.
                PostViewHolder postViewHolder = (PostViewHolder) holder;
                Post post = getCachedPost((Post) items.get(index));

                // Everything is cleared first because holders are recycled; an invalid post or a
                // missing value then leaves the card blank instead of showing the previous row's
                // text, image or click handlers.
                postViewHolder.avatarImage.setImageResource(0);
                postViewHolder.nickText.setText("");
                postViewHolder.titleText.setText("");
                postViewHolder.postText.setText("");
                postViewHolder.topicText.setText("");
                postViewHolder.forumCard.setVisibility(View.GONE);
                postViewHolder.forumImage.setImageResource(0);
                postViewHolder.messageCountText.setText("0");
                postViewHolder.messageCountText.setSelected(false);
                postViewHolder.viewCountText.setText("0");
                postViewHolder.viewCountText.setSelected(false);
                postViewHolder.dateTimeText.setText("");
                postViewHolder.avatarImage.setOnClickListener(null);
                postViewHolder.cardLayout.setOnClickListener(null);
                postViewHolder.topicText.setOnClickListener(null);

                // Only a valid post gets content and click listeners; an invalid one stays as the
                // blank, unclickable card set up above.
                if (activity.postUtility.isPostValid(post))
                {
                    activity.userUtility.loadPhoto(post.getUser(), postViewHolder.avatarImage);
                    postViewHolder.nickText.setText(activity.userUtility.getPublicNickname(post.getUser()));

                    if (post.getTitle() != null && !post.getTitle().isEmpty())
                    {
                        postViewHolder.titleText.setText(post.getTitle());
                    }

                    if (post.getText(true) != null && !post.getText(true).isEmpty())
                    {
                        postViewHolder.postText.setText(post.getText(true));
                    }

                    if (post.getTopic() != null && !post.getTopic().isEmpty())
                    {
                        postViewHolder.topicText.setText(post.getTopic());
                    }

                    // Only extra type 8 shows an image; the forum card stays hidden for other
                    // types and when no image is both loaded and has a thumbnail.
                    if (post.getExtraType() == 8)
                    {
                        ArrayList<PostImage> images = activity.postUtility.getPostImages(post);

                        if (images != null && !images.isEmpty())
                        {
                            // show the first usable image only
                            for (PostImage image : images)
                            {
                                if (image.isLoaded() && image.hasThumb())
                                {
                                    postViewHolder.forumCard.setVisibility(View.VISIBLE);

                                    // Loads the thumbnail with the fallback drawable as
                                    // placeholder; returning false from both callbacks lets Glide
                                    // finish its own handling, and on failure the fallback
                                    // drawable is also set directly.
                                    Glide.with(this.activity).load(image.getThumbUrl()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>()
                                    {
                                        @Override
                                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource datasource, boolean b) { return false; }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b)
                                        {
                                            try
                                            {
                                                postViewHolder.forumImage.setImageResource(R.drawable.ic_no_wallpaper);
                                            }
                                            catch (Exception ex)
                                            {
                                                new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "onLoadFailed", ex.getMessage(), 0, true, activity.lifecycleState);
                                            }

                                            return false;
                                        }
                                    }).into(postViewHolder.forumImage);

                                    break;
                                }
                            }
                        }
                    }

                    // Counts are formatted by ThousandsFormatter; the comment count is marked
                    // selected when isCommentUser() is true.
                    String messaging = ThousandsFormatter.formatThousands(activity, post.getCommentCount());

                    if (post.getCommentCount() == 1)
                    {
                        messaging += " ";
                    }
                    else
                    {
                        messaging += " ";
                    }

                    postViewHolder.messageCountText.setText(messaging);
                    postViewHolder.messageCountText.setSelected(post.isCommentUser());

                    String view_count = ThousandsFormatter.formatThousands(activity, post.getViewCount());

                    if (post.getViewCount() == 1)
                    {
                        view_count += " ";
                    }
                    else
                    {
                        view_count += " ";
                    }

                    postViewHolder.viewCountText.setText(view_count);

                    // The date is a numeric string; a non-numeric value throws in Long.parseLong,
                    // which jumps to the outer catch and leaves all three click listeners unset
                    // for this row.
                    if (post.getDateTime() != null && !post.getDateTime().isEmpty())
                    {
                        postViewHolder.dateTimeText.setText(TimeFormatter.formatDateTime(activity, Long.parseLong(post.getDateTime())));
                    }

                    // Opens AuthorActivity through the activity's pending fields, using the user
                    // id both as the extra and as the shared-element transition name.
                    postViewHolder.avatarImage.setOnClickListener(v ->
                    {
                        try
                        {
                            activity.pendingIntent = new Intent(activity, AuthorActivity.class);
                            activity.pendingIntent.putExtra("id", post.getUser().getUserId());
                            activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(activity, postViewHolder.avatarImage, post.getUser().getUserId());

                            activity.initializeOpenIntent();
                        }
                        catch (Exception e)
                        {
                            new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });

                    // Captured for the click so openPost records this row's adapter position.
                    int position_f = position;
                    postViewHolder.cardLayout.setOnClickListener(v ->
                    {
                        try
                        {
                            openPost(position_f, postViewHolder, post);
                        }
                        catch (Exception e)
                        {
                            new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });

                    // The topic text may be empty, so the click checks the topic again and
                    // does nothing without one.
                    postViewHolder.topicText.setOnClickListener(v ->
                    {
                        try
                        {
                            if (post.getTopic() != null && !post.getTopic().isEmpty())
                            {
                                // Unlike the avatar and card clicks, this starts
                                // CommunityPostTopicActivity directly with startActivity, without
                                // transition options or pendingIntent.
                                Intent intent = new Intent(activity, CommunityPostTopicActivity.class);
                                intent.putExtra("topic", post.getTopic());
                                activity.startActivity(intent);
                            }
                        }
                        catch (Exception e)
                        {
                            new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Type 1 gets a banner holder and every other type a post holder; an inflation exception is
     * logged and null is returned to the RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        try
        {
            if (viewType == 1)
            {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, view);
            }
            else
            {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_forum, parent, false);
                return new PostViewHolder(view);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return null;
    }
}
