/*
 * A RecyclerView adapter that shows community posts as forum cards and turns taps on them into
 * navigation. For each bind, onBindViewHolder first swaps the list item for a newer cached copy
 * via get_cachepost, then clears the recycled views and fills them from that post. Binding the
 * last row may ask the tab for another page. A tap on the card writes the post to the per-post
 * cache with the tab's refresh time, records the tapped position in the tab's showingactivity and
 * opens the post screen. The adapter keeps the caller's list object itself, so additions made by
 * the tab appear once the adapter is told to rebind. Every step logs failures through ClsError
 * instead of throwing.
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityHomeTab2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list object passed by the tab; the adapter only reads it, and both getItemCount and the
     * paging check in onBindViewHolder use its size.
     */
    private final ArrayList<ClsPost> list_post;
    /**
     * Supplies the inflater context, the post and user helpers, signin, the shared intentclick
     * field and the activity status passed to every error report.
     */
    private final CommunityHomeActivity communityhomeactivity;
    /**
     * Owning tab, read for loadmore_post, the refresh time used to judge cache freshness, and the
     * showingactivity position written on a card tap.
     */
    private final CommunityHomeTab2 communityhometab2;

    CommunityHomeTab2Adapter(ArrayList<ClsPost> list_post,
                             CommunityHomeActivity communityhomeactivity, CommunityHomeTab2 communityhometab2) {
        this.list_post = list_post;
        this.communityhomeactivity = communityhomeactivity;
        this.communityhometab2 = communityhometab2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        RecyclerView.ViewHolder viewholder = null;

        try {
            View view = LayoutInflater.from(communityhomeactivity).inflate(R.layout.recycler_forum, parent, false);
            viewholder = new ViewHolderPost(view);
        }
        catch (Exception e) {
            new ClsError().add_error(communityhomeactivity,
                    "CommunityHomeTab2Adapter", "onCreateViewHolder",
                    e.getMessage(), 0, true,communityhomeactivity.activitystatus);
        }

        return viewholder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position) {

        try {
            int onbindlimit;
            ClsPostImage postimage;
            Iterator<ClsPostImage> postimage_iterator;

            // Request the next page when the last item is bound and the list holds full pages only
            if (position == (getItemCount() - 1)) {
                // With a limit of 20, a list of 40 posts (40 % 20 == 0) triggers loadmore_post,
                // while 35 posts means the last page came back short, so no request is made. An
                // empty list never reaches this, because no position equals -1.
                onbindlimit =  communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                if ((list_post.size() % onbindlimit) == 0) {
                    communityhometab2.loadmore_post();
                }
            }

            ViewHolderPost holder = (ViewHolderPost) viewholder;

            // Listeners below capture this possibly cached copy, not the list element, so clicks
            // open whatever version was displayed.
            final ClsPost post = get_cachepost(list_post.get(position));

            // Holders are reused, so every field is cleared first. Without this, a post lacking a
            // title, image or date would show the previous row's values. Listeners are cleared
            // too, so a post failing check_postid stays blank and cannot be tapped.
            holder.imageviewuser.setImageResource(0);
            holder.textviewnickname.setText("");
            holder.textviewtitle.setText("");
            holder.textviewtext.setText("");
            holder.textviewtopic.setText("");

            holder.cardview.setVisibility(View.GONE);
            holder.imageview.setImageResource(0);

            holder.textviewcomments.setText("0");
            holder.textviewcomments.setSelected(false);
            holder.textviewviews.setText("0");
            holder.textviewviews.setSelected(false);
            holder.textviewdatetime.setText("");

            holder.imageviewuser.setOnClickListener(null);
            holder.cardviewLayout.setOnClickListener(null);
            holder.textviewtopic.setOnClickListener(null);

            if (communityhomeactivity.postutility.check_postid(post)) {

                communityhomeactivity.userutility.initialize_glidephoto(post.get_user(), holder.imageviewuser);

                holder.textviewnickname.setText(communityhomeactivity.userutility.get_publicnickname(post.get_user()));

                if (post.get_title() != null && !post.get_title().isEmpty()) {
                    holder.textviewtitle.setText(post.get_title());
                }

                if (post.get_text(true) != null && !post.get_text(true).isEmpty()) {
                    holder.textviewtext.setText(post.get_text(true));
                }

                if (post.get_topic() != null && !post.get_topic().isEmpty()) {
                    holder.textviewtopic.setText(post.get_topic());
                }

                // The thumbnail card stays GONE unless this branch finds a usable image, so posts
                // with other get_extracontent values never show one.
                if (post.get_extracontent() == 8) {
                    ArrayList<ClsPostImage> list_postimage = communityhomeactivity.postutility.get_listpostimage(post);

                    if (list_postimage != null) {
                        if (list_postimage.size() > 0) {

                            postimage_iterator = list_postimage.iterator();

                            // Show the thumbnail of the first valid image only
                            while (postimage_iterator.hasNext()) {
                                postimage = postimage_iterator.next();

                                // Only the first image that is both valid and has a thumbnail is
                                // shown, and the break below skips the rest. If none qualifies,
                                // the card stays hidden.
                                if (postimage.is_valid() && postimage.check_imagethumb()) {
                                    holder.cardview.setVisibility(View.VISIBLE);

                                    // The thumbnail is cached on disk in all forms and
                                    // center-cropped, with ic_no_wallpaper as the placeholder. On
                                    // failure the same drawable is also set directly. Both
                                    // callbacks return false so Glide still finishes the request
                                    // with its own handling.
                                    Glide.with(communityhomeactivity).load(postimage.get_imagethumb())
                                            .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                                            .placeholder(R.drawable.ic_no_wallpaper)
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {

                                                    try {
                                                        holder.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                                                    }
                                                    catch (Exception ex) {
                                                        new ClsError().add_error(communityhomeactivity,
                                                                "CommunityHomeTab2Adapter", "onLoadFailed",
                                                                ex.getMessage(), 0, true, communityhomeactivity.activitystatus);
                                                    }

                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                                    return false;
                                                }
                                            }).into(holder.imageview);

                                    break;
                                }
                            }
                        }
                    }
                }

                String commentstext;
                // Only a count of exactly 1 takes the singular string. Zero and every other count
                // take the plural, so 0 reads as 0 followed by the plural word.
                if (post.get_comments() == 1) {
                    commentstext = ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_comments()) + " " +
                        communityhomeactivity.getResources().getString(R.string.comment);
                }
                else {
                    commentstext = ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_comments()) + " " +
                        communityhomeactivity.getResources().getString(R.string.comments);
                }

                holder.textviewcomments.setText(commentstext);
                // Highlights the comment count through the selected state when get_commentuser is
                // true. The reset above puts it back to false for recycled rows.
                holder.textviewcomments.setSelected(post.get_commentuser());

                String viewstext;
                if (post.get_views() == 1) {
                    viewstext = ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_views()) + " " +
                        communityhomeactivity.getResources().getString(R.string.view);
                }
                else {
                    viewstext = ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_views()) + " " +
                        communityhomeactivity.getResources().getString(R.string.views);
                }

                holder.textviewviews.setText(viewstext);

                if (post.get_datetime() != null && !post.get_datetime().isEmpty())
                {
                    // The stored datetime must be a numeric string; anything else is logged and
                    // the date stays empty.
                    try {
                        // This inner try matters because an exception reaching the outer catch
                        // would skip the listener setup below. With it, a bad date only leaves the
                        // date empty while the card stays clickable.
                        holder.textviewdatetime.setText(ClsDatetimeUtility.get_elapseddatetime(communityhomeactivity, Long.parseLong(post.get_datetime())));
                    }
                    catch (Exception e) {
                        new ClsError().add_error(communityhomeactivity,
                                "CommunityHomeTab2Adapter", "onBindViewHolder",
                                e.getMessage(), 0, true, communityhomeactivity.activitystatus);
                    }
                }

                // Builds the intent for the author screen with the post user's id under "id". It
                // is handed over through the activity's intentclick field before
                // initialize_openintent is called.
                holder.imageviewuser.setOnClickListener(v -> {

                    try {
                        communityhomeactivity.intentclick = new Intent(communityhomeactivity,
                                AuthorActivity.class);
                        communityhomeactivity.intentclick.putExtra("id", post.get_user().get_id());
                        communityhomeactivity.initialize_openintent();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(communityhomeactivity,
                                "CommunityHomeTab2Adapter", "onClick",
                                e.getMessage(), 2, true, communityhomeactivity.activitystatus);
                    }
                });

                // The lambda captures the position from this bind, and execute_postclick stores it
                // as the tab's showingactivity.
                holder.cardviewLayout.setOnClickListener(v -> {

                    try {
                        execute_postclick(position, post);
                    }
                    catch (Exception e) {
                        new ClsError().add_error(communityhomeactivity,
                                "CommunityHomeTab2Adapter", "onClick",
                                e.getMessage(), 2, true, communityhomeactivity.activitystatus);
                    }
                });

                // The topic is checked again at tap time, so tapping an empty topic does nothing.
                // This screen is started directly with startActivity rather than through
                // intentclick.
                holder.textviewtopic.setOnClickListener(v -> {

                    try {
                        if (post.get_topic() != null && !post.get_topic().isEmpty()) {
                            Intent intent = new Intent(communityhomeactivity, CommunityPostTopicActivity.class);
                            intent.putExtra("topic", post.get_topic());
                            communityhomeactivity.startActivity(intent);
                        }
                        
                    }
                    catch (Exception e) {
                        new ClsError().add_error(communityhomeactivity,
                                "CommunityHomeTab2Adapter", "onClick",
                                e.getMessage(), 2, true, communityhomeactivity.activitystatus);
                    }
                });
            }

        }
        catch (Exception e) {
            new ClsError().add_error(communityhomeactivity,
                    "CommunityHomeTab2Adapter", "onBindViewHolder",
                    e.getMessage(), 0, true,
                    communityhomeactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {

        int itemcount = 0;

        try {
            itemcount = list_post.size();
        }
        catch (Exception e) {
            new ClsError().add_error(communityhomeactivity,
                    "CommunityHomeTab2Adapter", "getItemCount",
                    e.getMessage(), 0, true,communityhomeactivity.activitystatus);
        }

        return itemcount;
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not search the hierarchy
     * again. A missing id leaves its field null, and the resulting exception at bind time is
     * caught and logged by onBindViewHolder.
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
            }
            catch (Exception e) {
                new ClsError().add_error(communityhomeactivity,
                        "CommunityHomeTab2Adapter", "ViewHolderPost",
                        e.getMessage(), 0, true,communityhomeactivity.activitystatus);
            }
        }
    }

    /**
     * Order matters here: the cache is written first, then the bundle is built from the same post,
     * then showingactivity is set before initialize_openintent runs, so the tab knows which row
     * was opened.
     */
    private void execute_postclick(int clickposition, ClsPost post) {

        try {
            // Passes the tab's current refresh time as the cache datetime. A failure here is
            // logged inside update_cachepost and does not stop the post from opening.
            update_cachepost(post, communityhometab2.threadstatusinitializepost.get_refresh());

            Bundle bundle = communityhomeactivity.postutility.set_postbundle(post);
            // The post screen receives the same refresh value the tab compares cache times
            // against, and scrollcomment false.
            bundle.putLong("refresh", communityhometab2.threadstatusinitializepost.get_refresh());
            bundle.putBoolean("scrollcomment", false);

            communityhomeactivity.intentclick = new Intent(communityhomeactivity,
                    CommunityPost.class);
            communityhomeactivity.intentclick.putExtras(bundle);
            communityhometab2.showingactivity = clickposition;
            communityhomeactivity.initialize_openintent();
        }
        catch (Exception e) {
            new ClsError().add_error(communityhomeactivity,
                    "CommunityHomeTab2Adapter", "execute_postclick",
                    e.getMessage(), 2, true, communityhomeactivity.activitystatus);
        }
    }

    /**
     * Returns the argument unchanged unless the per-post cache, keyed by post id and signin, holds
     * a non-empty entry whose stored time is strictly greater than the tab's refresh time. For
     * example, with a refresh of 1000, an entry stored at 1500 is used, while one stored at 1000
     * is not. Any error is logged and the list item is returned.
     */
    private ClsPost get_cachepost(ClsPost post) {
        ClsPost postcache = post;
        String cachejsonstring;
        JSONArray cachejsonarray;
        JSONObject cachejsonobject;

        try {
            ClsPostCardCache postcardcache = new ClsPostCardCache(communityhomeactivity, post.get_id(),
                    communityhomeactivity.signin);

            ClsSharedPreferences sharedpreferencespost = postcardcache.get_sharedpreferencespost();

            if (sharedpreferencespost != null) {
                cachejsonstring = sharedpreferencespost.get_value(communityhomeactivity.getResources().getString(R.string.sharedpreferences_postcard_key));
                long cachedatetime = sharedpreferencespost.get_valuedatetime(communityhomeactivity.getResources().getString(R.string.sharedpreferences_postcard_key));
                // Use the cached post only if it is newer than the last refresh
                if (cachejsonstring != null && !cachejsonstring.isEmpty() &&
                        cachedatetime > communityhometab2.threadstatusinitializepost.get_refresh())
                {
                    // The cached value must be a JSON array, and only its first object is read. An
                    // empty array throws, and the catch falls back to the list post. get_postjson
                    // also receives the original post along with the parsed object.
                    cachejsonarray = new JSONArray(cachejsonstring);
                    cachejsonobject = cachejsonarray.getJSONObject(0);
                    postcache = communityhomeactivity.postutility.get_postjson(cachejsonobject, post, communityhomeactivity.signin);
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(communityhomeactivity,
                    "CommunityHomeTab2Adapter", "get_cachepost",
                    e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }

        return postcache;
    }

    /**
     * Writes the post into its per-post card cache under the given datetime. Errors are logged
     * without being rethrown, so the caller always continues.
     */
    private void update_cachepost(ClsPost post, long datetime) {

        try {
            ClsPostCardCache postcardcache = new ClsPostCardCache(communityhomeactivity, post.get_id(),
                    communityhomeactivity.signin);

            postcardcache.update_cache(post, datetime, false);
        }
        catch (Exception e) {
            new ClsError().add_error(communityhomeactivity,
                    "CommunityHomeTab2Adapter", "update_cachepost",
                    e.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
    }

}
