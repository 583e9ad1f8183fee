/*
 * Shows an author's wallpapers as a grid of thumbnails and opens the wallpaper card screen when
 * one is tapped. Each bind loads the thumbnail with Glide, falling back to a placeholder drawable.
 * Binding the last row when the list size is an exact multiple of the server scroll limit asks the
 * owning fragment to load more wallpapers. A tap updates the wallpaper's card cache, builds a
 * bundle from the wallpaper, the fragment's refresh time and its initializewallpapervars, sets the
 * fragment's showingwallpapercard flag, and hands the intent to the activity through intentclick.
 */
package com.garmera.creative.author;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.garmera.creative.cls.wallpaper.ClsWallpaper;
import com.garmera.creative.cls.wallpaper.ClsWallpaperCardCache;
import com.garmera.creative.wallpaper.WallpaperCard;

import java.util.ArrayList;

public class AuthorContentsTab2WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference from the caller, so the count and binding follow whatever the owner
     * currently holds.
     */
    private final ArrayList<ClsWallpaper> list_wallpaper;
    private final AuthorActivity authoractivity;
    private final AuthorContentsTab2Wallpaper authorcontentstab2wallpaper;

    AuthorContentsTab2WallpaperAdapter(ArrayList<ClsWallpaper> list_wallpaper,
                                 AuthorActivity authoractivity,
                                 AuthorContentsTab2Wallpaper authorcontentstab2wallpaper) {

        this.list_wallpaper = list_wallpaper;
        this.authoractivity = authoractivity;
        this.authorcontentstab2wallpaper = authorcontentstab2wallpaper;

    }

    public class ViewHolderWallpaper extends RecyclerView.ViewHolder {

        private CardView cardview;
        private ImageView imageview;

        private ViewHolderWallpaper(View view) {
            super(view);

            try {
                this.cardview = view.findViewById(R.id.rv_large);
                this.imageview = view.findViewById(R.id.imageview_rv);
            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorContentsTab2WallpaperAdapter", "ViewHolderWallpaper", e.getMessage(), 0, true, authoractivity.activitystatus);
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            LayoutInflater layoutInflater = LayoutInflater.from(authoractivity);
            View view = layoutInflater.inflate(R.layout.recycler_wallpaper_grid, parent, false);

            return new ViewHolderWallpaper(view);

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2WallpaperAdapter", "onCreateViewHolder", e.getMessage(), 0, true, authoractivity.activitystatus);
            return null;
        }

    }

    /**
     * Unlike the post list, each wallpaper is bound straight from the list with no cache lookup.
     * The card's click listener is set again on every bind, so a recycled holder always opens the
     * wallpaper it now shows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            // Only the last row checks for more data. For example, with a limit of 20, 60
            // wallpapers gives a remainder of 0 and calls loadmore_wallpaper, while 45 gives 5 and
            // stops.
            if (position == getItemCount() - 1) {

                /*Evaluating if I can load some more wallpapers.*/
                int restlimit = authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit);
                int post_listsize = list_wallpaper.size();
                int restult = post_listsize % restlimit;

                if (restult == 0) {
                    authorcontentstab2wallpaper.loadmore_wallpaper();
                }

            }

            final ViewHolderWallpaper viewholderwallpaper = (ViewHolderWallpaper) holder;
            final ClsWallpaper wallpaper = list_wallpaper.get(position);

            // The thumbnail is center-cropped, with all versions disk-cached. On a failed load the
            // listener sets the placeholder drawable directly, and returning false lets Glide
            // continue its normal handling.
            Glide.with(authoractivity)
                    .load(wallpaper.get_thumb())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            try {
                                viewholderwallpaper.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception exception) {
                                new ClsError().add_error(authoractivity, "AuthorTab2Adapter", "onLoadFailed", exception.getMessage(), 0, true, authoractivity.activitystatus);
                            }

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(viewholderwallpaper.imageview);

            viewholderwallpaper.cardview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        /*We update the cache*/
                        ClsWallpaperCardCache wallpapercardcache = new ClsWallpaperCardCache(authoractivity, wallpaper.get_id(), authoractivity.signin);
                        // The cache is written before the bundle is built, stamped with the
                        // fragment's current refresh time, which the bundle also carries.
                        wallpapercardcache.update_cache(wallpaper, authorcontentstab2wallpaper.threadstatusinitializewallpaper.get_refresh(), false);

                        Bundle wallpaperbundle = authorcontentstab2wallpaper.wallpaperutility.set_wallpaperbundle(wallpaper);
                        wallpaperbundle.putLong("refresh", authorcontentstab2wallpaper.threadstatusinitializewallpaper.get_refresh());
                        wallpaperbundle.putBoolean("scrollcomment", false);
                        // Adds the fragment's initializewallpapervars into the same bundle, so the
                        // wallpaper screen receives them along with the wallpaper.
                        authoractivity.initializecontentvarsutility.set_initializecontentvarsbundle(authorcontentstab2wallpaper.initializewallpapervars, wallpaperbundle);

                        authoractivity.intentclick = new Intent(authoractivity, WallpaperCard.class);
                        authoractivity.intentclick.putExtras(wallpaperbundle);

                        // Set just before opening the card, so the fragment can tell that a
                        // wallpaper card is showing.
                        authorcontentstab2wallpaper.showingwallpapercard = true;

                        authoractivity.initialize_openintent();

                    } catch (Exception e) {
                        new ClsError().add_error(authoractivity, "AuthorContentsTab2WallpaperAdapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);
                    }

                }

            });

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2WallpaperAdapter", "onBindViewHolder", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

    }

    /**
     * Returns 0 if reading the list size throws, so the grid shows as empty instead of failing.
     */
    @Override
    public int getItemCount() {

        int listitemnumber = 0;

        try {
            listitemnumber = list_wallpaper.size();
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2WallpaperAdapter", "getItemCount", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        return listitemnumber;

    }

}
