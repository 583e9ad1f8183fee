/*
 * Shows mockup search results as RecyclerView cards, each with a Glide-loaded thumbnail and a
 * title, and drives both paging and opening a card. When the last row is bound and the list size
 * is an exact multiple of the server scroll limit, the adapter asks the owning tab to fetch the
 * next page. A card click refreshes the mockup's card cache, builds a bundle with the tab's shared
 * refresh value and stores an intent on the activity. It then marks the tab as showing a card and
 * lets the activity open that intent. All failures are reported through ClsError instead of being
 * thrown to RecyclerView.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.mockup.ClsMockup;
import com.garmera.creative.cls.mockup.ClsMockupCardCache;
import com.garmera.creative.mockup.MockupCard;

import java.util.ArrayList;

public class SearchTab6Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * The list object passed in by the owner; appending to it and notifying this adapter is how
     * new pages show up.
     */
    private final ArrayList<ClsMockup> list_mockup;
    private final SearchActivity searchactivity;
    private final SearchTab6 searchtab6;

    /**
     * The activity supplies the context, error status and intent-opening helpers, and the tab
     * supplies paging, bundle helpers and the refresh value.
     */
    SearchTab6Adapter(ArrayList<ClsMockup> mockup, SearchActivity activity, SearchTab6 tab)
    {
        list_mockup = mockup;
        searchactivity = activity;
        searchtab6 = tab;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewholder = null;
        try
        {
            // attachToRoot is false because RecyclerView attaches the row view itself; passing
            // parent still lets the layout params of recycler_mockup apply.
            View view = LayoutInflater.from(searchactivity).inflate(R.layout.recycler_mockup, parent, false);
            viewholder = new ViewHolderMockup(view);
        }
        catch (Exception e)
        {
            new ClsError().add_error(searchactivity,"SearchTab6Adapter", "onCreateViewHolder", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        return viewholder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            // A full last page suggests more rows exist on the server. With a limit of 20, binding
            // row 39 of 40 loads more, while a list of 37 (37 % 20 = 17) is treated as the end. An
            // empty list never reaches this point because nothing is bound.
            if (position == this.getItemCount()-1) //to load more mockup @ last item
                if (list_mockup.size() % searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)
                    searchtab6.loadmore_mockup();

            // The cast holds because onCreateViewHolder only ever builds ViewHolderMockup.
            ViewHolderMockup viewholdermockup = (ViewHolderMockup) holder;

            ClsMockup mockup = list_mockup.get(position);

            // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so
            // scrolling back reuses them. The placeholder also covers rows recycled from another
            // mockup while the new thumbnail loads.
            Glide.with(searchactivity).load(mockup.get_thumb()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>()
            {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                {
                    try
                    {
                        viewholdermockup.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                    }
                    catch (Exception ex)
                    {
                        new ClsError().add_error(searchactivity,"SearchTab6Adapter", "onLoadFailed", ex.getMessage(), 0, true, searchactivity.activitystatus);
                    }
                    // Returning false lets Glide continue its own failure handling on the target
                    // after the fallback image is set.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    // False lets Glide put the loaded drawable into the ImageView as usual.
                    return false;
                }
            }).into(viewholdermockup.imageview);

            // The empty-string branch is needed because rows are recycled, and without it an
            // untitled mockup would show the previous row's title.
            if (mockup.get_title() !=null && !mockup.get_title().isEmpty())
                viewholdermockup.textview.setText(mockup.get_title());
            else viewholdermockup.textview.setText("");

            viewholdermockup.cardview.setOnClickListener(view ->
            {
                try
                {
                    //update the mockup cache
                    ClsMockupCardCache mockupcardcache = new ClsMockupCardCache(searchactivity, mockup.get_id(), searchactivity.signin);
                    // The cache is written with the same refresh value that goes into the bundle
                    // below, so the card screen and the cache agree on which refresh they belong
                    // to.
                    mockupcardcache.update_cache(mockup, searchtab6.threadstatusinitializemockup.get_refresh(), false);

                    //create the mockup bundle and add extra data
                    Bundle bundle = searchtab6.mockuputility.set_mockupbundle(mockup);
                    bundle.putLong("refresh", searchtab6.threadstatusinitializemockup.get_refresh());
                    bundle.putBoolean("scrollcomment", false);

                    // The tab's current mockup-initialization variables are added to the same
                    // bundle, so the card receives the search context too.
                    searchactivity.initializecontentvarsutility.set_initializecontentvarsbundle(searchtab6.initializemockupvars, bundle);

                    // The intent is stored on the activity rather than started here, because
                    // initialize_openintent reads intentclick to open it.
                    searchactivity.intentclick = new Intent(searchactivity, MockupCard.class);
                    searchactivity.intentclick.putExtras(bundle);

                    // Set before the intent opens, so the tab can tell on return that a card was
                    // showing.
                    searchtab6.showingmockupcard = true;

                    searchactivity.initialize_openintent();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(searchactivity, "SearchTab6Adapter", "onClick",  e.getMessage(), 2, true, searchactivity.activitystatus);
                }
            });
        }
        catch (Exception e)
        {
            new ClsError().add_error(searchactivity,"SearchTab6Adapter", "onBindViewHolder", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
    }


    @Override
    public int getItemCount()
    {
        // Starts at 0 so a failure to read the list reports an empty adapter instead of throwing.
        int value = 0;
        try
        {
            value = list_mockup.size();
        }
        catch (Exception e)
        {
            new ClsError().add_error(searchactivity,"SearchTab6Adapter", "getItemCount", e.getMessage(), 0, true, searchactivity.activitystatus);
        }
        return value;
    }



    /**
     * An inner, non-static class so its error handler can reach the adapter's activity. Its
     * private views stay readable by the enclosing adapter.
     */
    public class ViewHolderMockup extends RecyclerView.ViewHolder
    {

        private CardView cardview;
        private ImageView imageview;
        private TextView textview;

        private ViewHolderMockup(View view)
        {
            super(view);
            try
            {
                // The three views are looked up once per inflated row and reused on every later
                // bind.
                cardview = view.findViewById(R.id.cardview_mockup);

                imageview = view.findViewById(R.id.imageview_mockup);
                textview = view.findViewById(R.id.textview_title);
            }
            catch (Exception e)
            {
                new ClsError().add_error(searchactivity,"SearchTab6Adapter", "ViewHolderMockup", e.getMessage(), 0, true, searchactivity.activitystatus);
            }
        }
    }
}
