/*
 * Shows post search results as forum cards in a RecyclerView and asks the tab for the next page
 * when the last row is bound. Each bind first swaps in a cached copy of the post through
 * get_cachepost if that copy is newer than the tab's refresh time. It then resets the recycled
 * views and fills in the user, the texts, the topic, the first usable image thumbnail, the
 * counters and the elapsed time. Tapping the avatar, the topic or the card opens the author, the
 * topic list or the post. Opening a post writes it back to the card cache and stores the row
 * position in the tab. Exceptions are logged through ClsError instead of being thrown.
 */
package com.garmera.creative.search;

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
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.community.CommunityPostTopicActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTab2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter only reads this list. Its size drives both getItemCount and the paging check in
     * onBindViewHolder.
     */
    private final ArrayList<ClsPost> list_post;
    /**
     * Supplies the context, the resources, userutility, signin and the shared intentclick field
     * that initialize_openintent launches.
     */
    private final SearchActivity searchactivity;
    /**
     * Supplies postutility, the refresh time in threadstatusinitializepost, loadmore_post and the
     * showingactivity field that is written on click.
     */
    private final SearchTab2 searchtab2;

    SearchTab2Adapter(ArrayList<ClsPost> list_post, SearchActivity searchactivity, SearchTab2 tab2) {
        this.list_post = list_post;
        this.searchactivity = searchactivity;
        this.searchtab2 = tab2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewgroup, int type) {

        try{
            // Every row uses the same layout because the view type argument is ignored.
            return new ViewHolderPost(LayoutInflater.from(searchactivity).inflate(R.layout.recycler_forum, viewgroup, false));
        }catch (Exception e){
            new ClsError().add_error(searchactivity, "SearchTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        // This is reached only after an inflation error has been logged, so the caller gets null
        // in that case.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        try {

            // Paging fires only when the last row binds and the list size is an exact multiple of
            // the scroll limit. For example, with a limit of 20, binding position 39 of 40 items
            // calls loadmore_post. With 35 items the last page was short, so no call is made, and
            // an empty list never reaches this point.
            if (position == (getItemCount()-1) && ((list_post.size() % searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0)) {
                searchtab2.loadmore_post();
            }

            ViewHolderPost viewholderpost = (ViewHolderPost) viewholder;
            // The post may be replaced by a newer cached version, so every field below reads from
            // this post rather than from list_post.
            ClsPost post = get_cachepost(list_post.get(position));

            //clear
            viewholderpost.imageviewuser.setImageResource(0);
            // All fields are reset because holders are recycled. Without the reset, a post with no
            // title, topic, image or date would show the values of the row this holder bound
            // before.
            viewholderpost.textviewnickname.setText("");
            viewholderpost.textviewtitle.setText("");
            viewholderpost.textviewtext.setText("");
            viewholderpost.textviewtopic.setText("");
            // The image card stays hidden unless the loop below finds a valid thumbnail.
            viewholderpost.cardview.setVisibility(View.GONE);
            viewholderpost.imageview.setImageResource(0);
            viewholderpost.textviewcomments.setText("0");
            viewholderpost.textviewcomments.setSelected(false);
            viewholderpost.textviewviews.setText("0");
            viewholderpost.textviewviews.setSelected(false);
            viewholderpost.textviewdatetime.setText("");

            //user
            searchactivity.userutility.initialize_glidephoto(post.get_user(), viewholderpost.imageviewuser);
            viewholderpost.textviewnickname.setText(searchactivity.userutility.get_publicnickname(post.get_user()));

            //text
            if ((post.get_title() != null) && (!post.get_title().isEmpty())) {
                viewholderpost.textviewtitle.setText(post.get_title());
            }
            if ((post.get_text(true) != null) && (!post.get_text(true).isEmpty())) {
                viewholderpost.textviewtext.setText(post.get_text(true));
            }
            if ((post.get_topic() != null) && (!post.get_topic().isEmpty())) {
                viewholderpost.textviewtopic.setText(post.get_topic());
            }

            //image (extra content type 8)
            if (post.get_extracontent() == 8) {

                // Image posts are recognised only by extra content type 8, and postutility turns
                // the post into its image list.
                ArrayList<ClsPostImage> list_postimage = searchtab2.postutility.get_listpostimage(post);
                if ((list_postimage != null) && (list_postimage.size() > 0)) {

                    // Only the first image that is valid and has a thumbnail is shown. The break
                    // after loading it stops the search, so later images are ignored.
                    for (ClsPostImage postimage : list_postimage) {
                        if ((postimage.is_valid()) && (postimage.check_imagethumb())) {
                            viewholderpost.cardview.setVisibility(View.VISIBLE);
                            // Glide caches both the original and the transformed image on disk. It
                            // shows the placeholder while the thumbnail loads.
                            Glide.with(searchactivity)
                                    .load(postimage.get_imagethumb())
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_no_wallpaper)
                                    .listener(new RequestListener<Drawable>() {

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            try {
                                                // On failure the same placeholder drawable is set
                                                // explicitly, so the card never stays blank.
                                                viewholderpost.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                                            } catch (Exception exc) {
                                                new ClsError().add_error(searchactivity, "SearchTab2Adapter", "onLoadFailed", exc.getMessage(), 0, true, searchactivity.activitystatus);
                                            }
                                            // Returning false lets Glide go on with its default
                                            // failure handling on the target.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // Returning false lets Glide put the loaded drawable
                                            // into the image view as usual.
                                            return false;
                                        }
                                    })
                                    .into(viewholderpost.imageview);
                            break;
                        }
                    }
                }
            }

            //statistics
            String comments = (post.get_comments() == 1) ? ClsRoundThousands.get_roundthousands(searchactivity, post.get_comments()) + " " + searchactivity.getResources().getString(R.string.comment) : ClsRoundThousands.get_roundthousands(searchactivity, post.get_comments()) + " " + searchactivity.getResources().getString(R.string.comments);
            // The string built above uses the singular resource only when the count is exactly 1.
            // A count of 0 or 2 uses the plural resource.
            viewholderpost.textviewcomments.setText(comments);
            // The selected state mirrors post.get_commentuser(). The views counter keeps the false
            // state set during the reset.
            viewholderpost.textviewcomments.setSelected(post.get_commentuser());

            String views = (post.get_views() == 1) ? ClsRoundThousands.get_roundthousands(searchactivity, post.get_views()) + " " + searchactivity.getResources().getString(R.string.view) : ClsRoundThousands.get_roundthousands(searchactivity, post.get_views()) + " " + searchactivity.getResources().getString(R.string.views);
            viewholderpost.textviewviews.setText(views);

            //datetime
            if ((post.get_datetime() != null) && (!post.get_datetime().isEmpty())) {
                // The datetime is stored as a string of a long. A non-numeric value throws here,
                // and the outer catch logs it, so the listeners below are not attached for this
                // row.
                viewholderpost.textviewdatetime.setText(ClsDatetimeUtility.get_elapseddatetime(searchactivity, Long.parseLong(post.get_datetime())));
            }

            // The author is opened with the user id under the extra "id". The intent goes through
            // the activity's shared intentclick field and initialize_openintent.
            viewholderpost.imageviewuser.setOnClickListener(view -> {
                try {

                    searchactivity.intentclick = new Intent(searchactivity, AuthorActivity.class);
                    searchactivity.intentclick.putExtra("id", post.get_user().get_id());
                    searchactivity.initialize_openintent();
                } catch (Exception e){
                    new ClsError().add_error(searchactivity, "SearchTab2Adapter", "onClick", e.getMessage(), 2, true, searchactivity.activitystatus);
                }
            });

            // The position captured at bind time is passed on as the row index to remember for the
            // opened post.
            viewholderpost.cardviewLayout.setOnClickListener(view -> {
                try {
                    execute_postclick(position, post);
                } catch (Exception e){
                    new ClsError().add_error(searchactivity, "SearchTab2Adapter", "onClick", e.getMessage(), 2, true, searchactivity.activitystatus);
                }
            });

            viewholderpost.textviewtopic.setOnClickListener(view -> {
                try {

                    // The topic view is clickable even when it was cleared to empty text, so the
                    // topic is checked again before opening its list.
                    if ((post.get_topic() != null) && (!post.get_topic().isEmpty())) {
                        Intent topicintent = new Intent(searchactivity, CommunityPostTopicActivity.class);
                        topicintent.putExtra("topic", post.get_topic());
                        // Unlike the other two taps, this starts the activity directly instead of
                        // using intentclick and initialize_openintent.
                        searchactivity.startActivity(topicintent);
                    }
                } catch (Exception e){
                    new ClsError().add_error(searchactivity, "SearchTab2Adapter", "onClick", e.getMessage(), 2, true, searchactivity.activitystatus);
                }
            });

        }catch (Exception e){
            new ClsError().add_error(searchactivity, "SearchTab2Adapter", "onBindViewHolder", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {

        int itemCount;
        try{
            itemCount = list_post.size();
        }catch (Exception e){
            new ClsError().add_error(searchactivity, "SearchTab2Adapter", "getItemCount", e.getMessage(), 0, true, searchactivity.activitystatus);
            // If the size cannot be read, the list is reported as empty so the RecyclerView binds
            // nothing.
            itemCount = 0;
        }
        return itemCount;
    }

    /**
     * Looks up the child views of one inflated forum row once, so binds only have to read these
     * fields.
     */
    public class ViewHolderPost extends RecyclerView.ViewHolder{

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

        /**
         * The constructor is private, so only onCreateViewHolder creates holders. A failed lookup
         * is logged and leaves the remaining fields null.
         */
        private ViewHolderPost(View itemView) {
            super(itemView);

            try {
                cardviewLayout = itemView.findViewById(R.id.cardview_layout);
                imageviewuser = itemView.findViewById(R.id.imageviewuser_post);
                textviewnickname = itemView.findViewById(R.id.textviewusernick_post);
                textviewtitle = itemView.findViewById(R.id.text_title);
                textviewtext = itemView.findViewById(R.id.textview_post);
                textviewtopic = itemView.findViewById(R.id.textview_topic);
                cardview = itemView.findViewById(R.id.cardview_forum);
                imageview = itemView.findViewById(R.id.imageview_forum);
                textviewcomments = itemView.findViewById(R.id.text_messaging_forum);
                textviewviews = itemView.findViewById(R.id.text_view_forum);
                textviewdatetime = itemView.findViewById(R.id.textviewdatetime_post);
            }catch (Exception e){
                new ClsError().add_error(searchactivity, "SearchTab2Adapter", "ViewHolderPost", e.getMessage(), 0, true, searchactivity.activitystatus);
            }
        }
    }

    /**
     * The cache is written first, then the post bundle is built by postutility. The refresh time
     * and scrollcomment false are added to it. The row index is stored in the tab before
     * initialize_openintent runs, so it is already in place when the post screen opens.
     */
    private void execute_postclick(int showingactivity, ClsPost post){
        try {
            // The tab's refresh time is passed as the cache time for this card.
            update_cachepost(post, searchtab2.threadstatusinitializepost.get_refresh());
            Bundle bundle = searchtab2.postutility.set_postbundle(post);
            bundle.putLong("refresh", searchtab2.threadstatusinitializepost.get_refresh());
            bundle.putBoolean("scrollcomment", false);

            searchactivity.intentclick = new Intent(searchactivity, CommunityPost.class);
            searchactivity.intentclick.putExtras(bundle);
            searchtab2.showingactivity = showingactivity;
            searchactivity.initialize_openintent();
        }catch (Exception e){
            new ClsError().add_error(searchactivity, "SearchTab2Adapter", "execute_postclick", e.getMessage(), 2, true, searchactivity.activitystatus);
        }
    }

    /**
     * Returns current_post unless a cached card exists, is non-empty and is strictly newer than
     * the tab's refresh time. With a refresh of 1000, a cache time of 1000 keeps the list item,
     * while 1001 uses the cache.
     */
    private ClsPost get_cachepost(ClsPost current_post){

        ClsPost post = current_post;
        try{
            ClsSharedPreferences spp = new ClsPostCardCache(searchactivity, current_post.get_id(), searchactivity.signin).get_sharedpreferencespost();
            if (spp != null){

                String cache_post = spp.get_value(searchactivity.getResources().getString(R.string.sharedpreferences_postcard_key));
                long cache_postdatetime = spp.get_valuedatetime(searchactivity.getResources().getString(R.string.sharedpreferences_postcard_key));
                if ((cache_post != null) && (!cache_post.isEmpty()) && (cache_postdatetime > searchtab2.threadstatusinitializepost.get_refresh())) {

                    JSONArray post_json = new JSONArray(cache_post);
                    // Only the first element of the stored JSON array is read. An empty array
                    // throws and falls back to current_post.
                    JSONObject jsonobject_post = post_json.getJSONObject(0);

                    // get_postjson receives current_post together with the parsed JSON when it
                    // builds the returned post.
                    post = searchtab2.postutility.get_postjson(jsonobject_post, current_post, searchactivity.signin);
                }
            }
        } catch (Exception e){
            // A cache failure is logged and the list's own post is returned, so one bad entry
            // never blocks binding.
            new ClsError().add_error(searchactivity, "SearchTab2Adapter", "get_cachepost", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
        return post;
    }

    /**
     * Failures are logged instead of thrown, so execute_postclick still opens the post when the
     * cache write fails.
     */
    private void update_cachepost(ClsPost post, long currentdatetime){
        try{
            new ClsPostCardCache(searchactivity, post.get_id(), searchactivity.signin).update_cache(post, currentdatetime, false);
        } catch (Exception e){
            new ClsError().add_error(searchactivity, "SearchTab2Adapter", "update_cachepost", e.getMessage(), 1, false, searchactivity.activitystatus);
        }
    }
}
