/*
 * A plain grid adapter with no header that shows one cell per list_wallpaper entry at the same
 * index. Binding the last cell asks WallpaperTab3 for more wallpapers when the list size is a
 * multiple of the configured scroll limit. A tap stores the wallpaper in the card cache and builds
 * the card bundle with the tab's init vars. It then sets the tab's showingwallpapercard flag and
 * opens WallpaperCard through the activity. getItemCount returns the list size without the change
 * tracking that the tab 2 adapter does.
 */
package com.garmera.creative.wallpaper;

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
import com.garmera.creative.cls.wallpaper.ClsWallpaper;
import com.garmera.creative.cls.wallpaper.ClsWallpaperCardCache;

import java.util.ArrayList;

public class WallpaperTab3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so wallpapers added to this list by the tab are counted on the next
     * getItemCount call.
     */
    private final ArrayList<ClsWallpaper> list_wallpaper;
    private final WallpaperActivity wallpaperactivity;
    private final WallpaperTab3 wallpapertab3;

    WallpaperTab3Adapter(ArrayList<ClsWallpaper> list_wallpaper, WallpaperActivity wallpaperactivity, WallpaperTab3 wallpapertab3) {
        this.list_wallpaper = list_wallpaper;
        this.wallpaperactivity = wallpaperactivity;
        this.wallpapertab3 = wallpapertab3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // Uses the same grid cell layout as the tab 2 wallpaper rows, with the card and image
            // ids read by ViewHolderWallpaper.
            View view = LayoutInflater.from(wallpaperactivity).inflate(R.layout.recycler_wallpaper_grid, parent,false);
            return new ViewHolderWallpaper(view);
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3Adapter", "onCreateViewHolder", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
            return  null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            //If the viewholder is the last one then download more wallpaper from server.
            if (position == (getItemCount() - 1) && list_wallpaper.size() % wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                // Reached only when the last cell is bound and the list size is an exact multiple
                // of serverurl_scrolllimit; with a limit of 20, a size of 60 requests more while
                // 57 does not.
                wallpapertab3.loadmore_wallpaper();
            }

            ViewHolderWallpaper viewholderwallpaper = (ViewHolderWallpaper) holder;

            //Load and show a wallpaper item.
            final ClsWallpaper wallpaper = list_wallpaper.get(position);
            // Unlike the tab 2 grid, which uses centerInside, this uses centerCrop, so thumbnails
            // fill the cell and may be cropped.
            Glide.with(wallpaperactivity).load(wallpaper.get_thumb()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    try {
                        // On failure the placeholder drawable is set explicitly, so the cell shows
                        // it instead of staying blank.
                        viewholderwallpaper.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                    } catch (Exception er) {
                        new ClsError().add_error(wallpaperactivity, "WallpaperTab3Adapter", "onLoadFailed", er.getMessage(), 0, true, wallpaperactivity.activitystatus);
                    }
                    // Returning false keeps Glide's normal failure handling on the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide put the loaded drawable into the ImageView
                    // itself.
                    return false;
                }
            }).into(viewholderwallpaper.imageview);

            //Preparing the OnClickListener for the wallpaper card view.
            viewholderwallpaper.cardview.setOnClickListener(view -> {
                // The lambda captures the wallpaper from this bind, so a recycled cell opens the
                // item it currently shows.
                try {
                    // Insert the wallpaper card content datas inside the cache.
                    new ClsWallpaperCardCache(wallpaperactivity, wallpaper.get_id(), wallpaperactivity.signin).update_cache(wallpaper, wallpapertab3.threadstatusinitializewallpaper.get_refresh(), false);

                    //Prepare the wallpaper bundle and start the wallpaper card activity.
                    Bundle bundle = wallpaperactivity.wallpaperutility.set_wallpaperbundle(wallpaper);
                    bundle.putLong("refresh", wallpapertab3.threadstatusinitializewallpaper.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    // Adds the tab 3 init vars to the bundle before it is attached to the intent.
                    wallpaperactivity.initializecontentvarsutility.set_initializecontentvarsbundle(wallpapertab3.initializewallpapervars, bundle);

                    //Initialize an intent with the bundle and launch it.
                    wallpaperactivity.intentclick = new Intent(wallpaperactivity, WallpaperCard.class);
                    wallpaperactivity.intentclick.putExtras(bundle);
                    // Set before opening, so the tab can tell that a card was opened from its
                    // grid.
                    wallpapertab3.showingwallpapercard = true;
                    wallpaperactivity.initialize_openintent();

                } catch (Exception e) {
                    new ClsError().add_error(wallpaperactivity, "WallpaperTab3Adapter", "onClick", e.getMessage(), 2, true, wallpaperactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3Adapter", "onBindViewHolder", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        int listsize = 0;
        try {
            // The item count is the raw list size; a null list is logged and counts as 0.
            listsize = list_wallpaper.size();
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab3Adapter", "getItemCount", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        return listsize;
    }

    public class ViewHolderWallpaper extends RecyclerView.ViewHolder {

        private CardView cardview;
        private ImageView imageview;

        /**
         * Looks up the card and image views once per holder, so binding only loads the image and
         * attaches the listener.
         */
        private ViewHolderWallpaper(@NonNull View itemView) {
            super(itemView);
            try {
                //Generate the recyclerview holder.
                cardview = itemView.findViewById(R.id.rv_large);
                imageview = itemView.findViewById(R.id.imageview_rv);

            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab3Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
            }
        }
    }
}
