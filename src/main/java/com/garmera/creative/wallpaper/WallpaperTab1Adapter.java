/*
 * Shows a list of wallpaper entries as a RecyclerView grid, loads each thumbnail with Glide, and
 * opens a wallpaper card screen when a card is tapped. Binding the last position asks the owning
 * tab to load more when the list size is an exact multiple of the configured scroll limit. The
 * adapter reads the list, the refresh value and the content variables from the tab when it builds
 * the tap intent. Each callback catches its own exceptions and reports them through ClsError
 * instead of throwing.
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

public class WallpaperTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caches the card and image views found in the inflated grid item; if the lookup throws, the
     * fields stay null and a later bind fails inside its own catch block.
     */
    public class ViewHolderWallpaper extends RecyclerView.ViewHolder {
        private CardView cardview;
        private ImageView imageview;

        private ViewHolderWallpaper(View view) {
            super(view);
            try {
                this.cardview = view.findViewById(R.id.rv_large);
                this.imageview = view.findViewById(R.id.imageview_rv);
            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab1Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
            }
        }
    }

    /**
     * The constructor keeps the caller's list itself rather than a copy, so items the tab adds to
     * it are seen by getItemCount and binding.
     */
    private final ArrayList<ClsWallpaper> list_wallpaper;
    private final WallpaperActivity wallpaperactivity;
    private final WallpaperTab1 wallpapertab1;

    WallpaperTab1Adapter(ArrayList<ClsWallpaper> list_wallpaper, WallpaperActivity wallpaperactivity, WallpaperTab1 wallpapertab1) {
        this.list_wallpaper = list_wallpaper;
        this.wallpaperactivity = wallpaperactivity;
        this.wallpapertab1 = wallpapertab1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolderWallpaper viewholder = null;

        try {
            View view = LayoutInflater.from(wallpaperactivity).inflate(R.layout.recycler_wallpaper_grid, parent, false);
            viewholder = new ViewHolderWallpaper(view);
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }

        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {

            // A full last page suggests the server may have more. With a limit of 20 and 40 items,
            // binding position 39 triggers loadmore_wallpaper. With 45 items the last page was
            // partial, so no request is made.
            if(position == getItemCount() - 1 && list_wallpaper.size() % wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                wallpapertab1.loadmore_wallpaper();
            }

            final ViewHolderWallpaper viewholderwallpaper = (ViewHolderWallpaper) holder;
            final ClsWallpaper wallpaper = list_wallpaper.get(position);

            // The image is cached on disk in all forms and scaled to fit without cropping. The
            // placeholder shows while the thumbnail loads.
            Glide.with(wallpaperactivity)
                    .load(wallpaper.get_thumb())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerInside()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                // The placeholder is set again on failure. Returning false leaves
                                // Glide to finish its normal failure handling on the target.
                                viewholderwallpaper.imageview.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e1) {
                                new ClsError().add_error(wallpaperactivity, "WallpaperTab1Adapter", "onLoadFailed", e1.getMessage(), 0, true, wallpaperactivity.activitystatus);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) { return false; }
                    }).into(viewholderwallpaper.imageview);
            // The listener captures the wallpaper for this position when the holder is bound.
            // Rebinding a recycled holder replaces the listener, so a tap always opens the item
            // currently shown.
            viewholderwallpaper.cardview.setOnClickListener(v -> {
                try {
                    // The card cache and the bundle both receive the same refresh value, read from
                    // the tab's thread status.
                    new ClsWallpaperCardCache(wallpaperactivity, wallpaper.get_id(), wallpaperactivity.signin).update_cache(wallpaper, wallpapertab1.threadstatusinitializewallpaper.get_refresh(), false);
                    Bundle bundle = wallpaperactivity.wallpaperutility.set_wallpaperbundle(wallpaper);
                    bundle.putLong("refresh", wallpapertab1.threadstatusinitializewallpaper.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    wallpaperactivity.initializecontentvarsutility.set_initializecontentvarsbundle(wallpapertab1.initializewallpapervars, bundle);
                    // The intent is stored on the activity rather than started here.
                    // initialize_openintent runs only after the intent, its extras and the tab's
                    // showing flag are all set.
                    wallpaperactivity.intentclick = new Intent(wallpaperactivity, WallpaperCard.class);
                    wallpaperactivity.intentclick.putExtras(bundle);
                    wallpapertab1.showingwallpapercard = true;
                    wallpaperactivity.initialize_openintent();
                } catch(Exception e) {
                    new ClsError().add_error(wallpaperactivity, "WallpaperTab1Adapter", "onClick", e.getMessage(), 2, true, wallpaperactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // If reading the size throws, for example when the list is null, the error is logged and 0
        // is returned, so the grid shows no items.
        int count = 0;
        try {
            count = list_wallpaper.size();
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab1Adapter", "getItemCount", e.getMessage(), 0, true, wallpaperactivity.activitystatus);
        }
        return count;
    }
}
