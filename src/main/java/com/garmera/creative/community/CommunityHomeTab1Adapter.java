/*
 * Shows a list of ClsPost items in recycler_forum rows and opens related screens on tap. Before a
 * row is filled, get_cachepost checks a per-post ClsPostCardCache entry and, if it was saved after
 * the tab's last refresh, rebuilds the post from the cached JSON, so edits seen elsewhere show up
 * without reloading the list. Binding the last row asks the tab for the next page. Avatar, card
 * and topic taps open author, post and topic screens. A card tap also writes the post back to the
 * cache and records the clicked position on the tab. Exceptions are caught inside each method and
 * logged with ClsError.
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

import androidx.annotation.NonNull;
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

public class CommunityHomeTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    //primary declaration
    private final ArrayList<ClsPost> list_post;
    private final CommunityHomeActivity communityhomeactivity;
    /**
     * The owning tab supplies the refresh timestamp from threadstatusinitializepost, the
     * loadmore_post call, and the showingactivity field this adapter writes.
     */
    private final CommunityHomeTab1 communityhometab1;

    /**
     * The list is kept by reference, so posts the tab adds to it are seen by getItemCount and
     * binding.
     */
    CommunityHomeTab1Adapter(ArrayList<ClsPost> list_post, CommunityHomeActivity communityhomeactivity, CommunityHomeTab1 communityhometab1)
    {
        this.list_post = list_post;
        this.communityhomeactivity = communityhomeactivity;
        this.communityhometab1 = communityhometab1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view;
        try
        {
            // Inflated against the parent without attaching, so the row gets the parent's layout
            // params while RecyclerView does the attaching.
            LayoutInflater layoutinflater = LayoutInflater.from (communityhomeactivity);
            view = layoutinflater.inflate (R.layout.recycler_forum,parent,false);
            return new ViewHolderPost(view);
        }
        catch(Exception er)
        {
            new ClsError().add_error(communityhomeactivity,"CommunityHomeTab1Adapter","onCreateViewHolder",er.getMessage(),0,true,communityhomeactivity.activitystatus);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Any exception, such as a datetime string Long.parseLong cannot read, stops binding at
        // that step and leaves the row's later fields and listeners as they were; it is logged
        // with ClsError.
        try
        {
            //load more
            if (position == (getItemCount() - 1))
            {
                // Binding the final row is the paging trigger. More posts are requested only when
                // the list size is an exact multiple of the server scroll limit. For example, with
                // a limit of 20, a list of 40 loads more, while 37 means the last page came back
                // short. An empty list binds nothing, so it never asks here.
                if (list_post.size() % communityhomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)
                {
                    communityhometab1.loadmore_post();
                }
            }

            ViewHolderPost viewholderpost = (ViewHolderPost) holder;
            // The row may show a cached copy of the post instead of the list entry; list_post
            // itself is not reassigned.
            ClsPost post = get_cachepost(list_post.get(position));

            // Every field is cleared first because holders are recycled; without this, a row
            // lacking a title, image or date would keep the previous post's content.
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

            // A post that fails check_postid keeps the blank row set above.
            if (communityhomeactivity.postutility.check_postid(post))
            {
                //user
                communityhomeactivity.userutility.initialize_glidephoto(post.get_user(), viewholderpost.imageviewuser);
                viewholderpost.textviewnickname.setText(communityhomeactivity.userutility.get_publicnickname(post.get_user()));

                //content
                if (post.get_title() != null && !post.get_title().isEmpty()) viewholderpost.textviewtitle.setText(post.get_title());

                if (post.get_text(true) != null && !post.get_text(true).isEmpty()) viewholderpost.textviewtext.setText(post.get_text(true));

                if (post.get_topic() != null && !post.get_topic().isEmpty()) viewholderpost.textviewtopic.setText(post.get_topic());

                // Only posts whose extracontent is 8 get an image preview; the card stays hidden
                // for all others.
                if (post.get_extracontent() == 8)
                {
                    ArrayList<ClsPostImage> list_postimage = communityhomeactivity.postutility.get_listpostimage(post);

                    if (list_postimage != null && list_postimage.size() > 0)
                    {
                        // Only the first image that is valid and has a thumbnail is shown, and the
                        // loop breaks after it. If none qualify, the card stays hidden.
                        for (ClsPostImage postimage : list_postimage)
                        {
                            if (postimage.is_valid() && postimage.check_imagethumb())
                            {
                                viewholderpost.cardview.setVisibility(View.VISIBLE);

                                // The thumbnail goes through Glide with full disk caching and a
                                // centre crop; the no-wallpaper drawable shows while it loads.
                                Glide.with(communityhomeactivity).load(postimage.get_imagethumb())
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .centerCrop()
                                        .placeholder(R.drawable.ic_no_wallpaper)
                                        .listener(new RequestListener<Drawable>()
                                        {
                                            @Override
                                            public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource)
                                            {
                                                try
                                                {
                                                    // On failure the placeholder drawable is set
                                                    // directly on the view, so the card never stays
                                                    // empty.
                                                    viewholderpost.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                                                }
                                                catch (Exception er)
                                                {
                                                    new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1Adapter", "onLoadFailed", er.getMessage(), 0, true, communityhomeactivity.activitystatus);
                                                }

                                                // Returning false lets Glide go on with its normal
                                                // failure handling after this listener.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                                            {
                                                // Returning false lets Glide put the loaded drawable
                                                // into the ImageView itself.
                                                return false;
                                            }
                                        })
                                        .into(viewholderpost.imageview);

                                //first card image
                                break;
                            }
                        }
                    }
                }

                //stats
                String commentstext = post.get_comments() == 1 ? ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_comments()) + " " + communityhomeactivity.getResources().getString(R.string.comment) : ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_comments()) + " " + communityhomeactivity.getResources().getString(R.string.comments);
                // The number is first shortened by ClsRoundThousands. The singular label is used
                // only for exactly 1; 0 and every other count take the plural, e.g. "0 comments"
                // and "1 comment".
                viewholderpost.textviewcomments.setText(commentstext);
                // The selected flag follows get_commentuser and was cleared in the reset, so it
                // never carries over from a recycled row.
                viewholderpost.textviewcomments.setSelected(post.get_commentuser());

                String viewstext = post.get_views() == 1 ? ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_views()) + " " + communityhomeactivity.getResources().getString(R.string.view) : ClsRoundThousands.get_roundthousands(communityhomeactivity, post.get_views()) + " " + communityhomeactivity.getResources().getString(R.string.views);
                // Views use the same rule: singular for 1, plural for anything else.
                viewholderpost.textviewviews.setText(viewstext);

                //datetime
                if (post.get_datetime() != null && !post.get_datetime().isEmpty()) viewholderpost.textviewdatetime.setText(ClsDatetimeUtility.get_elapseddatetime(communityhomeactivity, Long.parseLong(post.get_datetime())));

                //user
                viewholderpost.imageviewuser.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // The author id travels as the "id" extra. The intent is stored on the
                            // activity and opened by initialize_openintent rather than started
                            // here.
                            communityhomeactivity.intentclick = new Intent(communityhomeactivity, AuthorActivity.class);
                            communityhomeactivity.intentclick.putExtra("id", post.get_user().get_id());
                            communityhomeactivity.initialize_openintent();
                        }
                        catch(Exception er)
                        {
                            new ClsError().add_error(communityhomeactivity,"CommunityHomeTab1Adapter","onClick",er.getMessage(),2,true,communityhomeactivity.activitystatus);
                        }
                    }
                });

                //post
                viewholderpost.cardviewLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            // Passes the bind-time position and the post as displayed, which may
                            // be the cached copy.
                            execute_postclick(position, post);
                        }
                        catch (Exception er)
                        {
                            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1Adapter", "onClick", er.getMessage(), 2, true, communityhomeactivity.activitystatus);
                        }
                    }
                });

                //topic
                viewholderpost.textviewtopic.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // Re-checked on click so an empty or missing topic opens nothing.
                            if (post.get_topic() != null && !post.get_topic().isEmpty())
                            {
                                //---------------------------- intent
                                Intent intent = new Intent(communityhomeactivity, CommunityPostTopicActivity.class);
                                intent.putExtra("topic", post.get_topic());
                                // Unlike the avatar and card taps, this starts the activity
                                // directly instead of going through initialize_openintent.
                                communityhomeactivity.startActivity(intent);
                            }
                        }
                        catch(Exception er)
                        {
                            new ClsError().add_error(communityhomeactivity,"CommunityHomeTab1Adapter","onClick",er.getMessage(),2,true,communityhomeactivity.activitystatus);
                        }
                    }
                });
            }
        }
        catch(Exception er)
        {
            new ClsError().add_error(communityhomeactivity,"CommunityHomeTab1Adapter","onBindViewHolder",er.getMessage(),0,true,communityhomeactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount()
    {
        // Stays 0 if reading the list size throws, for example when list_post is null.
        int item = 0;
        try
        {
            item = list_post.size();
        }
        catch(Exception er)
        {
            new ClsError().add_error(communityhomeactivity,"CommunityHomeTab1Adapter","getItemCount",er.getMessage(),0,true,communityhomeactivity.activitystatus);
        }

        return item;
    }


    //viewholder
    public class ViewHolderPost extends RecyclerView.ViewHolder
    {
        //declare post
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
         * Views are looked up by id in recycler_forum; an id not found leaves the field null,
         * which later makes binding throw and be logged.
         */
        private ViewHolderPost(@NonNull View itemView)
        {
            super(itemView);

            try
            {
                // cardviewLayout is the tap target that opens the post, while cardview only wraps
                // the image preview.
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
            }
            catch(Exception er)
            {
                new ClsError().add_error(communityhomeactivity,"CommunityHomeTab1Adapter","ViewHolderPost",er.getMessage(),0,true,communityhomeactivity.activitystatus);
            }
        }
    }


    //post
    private void execute_postclick(int showingactivity, ClsPost post)
    {
        // The order matters: the cache is stamped with the same refresh value that goes into the
        // bundle, and the tab's position is set before the intent is opened.
        try
        {
            //update cache post
            update_cachepost(post, communityhometab1.threadstatusinitializepost.get_refresh());

            // The post's own fields come from set_postbundle; refresh and scrollcomment are added
            // on top.
            Bundle bundle = communityhomeactivity.postutility.set_postbundle(post);
            // The receiving screen gets the same refresh value that was just used to stamp the
            // cache entry.
            bundle.putLong("refresh", communityhometab1.threadstatusinitializepost.get_refresh());
            bundle.putBoolean("scrollcomment", false);

            //---------------------------- intent
            communityhomeactivity.intentclick = new Intent(communityhomeactivity, CommunityPost.class);
            communityhomeactivity.intentclick.putExtras(bundle);

            // The parameter named showingactivity carries the clicked row's position, stored on
            // the tab before initialize_openintent runs.
            communityhometab1.showingactivity = showingactivity;
            communityhomeactivity.initialize_openintent();
        }
        catch(Exception er)
        {
            new ClsError().add_error(communityhomeactivity,"CommunityHomeTab1Adapter","execute_postclick",er.getMessage(),2,true,communityhomeactivity.activitystatus);
        }
    }


    //get cache post
    private ClsPost get_cachepost(ClsPost post)
    {
        try
        {
            // The cache entry is keyed by post id and the activity's signin value, the same key
            // update_cachepost writes, so a card saved on click is what later binds read.
            ClsSharedPreferences sharedpreferences = new ClsPostCardCache(communityhomeactivity, post.get_id(), communityhomeactivity.signin).get_sharedpreferencespost();

            // A null preference store means there is no cached card, and the list's post is
            // returned unchanged.
            if (sharedpreferences != null)
            {
                String valuepost = sharedpreferences.get_value(communityhomeactivity.getResources().getString(R.string.sharedpreferences_postcard_key));
                long valuedatetime = sharedpreferences.get_valuedatetime(communityhomeactivity.getResources().getString(R.string.sharedpreferences_postcard_key));

                // The cached card is used only when it is non-empty and was saved strictly after
                // the tab's last refresh. For example, with refresh 1000, a card saved at 1200
                // replaces the data, while one saved at 900 or at exactly 1000 does not.
                if (valuepost != null && !valuepost.isEmpty() && valuedatetime > communityhometab1.threadstatusinitializepost.get_refresh())
                {
                    // The cached value is a JSON array, and only its first object is read.
                    JSONArray jsonarraypost = new JSONArray(valuepost);
                    JSONObject jsonobjectpost = jsonarraypost.getJSONObject(0);

                    //update post
                    post = communityhomeactivity.postutility.get_postjson(jsonobjectpost, post, communityhomeactivity.signin);
                }
            }
        }
        catch(Exception er)
        {
            // A broken or unreadable cache entry only loses the cached copy, and the post passed
            // in is still returned.
            new ClsError().add_error(communityhomeactivity,"CommunityHomeTab1Adapter","get_cachepost",er.getMessage(),1,false,communityhomeactivity.activitystatus);
        }

        return post;
    }


    //update cache post
    private void update_cachepost(ClsPost post, long refresh)
    {
        try
        {
            // A fresh ClsPostCardCache is built for this post id and sign-in state on each call;
            // nothing is kept between clicks.
            ClsPostCardCache postcardcache = new ClsPostCardCache(communityhomeactivity, post.get_id(), communityhomeactivity.signin);
            // The refresh value written here is compared against the tab's refresh time by
            // get_cachepost on later binds.
            postcardcache.update_cache(post, refresh, false);
        }
        catch (Exception er)
        {
            new ClsError().add_error(communityhomeactivity, "CommunityHomeTab1Adapter", "update_cachepost", er.getMessage(), 1, false, communityhomeactivity.activitystatus);
        }
    }
}
