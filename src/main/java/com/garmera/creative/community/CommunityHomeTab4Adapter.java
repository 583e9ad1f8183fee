/*
 * Renders the community home list of posts as cards in a RecyclerView and turns card taps into
 * navigation. On each bind the adapter may first swap the listed post for a locally cached card,
 * then clears the recycled views, fills them, and asks the owning tab for the next page when the
 * last full page is reached. Both the cache read and the tap path depend on the tab's refresh
 * timestamp from threadstatusinitializepost, which decides whether a cached card is fresh and is
 * handed on to the post screen. Every failure is reported through ClsError instead of being thrown
 * to RecyclerView.
 */
package com.garmera.creative.community;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsRoundThousands;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.post.ClsPost;
import com.garmera.creative.cls.post.ClsPostCardCache;
import com.garmera.creative.cls.post.ClsPostImage;
import com.garmera.creative.cls.server.ClsDatetimeUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses a single view type, so every position is inflated from recycler_forum and bound as a
 * ViewHolderPost.
 */
public class CommunityHomeTab4Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so its size drives both getItemCount and the
     * paging test in onBindViewHolder.
     */
    private final ArrayList<ClsPost> list_post;
    private final CommunityHomeActivity communityhomeactivity;
    /**
     * The tab supplies the next-page loader, the refresh timestamp used for cache freshness, and
     * the showingactivity field that records which position was opened.
     */
    private final CommunityHomeTab4 communityhometab4;

    /**
     * Looks up every child view once per inflated row so that binding a recycled row does no
     * findViewById calls.
     */
    public class ViewHolderPost extends RecyclerView.ViewHolder {

        private ConstraintLayout cardviewLayout;
        private CircleImageView imageviewuser;
        private TextView textviewnickname;
        private TextView textviewtitle;
        private TextView textviewtext;
        private TextView textviewtopic;
        private CardView cardview;
        private ImageView imageview;
        private TextView textviewcomments;
        private TextView textviewviews;
        private TextView textviewdatetime;

        private ViewHolderPost(View view) {
            super(view);

            // If a lookup throws, the error is logged and the remaining fields stay null; a later
            // bind then fails inside onBindViewHolder's own catch and the row stays blank.
            try {

                cardviewLayout = view.findViewById(R.id.cardview_layout);
                imageviewuser = view.findViewById(R.id.imageviewuser_post);
                textviewnickname = view.findViewById(R.id.textviewusernick_post);
                textviewtitle = view.findViewById(R.id.text_title);
                textviewtext = view.findViewById(R.id.textview_post);
                textviewtopic = view.findViewById(R.id.textview_topic);
                cardview = view.findViewById(R.id.cardview_forum);
                imageview = view.findViewById(R.id.imageview_forum);
                textviewcomments = view.findViewById(R.id.text_messaging_forum);
                textviewviews = view.findViewById(R.id.text_view_forum);
                textviewdatetime = view.findViewById(R.id.textviewdatetime_post);

            }
            catch (Exception e)
            {
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4Adapter", "ViewHolderPost", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
            }

        }


    }



    /**
     * Stores the three references as given; nothing is copied, so later changes to list_post are
     * what the adapter shows.
     */
    CommunityHomeTab4Adapter(ArrayList<ClsPost> list_post, CommunityHomeActivity communityhomeactivity,
                             CommunityHomeTab4 communityhometab4)  {

        super();
        this.list_post = list_post;
        this.communityhomeactivity = communityhomeactivity;
        this.communityhometab4 = communityhometab4;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            // Inflates with the activity as context and attachToRoot false, because RecyclerView
            // attaches the row to the parent itself.
            LayoutInflater layoutinflater = LayoutInflater.from(communityhomeactivity);
            View view = layoutinflater.inflate(R.layout.recycler_forum, parent, false);

            return new ViewHolderPost(view);

        }
        catch (Exception e)
        {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4Adapter", "onCreateViewHolder", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
            return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            ViewHolderPost viewholderpost;

            // last item shown and the loaded count is a full page: request the next page
            if (position == getItemCount() - 1 && list_post.size() % communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                communityhometab4.loadmore_post();
            }

            viewholderpost = (ViewHolderPost)holder;
            // The post actually shown may be a cached copy rebuilt from JSON instead of the list's
            // own object; see get_cachepost.
            ClsPost post = get_cachepost(list_post.get(position));

            // Rows are recycled, so every view and listener is reset first. Otherwise a post that
            // fails check_postid below would show the previous post's text, image and click
            // targets.
            viewholderpost.imageviewuser.setImageResource(0);
            viewholderpost.textviewnickname.setText("");
            viewholderpost.textviewtitle.setText("");
            viewholderpost.textviewtext.setText("");
            viewholderpost.textviewtopic.setText("");
            viewholderpost.cardview.setVisibility(View.GONE);
            viewholderpost.imageview.setImageResource(0);
            viewholderpost.textviewcomments.setText("0");
            viewholderpost.textviewcomments.setSelected(false);
            viewholderpost.textviewviews.setText("0");
            viewholderpost.textviewviews.setSelected(false);
            viewholderpost.textviewdatetime.setText("");
            viewholderpost.imageviewuser.setOnClickListener(null);
            viewholderpost.cardviewLayout.setOnClickListener(null);
            viewholderpost.textviewtopic.setOnClickListener(null);

            // Only posts that pass check_postid get content and click handlers; any other post
            // leaves the row blank with counters at "0".
            if (communityhomeactivity.postutility.check_postid(post))
            {

                communityhomeactivity.userutility.initialize_glidephoto(post.get_user(), viewholderpost.imageviewuser);
                viewholderpost.textviewnickname.setText(communityhomeactivity.userutility.get_publicnickname(post.get_user()));

                if (post.get_title() != null && !post.get_title().isEmpty()) {
                    viewholderpost.textviewtitle.setText(post.get_title());
                }

                if (post.get_text(true) != null && !post.get_text(true).isEmpty()) {
                    viewholderpost.textviewtext.setText(post.get_text(true));
                }

                if (post.get_topic() != null && !post.get_topic().isEmpty()) {
                    viewholderpost.textviewtopic.setText(post.get_topic());
                }

                // The thumbnail area is used only when get_extracontent() equals 8; for any other
                // value the card stays GONE from the reset above.
                if (post.get_extracontent() == 8)
                {

                    ArrayList<ClsPostImage> list_postimage = communityhomeactivity.postutility.get_listpostimage(post);
                    if (list_postimage != null && list_postimage.size() > 0) {

                        // show the first valid image thumbnail only
                        for (ClsPostImage postimage : list_postimage) {
                            if (postimage.is_valid() && postimage.check_imagethumb()) {
                                viewholderpost.cardview.setVisibility(View.VISIBLE);
                                // With DiskCacheStrategy.ALL, both the source and the transformed
                                // image are cached on disk. The placeholder shows while the
                                // thumbnail loads.
                                Glide.with(communityhomeactivity)
                                        .load(postimage.get_imagethumb())
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .centerCrop()
                                        .placeholder(R.drawable.ic_no_wallpaper)
                                        .listener(new RequestListener<Drawable>() {
                                            // On failure the no-wallpaper drawable is set
                                            // directly. Returning false still lets Glide run its
                                            // normal failure handling on the target.
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                try {
                                                    viewholderpost.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                                                }
                                                catch (Exception e2)
                                                {
                                                    new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4Adapter", "onLoadFailed", e2.getMessage(), 0, true, communityhomeactivity.activitystatus);
                                                }
                                                return false;
                                            }

                                            // Returning false leaves delivery to Glide, which sets
                                            // the drawable into the ImageView.
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                return false;
                                            }
                                        }).into(viewholderpost.imageview);
                                break;
                            }
                        }
                    }
                }

                String commentstext;
                // The singular string is used only for exactly 1, so a count of 0 reads as plural:
                // 1 gives "1 comment" and 0 gives "0 comments". The number itself is formatted by
                // ClsRoundThousands.
                if (post.get_comments() == 1) {
                    commentstext = ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_comments())
                            + " " + communityhomeactivity.getResources().getString(R.string.comment);
                } else {
                    commentstext = ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_comments())
                            + " " + communityhomeactivity.getResources().getString(R.string.comments);
                }
                viewholderpost.textviewcomments.setText(commentstext);
                // Selected state follows get_commentuser() and is reset to false above, so a
                // recycled row never keeps the previous post's state.
                viewholderpost.textviewcomments.setSelected(post.get_commentuser());

                String viewstext;
                // Same singular and plural rule as the comments counter, using the view and views
                // strings.
                if (post.get_views() == 1) {
                    viewstext = ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_views())
                            + " " + communityhomeactivity.getResources().getString(R.string.view);
                } else {
                    viewstext = ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_views())
                            + " " + communityhomeactivity.getResources().getString(R.string.views);
                }
                viewholderpost.textviewviews.setText(viewstext);

                // The stored datetime is parsed as a long. A non-numeric value throws
                // NumberFormatException into the outer catch, so the three click listeners below
                // are then never attached for this row.
                if (post.get_datetime() != null && !post.get_datetime().isEmpty())
                {
                    viewholderpost.textviewdatetime.setText(ClsDatetimeUtility.get_elapseddatetime(communityhomeactivity, Long.parseLong(post.get_datetime())));
                }

                // Opens the author screen with the user id. The activity holds the intent in
                // intentclick and starts it through initialize_openintent, not startActivity
                // directly.
                viewholderpost.imageviewuser.setOnClickListener(v -> {
                    try {
                        communityhomeactivity.intentclick = new Intent(communityhomeactivity, AuthorActivity.class);
                        communityhomeactivity.intentclick.putExtra("id", post.get_user().get_id());
                        communityhomeactivity.initialize_openintent();
                    } catch (Exception e) {
                        new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4Adapter", "onClick", e.getMessage(), 2, true, communityhomeactivity.activitystatus);
                    }
                });

                // Captures the position and post at bind time; the tap path hands both to
                // execute_postclick.
                viewholderpost.cardviewLayout.setOnClickListener(v -> {
                    try {
                        execute_postclick(position, post);
                    } catch (Exception e) {
                        new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4Adapter", "onClick", e.getMessage(), 2, true, communityhomeactivity.activitystatus);
                    }
                });

                // Unlike the other taps, the topic screen is started directly with startActivity.
                // The topic is checked again at tap time, so an empty topic does nothing.
                viewholderpost.textviewtopic.setOnClickListener(v -> {
                    try {
                        if (post.get_topic() != null && !post.get_topic().isEmpty()) {
                            Intent intent =  new Intent(communityhomeactivity, CommunityPostTopicActivity.class);
                            intent.putExtra("topic", post.get_topic());
                            communityhomeactivity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4Adapter", "onClick", e.getMessage(), 2, true, communityhomeactivity.activitystatus);
                    }
                });

            }

        }
        catch (Exception e)
        {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4Adapter", "onBindViewHolder", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

    }

    @Override
    public int getItemCount() {

        // Starts at 0 so that, if reading the list throws, the adapter reports an empty list
        // instead of crashing the RecyclerView.
        int result = 0;

        try {

            result = list_post.size();

        }
        catch (Exception e)
        {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4Adapter", "getItemCount", e.getMessage(), 0, true, communityhomeactivity.activitystatus);
        }

        return result;
    }

    /**
     * The parameter named showingactivity receives the adapter position of the tapped row.
     */
    private void execute_postclick(int showingactivity, ClsPost post) {

        try {

            // The card cache is written with the current refresh value before the post screen
            // opens. That is the store get_cachepost reads on later binds.
            update_cachepost(post, communityhometab4.threadstatusinitializepost.get_refresh());

            // The bundle built from the post gets two extra keys: the same refresh value, and
            // scrollcomment set to false.
            Bundle bundle = communityhomeactivity.postutility.set_postbundle(post);
            bundle.putLong("refresh", communityhometab4.threadstatusinitializepost.get_refresh());
            bundle.putBoolean("scrollcomment", false);

            communityhomeactivity.intentclick = new Intent(communityhomeactivity, CommunityPost.class);
            communityhomeactivity.intentclick.putExtras(bundle);
            // The tapped position is stored on the tab before the intent is opened, so it is in
            // place once the user leaves the list.
            communityhometab4.showingactivity = showingactivity;
            communityhomeactivity.initialize_openintent();

        }
        catch (Exception e)
        {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4Adapter", "execute_postclick", e.getMessage(), 2, true, communityhomeactivity.activitystatus);
        }

    }

    /**
     * Reads a per-post, per-signin card from shared preferences and returns either a post updated
     * from it or the argument unchanged.
     */
    private ClsPost get_cachepost(ClsPost post) {

        try {

            ClsPostCardCache postcardcache = new ClsPostCardCache(communityhomeactivity, post.get_id(), communityhomeactivity.signin);
            ClsSharedPreferences sharedpreferences = postcardcache.get_sharedpreferencespost();

            if (sharedpreferences != null)
            {
                String value = sharedpreferences.get_value(communityhomeactivity.getResources().getString(R.string.sharedpreferences_postcard_key));
                // Both the stored JSON text and its stored datetime are read under the same
                // postcard key.
                long datetime = sharedpreferences.get_valuedatetime(communityhomeactivity.getResources().getString(R.string.sharedpreferences_postcard_key));

                // use the cached card only if it is newer than the last list refresh
                if (value != null && !value.isEmpty() && datetime > communityhometab4.threadstatusinitializepost.get_refresh())
                {
                    // The cached value is a JSON array, and only its first object is applied,
                    // through get_postjson, on top of the listed post.
                    JSONArray jsonarray = new JSONArray(value);
                    JSONObject jsonObject = jsonarray.getJSONObject(0);
                    post = communityhomeactivity.postutility.get_postjson(jsonObject, post, communityhomeactivity.signin);
                }

            }

        }
        catch (Exception e)
        {
            // Any parse or read error is logged and falls through to return the post as it was, so
            // a broken cache entry never blocks the row from binding.
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4Adapter", "get_cachepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return post;

    }

    /**
     * Builds a cache handle keyed by the post id and the signin state, then asks it to store the
     * post together with the refresh value.
     */
    private void update_cachepost(ClsPost post, long refresh) {

        try {

            ClsPostCardCache postcardcache = new ClsPostCardCache(communityhomeactivity, post.get_id(), communityhomeactivity.signin);
            postcardcache.update_cache(post, refresh, false);

        }
        catch (Exception e)
        {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab4Adapter", "update_cachepost", e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

    }

}
