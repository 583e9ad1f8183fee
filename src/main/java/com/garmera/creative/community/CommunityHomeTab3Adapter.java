/*
 * Shows a list of ClsPost objects as recycler_forum rows for one tab of the community home screen,
 * and asks the tab for the next page when the last row of a full page is bound. Before binding,
 * each post is replaced by a copy rebuilt from its card cache if that cache is newer than the
 * tab's refresh time. Tapping a row writes the post back to that cache and opens CommunityPost,
 * with the activity's intentclick field set first and then initialize_openintent called. Each step
 * catches its own exceptions and reports them to ClsError instead of rethrowing.
 */
package com.garmera.creative.community;

import android.annotation.SuppressLint;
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

public class CommunityHomeTab3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies resources, postutility, userutility, the signin state, activitystatus for error
     * reports, and the intentclick / initialize_openintent pair used to open screens.
     */
    private final CommunityHomeActivity communityhomeactivity;
    /**
     * Supplies loadmore_post and threadstatusinitializepost's refresh time, and receives the index
     * of the tapped row in showingactivity.
     */
    private final CommunityHomeTab3 communityhometab3;

    /**
     * Stored as passed in, not copied, so posts the tab appends to its list show up here once the
     * adapter is notified.
     */
    private final ArrayList<ClsPost> list_post;

    CommunityHomeTab3Adapter(ArrayList<ClsPost> arraylist_post, CommunityHomeActivity communityhomeactivity, CommunityHomeTab3 communityhometab3) {
        this.list_post = arraylist_post;
        this.communityhomeactivity = communityhomeactivity;
        this.communityhometab3 = communityhometab3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout and holder type. If inflation
        // throws, the error is logged and null is returned.
        try {
            View view = LayoutInflater.from(communityhomeactivity).inflate(R.layout.recycler_forum, parent,false);
            return new ViewHolderPost(view);
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3Adapter", "onCreateViewHolder", e.getMessage(),
                    0, true, communityhomeactivity.activitystatus);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            // Request the next page when the last item of a full page is bound
            if (position == getItemCount() - 1 && list_post.size() % communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)
                communityhometab3.loadmore_post();

            // The cast holds because onCreateViewHolder only ever builds ViewHolderPost.
            ViewHolderPost viewholderpost =  (ViewHolderPost) holder;
            // Returns either the same post or a copy merged from the card cache.
            ClsPost post = get_cachepost(list_post.get(position));

            // Holders are recycled, so every view is cleared first. Without this, a post with no
            // title, topic or image would show the previous post's values. The image card stays
            // hidden unless a usable thumbnail is found below.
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

            // When check_postid fails, the row stays blank and this bind adds no click listeners.
            if (communityhomeactivity.postutility.check_postid(post)) {

                communityhomeactivity.userutility.initialize_glidephoto(post.get_user(), viewholderpost.imageviewuser);
                viewholderpost.textviewnickname.setText(communityhomeactivity.userutility.get_publicnickname(post.get_user()));

                if (post.get_title() != null && !post.get_title().isEmpty())
                    viewholderpost.textviewtitle.setText(post.get_title());

                if (post.get_text(true) != null && !post.get_text(true).isEmpty())
                    viewholderpost.textviewtext.setText(post.get_text(true));

                if (post.get_topic() != null && !post.get_topic().isEmpty())
                    viewholderpost.textviewtopic.setText(post.get_topic());

                // The image list is only looked up when get_extracontent returns 8. Any other
                // value leaves the image card hidden.
                if (post.get_extracontent() == 8) {
                    ArrayList<ClsPostImage> list_postimage = communityhomeactivity.postutility.get_listpostimage(post);

                    if (list_postimage != null && list_postimage.size() > 0) {

                        // Only the first image that is valid and has a thumbnail is shown. The
                        // break stops the loop after that single Glide request. If no image
                        // qualifies, the card stays GONE.
                        for (ClsPostImage postimage : list_postimage) {

                            if (postimage.is_valid() && postimage.check_imagethumb()) {
                                viewholderpost.cardview.setVisibility(View.VISIBLE);

                                // The placeholder and the failure image are the same drawable, so
                                // a failed load looks the same as a pending one.
                                Glide.with(communityhomeactivity).load(postimage.get_imagethumb()).dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.ic_no_wallpaper)
                                        .listener(new RequestListener<Drawable>() {
                                            // Returning false after setting the fallback lets
                                            // Glide go on with its own failure handling.
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                try {
                                                    viewholderpost.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                                                } catch (Exception ee) {
                                                    new ClsError().add_error(communityhomeactivity,
                                                            "CommunityHomeTab3Adapter", "onLoadFailed", ee.getMessage(),
                                                            0, true, communityhomeactivity.activitystatus);
                                                }
                                                return false;
                                            }
                                            // Returning false lets Glide put the loaded drawable
                                            // into imageview itself.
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

                // The singular label is used only when the count is exactly 1. A count of 0 or of
                // 2 and up gets the plural string after the rounded figure.
                String textcomments = post.get_comments() == 1 ? ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_comments()) + " " + communityhomeactivity.getResources().getString(R.string.comment) :
                        ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_comments()) + " " + communityhomeactivity.getResources().getString(R.string.comments);

                viewholderpost.textviewcomments.setText(textcomments);
                // The comments label is marked selected only when get_commentuser is true for this
                // post.
                viewholderpost.textviewcomments.setSelected(post.get_commentuser() == true);

                String textviews = post.get_views() == 1 ? ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_views()) + " " + communityhomeactivity.getResources().getString(R.string.view) :
                        ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_views()) + " " + communityhomeactivity.getResources().getString(R.string.views);

                viewholderpost.textviewviews.setText(textviews);

                // The datetime is a string holding a long. A non-numeric value throws, and the
                // outer catch then skips every listener set below.
                if (post.get_datetime() != null && !post.get_datetime().isEmpty())
                    viewholderpost.textviewdatetime.setText(ClsDatetimeUtility.get_elapseddatetime(communityhomeactivity, Long.parseLong(post.get_datetime())));

                // The author id travels in the "id" extra. The intent is stored on the activity,
                // and initialize_openintent does the launch.
                viewholderpost.imageviewuser.setOnClickListener(v -> {
                    try {
                        communityhomeactivity.intentclick = new Intent(communityhomeactivity, AuthorActivity.class);
                        communityhomeactivity.intentclick.putExtra("id", post.get_user().get_id());
                        communityhomeactivity.initialize_openintent();
                    } catch (Exception e) {
                        new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3Adapter", "onClick", e.getMessage(),
                                2, true, communityhomeactivity.activitystatus);
                    }
                });

                // The lambda captures position and post as they were at bind time. This index is
                // what execute_postclick records as showingactivity.
                viewholderpost.cardviewLayout.setOnClickListener(v -> {
                    try {
                        execute_postclick(position, post);
                    } catch (Exception e) {
                        new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3Adapter", "onClick", e.getMessage(),
                                2, true, communityhomeactivity.activitystatus);
                    }
                });

                // Unlike the other two listeners, this one calls startActivity directly. It does
                // nothing when the topic is null or empty.
                viewholderpost.textviewtopic.setOnClickListener(v -> {
                    try {
                        if (post.get_topic() != null && !post.get_topic().isEmpty()) {
                            Intent intent = new Intent(communityhomeactivity, CommunityPostTopicActivity.class);
                            intent.putExtra("topic", post.get_topic());
                            communityhomeactivity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3Adapter", "onClick", e.getMessage(),
                                2, true, communityhomeactivity.activitystatus);
                    }
                });
            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3Adapter", "onBindViewHolder", e.getMessage(),
                    0, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * If reading the size throws, 0 is returned after the error is logged.
     */
    @Override
    public int getItemCount() {
        int number = 0;
        try {
            number = list_post.size();
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3Adapter", "getItemCount", e.getMessage(),
                    0, true, communityhomeactivity.activitystatus);
        }
        return number;
    }

    /**
     * An inner (non-static) class, so the constructor can reach communityhomeactivity to report
     * lookup errors. If a lookup throws, that field and all later ones stay null.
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
            } catch (Exception e) {
                new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3Adapter", "ViewHolderPost", e.getMessage(),
                        0, true, communityhomeactivity.activitystatus);
            }
        }

    }

    /**
     * The post is cached first, together with the tab's current refresh time, and then the bundle
     * is built from the same post. The bundle gets the same refresh value and scrollcomment set to
     * false. showingactivity is set before initialize_openintent so the tab knows which row was
     * opened by the time the activity launches.
     */
    private void execute_postclick(int index_showingactivity, ClsPost post) {
        try {
            // update_cachepost catches its own errors, so a cache failure does not stop the post
            // from opening.
            update_cachepost(post, communityhometab3.threadstatusinitializepost.get_refresh());

            Bundle bundle = communityhomeactivity.postutility.set_postbundle(post);
            bundle.putLong("refresh", communityhometab3.threadstatusinitializepost.get_refresh());
            bundle.putBoolean("scrollcomment", false);

            communityhomeactivity.intentclick = new Intent(communityhomeactivity, CommunityPost.class);
            communityhomeactivity.intentclick.putExtras(bundle);

            communityhometab3.showingactivity = index_showingactivity;
            communityhomeactivity.initialize_openintent();
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3Adapter", "execute_postclick", e.getMessage(),
                    2, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Reads the post's cached card JSON and uses only the first element of the stored array. It
     * merges that element into the post through get_postjson. The cache is used only when its
     * timestamp is strictly later than the tab's refresh time. Example: with refresh 1000, a cache
     * stamped 1200 is applied, but one stamped 1000 or 900 is ignored. On any error, the post
     * passed in is returned unchanged.
     */
    private ClsPost get_cachepost(ClsPost post) {
        try {
            // A cache object is built per post id and per signin state. A null preferences result
            // means there is nothing to merge.
            ClsSharedPreferences sharedpreferences = new ClsPostCardCache(communityhomeactivity, post.get_id(), communityhomeactivity.signin).get_sharedpreferencespost();
            if (sharedpreferences != null) {
                String postjson = sharedpreferences.get_value(communityhomeactivity.getResources().getString(R.string.sharedpreferences_postcard_key));
                long postjsondatetime = sharedpreferences.get_valuedatetime(communityhomeactivity.getResources().getString(R.string.sharedpreferences_postcard_key));
                if (postjson != null && !postjson.isEmpty() && postjsondatetime > communityhometab3.threadstatusinitializepost.get_refresh()) {
                    JSONArray jsonarraypost = new JSONArray(postjson);
                    JSONObject jsonpost = jsonarraypost.getJSONObject(0);
                    post = communityhomeactivity.postutility.get_postjson(jsonpost, post, communityhomeactivity.signin);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3Adapter", "get_cachepost", e.getMessage(),
                    1, false, communityhomeactivity.activitystatus);
        }
        return post;
    }

    /**
     * Builds a fresh ClsPostCardCache for this post id and signin state and passes false as the
     * last update_cache argument. Errors are logged with the same level and flag as in
     * get_cachepost and are not rethrown.
     */
    private void update_cachepost(ClsPost post, long refresh) {
        try {
            ClsPostCardCache postcardcache = new ClsPostCardCache(communityhomeactivity, post.get_id(), communityhomeactivity.signin);
            postcardcache.update_cache(post, refresh, false);
        } catch (Exception e) {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab3Adapter", "update_cachepost", e.getMessage(),
                    1, false, communityhomeactivity.activitystatus);
        }
    }

}
