/*
 * Binds a paged list of homescreen items to image cards, loading each image with Glide and opening
 * a card screen when a card is tapped. Binding the last row of a list whose size is a whole
 * multiple of the scroll limit asks the tab for more items. A tap updates the item's card cache,
 * builds a bundle with the refresh stamp and a scroll flag, adds the tab's initialize vars, then
 * stores the intent on the activity and marks the tab as showing a card before opening it.
 */
package com.garmera.creative.author;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.garmera.creative.cls.homescreen.ClsHomescreen;
import com.garmera.creative.cls.homescreen.ClsHomescreenCardCache;
import com.garmera.creative.homescreen.HomescreenCard;

import java.util.ArrayList;

public class AuthorContentsTab4HomescreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored, not copied, so getItemCount and each bind see its current
     * contents.
     */
    private final ArrayList<ClsHomescreen> list_homescreen;
    private final AuthorActivity authoractivity;
    private final AuthorContentsTab4Homescreen authorcontentstab4homescreen;

    AuthorContentsTab4HomescreenAdapter(ArrayList<ClsHomescreen> list_homescreen, AuthorActivity authoractivity, AuthorContentsTab4Homescreen authorcontentstab4homescreen) {
        this.list_homescreen = list_homescreen;
        this.authoractivity = authoractivity;
        this.authorcontentstab4homescreen = authorcontentstab4homescreen;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewholder;

        try {

            View homescreen = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_homescreen, parent, false);

            viewholder = new ViewHolderHomescreen(homescreen);

        } catch (Exception e) {
            viewholder = null;
            new ClsError().add_error(authoractivity,"AuthorContentsTab4HomescreenAdapter", "onCreateViewHolder", e.getMessage(), 0, true , authoractivity.activitystatus);
        }

        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {

            // last item of a full page shown: load the next page
            if(position == getItemCount() -1 && list_homescreen.size() % authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0){

                authorcontentstab4homescreen.loadmore_homescreen();
            }

            ViewHolderHomescreen viewholderhomescreen = (ViewHolderHomescreen) holder;

            ClsHomescreen homescreen = list_homescreen.get(position);

            // Disk cache ALL keeps both the source and the resized image. dontAnimate avoids a
            // fade on recycled cells, and centerInside scales the image to fit without cropping.
            // Loading into the view also replaces any earlier request made for that recycled view.
            Glide.with(authoractivity)
                    .load(homescreen.get_url())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerInside()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        // The fallback image is set by hand, and returning false still lets Glide
                        // run its normal failure handling on the target.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {

                            try {
                                viewholderhomescreen.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception ex) {
                                new ClsError().add_error(authoractivity,"AuthorContentsTab4HomescreenAdapter", "onLoadFailed", ex.getMessage(), 0, true , authoractivity.activitystatus);
                            }
                            return false;
                        }

                        // Returning false lets Glide put the loaded drawable into the view itself.
                        @Override
                        public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, @NonNull Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {

                            return false;
                        }
                    })
                    .into(viewholderhomescreen.imageview);

            viewholderhomescreen.cardview.setOnClickListener(v -> {
                try {

                    ClsHomescreenCardCache homescreencardcache = new ClsHomescreenCardCache(authoractivity, homescreen.get_id(), authoractivity.signin);
                    // The item is written into its card cache with the tab's refresh stamp before
                    // the card screen is opened.
                    homescreencardcache.update_cache(homescreen, authorcontentstab4homescreen.threadstatusinitializehomescreen.get_refresh(), false);

                    Bundle bundle = authorcontentstab4homescreen.homescreenutility.set_homescreenbundle(homescreen);
                    bundle.putLong("refresh", authorcontentstab4homescreen.threadstatusinitializehomescreen.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    authoractivity.initializecontentvarsutility.set_initializecontentvarsbundle(authorcontentstab4homescreen.initializehomescreenvars, bundle);

                    authoractivity.intentclick = new Intent(authoractivity, HomescreenCard.class);
                    authoractivity.intentclick.putExtras(bundle);
                    // The tab is flagged as showing a card before initialize_openintent is called
                    // on the activity.
                    authorcontentstab4homescreen.showinghomescreencard = true;
                    authoractivity.initialize_openintent();
                } catch (Exception e) {
                    new ClsError().add_error(authoractivity,"AuthorContentsTab4HomescreenAdapter", "onClick", e.getMessage(), 2, true , authoractivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorContentsTab4HomescreenAdapter", "onBindViewHolder", e.getMessage(), 0, true , authoractivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {

        // Stays 0 if reading the list throws, so the grid then shows as empty.
        int count = 0;

        try {

            count = list_homescreen.size();

        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorContentsTab4HomescreenAdapter", "getItemCount", e.getMessage(), 0, true , authoractivity.activitystatus);
        }

        return count;
    }

    /**
     * Holds the card, which takes the tap, and the image view that Glide loads into.
     */
    public class ViewHolderHomescreen extends RecyclerView.ViewHolder {

        private CardView cardview;
        private ImageView imageview;

        private ViewHolderHomescreen(View homescreen) {
            super(homescreen);

            try {

                cardview = (CardView) homescreen.findViewById(R.id.cardview_homescreen);
                imageview = (ImageView) homescreen.findViewById(R.id.imageview_homescreen);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity,"AuthorContentsTab4HomescreenAdapter", "ViewHolderHomescreen", e.getMessage(), 0, true , authoractivity.activitystatus);
            }
        }
    }

}
