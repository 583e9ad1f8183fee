/*
 * Shows an author's posts as forum cards in a RecyclerView and turns taps on those cards into
 * navigation. Each bind first clears the recycled holder, then swaps in a newer cached copy of the
 * post if there is one, and fills in text, counts, elapsed time and at most one thumbnail. Taps
 * open the author's profile, the post screen or the topic list. The post screen is opened through
 * the activity's shared intentclick field, together with the refresh timestamp from the owning
 * fragment's threadstatusinitializepost. When the last row is bound and the list size is an exact
 * multiple of the server scroll limit, the fragment is asked to load more posts.
 */
package com.garmera.creative.author;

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
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsRoundThousands;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.post.ClsPost;
import com.garmera.creative.cls.post.ClsPostCardCache;
import com.garmera.creative.cls.post.ClsPostImage;
import com.garmera.creative.cls.server.ClsDatetimeUtility;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.community.CommunityPostTopicActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorContentsTab1PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied, so item counts and binding always follow the list as its
     * owner currently holds it.
     */
    private final ArrayList<ClsPost> list_post;
    private final AuthorActivity authoractivity;
    private final AuthorContentsTab1Post authorcontentstab1post;

    AuthorContentsTab1PostAdapter(ArrayList<ClsPost> list_post,
                                  AuthorActivity authoractivity,
                                  AuthorContentsTab1Post authorcontentstab1post) {

        this.list_post = list_post;
        this.authoractivity = authoractivity;
        this.authorcontentstab1post = authorcontentstab1post;

    }

    /**
     * Looks up every card view once when the holder is created, so binding only sets values. A
     * failed lookup is logged, and the fields it did not reach are left null.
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
                this.cardviewLayout = view.findViewById(R.id.cardview_layout);
                this.imageviewuser = view.findViewById(R.id.imageviewuser_post);
                this.textviewnickname = view.findViewById(R.id.textviewusernick_post);
                this.textviewtitle = view.findViewById(R.id.text_title);
                this.textviewtext = view.findViewById(R.id.textview_post);
                this.textviewtopic = view.findViewById(R.id.textview_topic);
                this.cardview = view.findViewById(R.id.cardview_forum);
                this.imageview = view.findViewById(R.id.imageview_forum);
                this.textviewcomments = view.findViewById(R.id.text_messaging_forum);
                this.textviewviews = view.findViewById(R.id.text_view_forum);
                this.textviewdatetime = view.findViewById(R.id.textviewdatetime_post);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorContentsTab1PostAdapter", "ViewHolderPost", e.getMessage(), 0, true, authoractivity.activitystatus);
            }

        }

    }

    /**
     * Every row uses the same recycler_forum layout, whatever the viewType. On failure the error
     * is logged and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            LayoutInflater layoutInflater = LayoutInflater.from(authoractivity);
            View view = layoutInflater.inflate(R.layout.recycler_forum, parent, false);

            return new ViewHolderPost(view);

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1PostAdapter", "onCreateViewHolder", e.getMessage(), 0, true, authoractivity.activitystatus);
            return null;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {

            // Only the last row checks for more data. A size that is an exact multiple of the
            // scroll limit suggests the server may hold another page. For example, with a limit of
            // 20, 40 posts gives 40 % 20 = 0 and calls loadmore_post, while 37 posts gives 17 and
            // stops.
            if (position == getItemCount() - 1) {

                /*Evaluating if I can load some more posts.*/
                int restlimit = authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit);
                int post_listsize = list_post.size();
                int restult = post_listsize % restlimit;

                if (restult == 0) {
                    authorcontentstab1post.loadmore_post();
                }

            }

            // The post is passed through get_cachepost, so a copy cached after the last refresh
            // replaces the list item on screen. The list item itself is not changed.
            final ViewHolderPost viewholderpost = (ViewHolderPost) holder;
            final ClsPost post = get_cachepost(list_post.get(position));

            /*We set the null values.*/
            viewholderpost.imageviewuser.setImageResource(0);
            // Holders are recycled, so every field is reset first. Otherwise a post with no title,
            // topic or image would still show the values of the post bound there before.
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

            authoractivity.userutility.initialize_glidephoto(post.get_user(), viewholderpost.imageviewuser);

            viewholderpost.textviewnickname.setText(authoractivity.userutility.get_publicnickname(post.get_user()));

            // Title, text and topic are set only when they are non-null and non-empty, so missing
            // values keep the blanks set above.
            if (post.get_title() != null) {

                if (!post.get_title().isEmpty()) {
                    viewholderpost.textviewtitle.setText(post.get_title());
                }

            }

            if (post.get_text(true) != null) {

                if (!post.get_text(true).isEmpty()) {
                    viewholderpost.textviewtext.setText(post.get_text(true));
                }

            }

            if (post.get_topic() != null) {

                if (!post.get_topic().isEmpty()) {
                    viewholderpost.textviewtopic.setText(post.get_topic());
                }

            }

            // Thumbnails are looked for only when get_extracontent() returns 8. In every other
            // case the image card stays GONE.
            if (post.get_extracontent() == 8) {

                ArrayList<ClsPostImage> list_clspostimage = authorcontentstab1post.postutility.get_listpostimage(post);

                if (list_clspostimage != null) {

                    if (list_clspostimage.size() > 0) {

                        // Walks the images in order and shows the first one that is valid and has
                        // a thumbnail. If none qualifies, the card stays hidden.
                        for (ClsPostImage clspostimage : list_clspostimage) {

                            if (clspostimage.is_valid()) {

                                if (clspostimage.check_imagethumb()) {

                                    viewholderpost.cardview.setVisibility(View.VISIBLE);

                                    // The placeholder shows while loading. On failure the listener
                                    // sets the same drawable directly, and returning false leaves
                                    // Glide to carry on its normal handling of the target.
                                    Glide.with(authoractivity)
                                            .load(clspostimage.get_imagethumb())
                                            .dontAnimate()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .centerCrop()
                                            .placeholder(R.drawable.ic_no_wallpaper)
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                                    try {
                                                        viewholderpost.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                                                    } catch (Exception exception) {
                                                        new ClsError().add_error(authoractivity, "AuthorContentsTab1PostAdapter", "onLoadFailed", exception.getMessage(), 0, true, authoractivity.activitystatus);
                                                    }

                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    return false;
                                                }
                                            })
                                            .into(viewholderpost.imageview);

                                    // Stops after the first usable thumbnail, because the card has
                                    // room for one image only.
                                    break;

                                }

                            }

                        }

                    }

                }

            }

            /*Setting the count of comments*/
            String comments = "";
            // The singular label is used only for exactly 1. Zero and every other count take the
            // plural. The number itself is formatted by get_roundthousands.
            if (post.get_comments() == 1) {
                comments = ClsRoundThousands.get_roundthousands(authoractivity, post.get_comments()) + " " + authoractivity.getResources().getString(R.string.comment);
            } else {
                comments = ClsRoundThousands.get_roundthousands(authoractivity, post.get_comments()) + " " + authoractivity.getResources().getString(R.string.comments);
            }

            viewholderpost.textviewcomments.setText(comments);
            // Marks the comment count as selected when get_commentuser() is true. The views count
            // is only reset to unselected and is never selected here.
            viewholderpost.textviewcomments.setSelected(post.get_commentuser());

            /*Setting the count of views*/
            String views = "";
            if (post.get_views() == 1) {
                views = ClsRoundThousands.get_roundthousands(authoractivity, post.get_views()) + " " + authoractivity.getResources().getString(R.string.view);
            } else {
                views = ClsRoundThousands.get_roundthousands(authoractivity, post.get_views()) + " " + authoractivity.getResources().getString(R.string.views);
            }

            viewholderpost.textviewviews.setText(views);

            /*We add the elapsed time*/
            if (post.get_datetime() != null) {

                if (!post.get_datetime().isEmpty()) {
                    // The stored datetime is parsed as a long. A non-numeric value throws and goes
                    // to the outer catch, which skips the click listeners below for this row.
                    viewholderpost.textviewdatetime.setText(ClsDatetimeUtility.get_elapseddatetime(authoractivity, Long.parseLong(post.get_datetime())));
                }

            }

            // Opens another AuthorActivity for the post's user. The intent is handed over through
            // the activity's intentclick field, which initialize_openintent reads without taking
            // arguments.
            viewholderpost.imageviewuser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        authoractivity.intentclick = new Intent(authoractivity, AuthorActivity.class);
                        authoractivity.intentclick.putExtra("id", post.get_user().get_id());
                        authoractivity.initialize_openintent();

                    } catch (Exception e) {
                        new ClsError().add_error(authoractivity, "AuthorContentsTab1PostAdapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);
                    }

                }

            });

            // The whole card opens the post. The position captured at bind time is what
            // execute_postclick records.
            viewholderpost.cardviewLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        execute_postclick(position, post);

                    } catch (Exception e) {
                        new ClsError().add_error(authoractivity, "AuthorContentsTab1PostAdapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);
                    }

                }

            });

            // The topic is checked again on click because the view stays clickable even when it
            // was left blank, and an empty topic should not open the topic list.
            viewholderpost.textviewtopic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        if (post.get_topic() != null) {

                            if (!post.get_topic().isEmpty()) {

                                Intent intent = new Intent(authoractivity, CommunityPostTopicActivity.class);
                                intent.putExtra("topic", post.get_topic());
                                authoractivity.startActivity(intent);

                            }

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(authoractivity, "AuthorContentsTab1PostAdapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);
                    }

                }

            });

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1PostAdapter", "onBindViewHolder", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

    }

    /**
     * Falls back to 0 if reading the list size throws, so the RecyclerView sees an empty list
     * rather than a crash.
     */
    @Override
    public int getItemCount() {

        int listitemnumber = 0;

        try {
            listitemnumber = list_post.size();
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1PostAdapter", "getItemCount", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        return listitemnumber;

    }

    /**
     * Saves the post to the card cache first, stamped with the fragment's current refresh time, so
     * that get_cachepost will find it on a later bind. It then builds the post bundle, adds the
     * refresh time and sets scrollcomment to false, and records the tapped position in the
     * fragment's showingactivity before opening CommunityPost through intentclick.
     */
    private void execute_postclick(int showingactivity, ClsPost post) {

        try {

            /*We update the cache*/
            update_cachepost(post, authorcontentstab1post.threadstatusinitializepost.get_refresh());

            Bundle postbundle = authorcontentstab1post.postutility.set_postbundle(post);
            postbundle.putLong("refresh", authorcontentstab1post.threadstatusinitializepost.get_refresh());
            postbundle.putBoolean("scrollcomment", false);

            authoractivity.intentclick = new Intent(authoractivity, CommunityPost.class);
            authoractivity.intentclick.putExtras(postbundle);

            authorcontentstab1post.showingactivity = showingactivity;

            authoractivity.initialize_openintent();

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1PostAdapter", "execute_postclick", e.getMessage(), 2, true, authoractivity.activitystatus);
        }

    }

    /**
     * Looks up the post's card cache, keyed by post id and the activity's signin, and uses the
     * cached JSON only if it was written after the fragment's last refresh. For example, with a
     * refresh of 1000 and a cache time of 1500 the cached fields are merged in, and with a cache
     * time of 900 the list post is returned as is. Any failure is logged and the original post is
     * returned.
     */
    private ClsPost get_cachepost(ClsPost post) {

        try {

            ClsPostCardCache postcardcache = new ClsPostCardCache(authoractivity, post.get_id(), authoractivity.signin);
            ClsSharedPreferences sharedpreferences = postcardcache.get_sharedpreferencespost();

            if (sharedpreferences != null) {

                String jsoncache = sharedpreferences.get_value(authoractivity.getResources().getString(R.string.sharedpreferences_postcard_key));
                long datetimecache = sharedpreferences.get_valuedatetime(authoractivity.getResources().getString(R.string.sharedpreferences_postcard_key));

                if (jsoncache != null) {

                    if (!jsoncache.isEmpty()) {

                        // Only cache entries strictly newer than the refresh count. An entry
                        // written at exactly the refresh time is ignored.
                        if (datetimecache > authorcontentstab1post.threadstatusinitializepost.get_refresh()) {

                            JSONArray jsonarraypost = new JSONArray(jsoncache);
                            // Only the first element of the cached array is read. An empty array
                            // throws, and the catch returns the original post.
                            JSONObject jsonobjectpost = jsonarraypost.getJSONObject(0);
                            post = authorcontentstab1post.postutility.get_postjson(jsonobjectpost, post, authoractivity.signin);

                        }

                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1PostAdapter", "get_cachepost", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

        return post;
    }

    /**
     * Writes the post's current state to its card cache, stamped with the given refresh time.
     * Failures are logged and do not stop the click that called it.
     */
    private void update_cachepost(ClsPost post, long refresh) {

        try {

            new ClsPostCardCache(authoractivity, post.get_id(), authoractivity.signin).update_cache(post, refresh, false);

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab1PostAdapter", "update_cachepost", e.getMessage(), 1, false, authoractivity.activitystatus);
        }

    }

}
