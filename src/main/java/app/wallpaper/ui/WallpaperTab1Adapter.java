/*
 * Feeds a RecyclerView grid with wallpaper thumbnails and inserts a banner ad row after each group
 * of N wallpapers, where N is the integer resource viewholderbanner_large_show. getItemCount and
 * getItemViewType use the same N to lay out the combined list, and onBindViewHolder maps each
 * wallpaper row back to its index in the list. Binding the last row asks the owning
 * WallpaperTab1Fragment to load more data when the list length is a multiple of the scroll limit.
 * Tapping a thumbnail updates the card cache, saves the extras, and stages an intent and a
 * shared-element transition on WallpaperActivity before opening WallpaperCard.
 */
package app.wallpaper.ui;

import app.core.ErrorLogger;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ads.BannerViewHolder;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.wallpaper.WallpaperActivity;
import com.garmera.creative.wallpaper.WallpaperCard;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;

import app.item.Wallpaper;
import app.item.WallpaperCardCache;

public class WallpaperTab1Adapter extends RecyclerView.Adapter {

    /**
     * Raw list of Wallpaper items, cast on bind. The adapter only reads it.
     */
    private final ArrayList wallpapers;
    private final WallpaperActivity activity;
    private final WallpaperTab1Fragment listener;

    WallpaperTab1Adapter(ArrayList wallpapers, WallpaperActivity activity, WallpaperTab1Fragment listener) {
        this.wallpapers = wallpapers;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        try {
            int count = wallpapers.size();
            // Adds one banner per full group of N wallpapers. For example, N = 4 and 10 wallpapers
            // give 10 / 4 = 2 banners, so 12 rows. If N is zero, the division throws and the catch
            // reports 0 rows.
            int ads_turns = wallpapers.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show);
            count = count + ads_turns;
            return count;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab1Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Every (N+1)th row is a banner. With N = 4, row 4 gives (4 + 1) % 5 == 0 and becomes
            // a banner, then rows 9, 14 and so on.
            int ads_turns = (position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1);
            if (ads_turns == 0) {
                return 1;
            } else {
                return 0;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab1Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Reaching the last row requests more only when wallpapers.size() is an exact multiple
            // of serverurl_scrolllimit. With a limit of 20, a size of 40 calls loadMore() and a
            // size of 37 does not.
            if (position == getItemCount() - 1) {
                if (wallpapers.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    listener.loadMore();
                }
            }

            if (getItemViewType(position) == 1) {
                BannerViewHolder viewHolder = (BannerViewHolder) holder;
                viewHolder.load();

            } else {

                // Subtracts the banners that come before this row. With N = 4, row 6 has 6 / 5 = 1
                // banner above it, so it shows wallpaper index 5.
                int adjustedPosition = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));
                WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
                Wallpaper wallpaper = (Wallpaper) wallpapers.get(adjustedPosition);

                // Loads the thumbnail centre-cropped, with both the source and the transformed
                // image kept in Glide's disk cache and no animation. The placeholder shows while
                // the image loads.
                Glide
                        .with(activity)
                        .load(wallpaper.getThumb())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.ic_no_wallpaper)
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the drawable on the target as
                                // usual.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    // Sets the placeholder image explicitly on failure. Returning
                                    // false afterwards still lets Glide run its own failure
                                    // handling.
                                    viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);

                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "WallpaperTab1Adapter", "onLoadFailed", e.getMessage(), 0, true, activity.lifecycleState);
                                }

                                return false;
                            }

                        }).into(viewHolder.imageView);

                viewHolder.cardView.setOnClickListener(view -> {
                    try {
                        // The cache is written before anything opens, using the fragment's current
                        // refresh value. The same value goes into the extras below, so the cache
                        // and the extras carry the same number.
                        new WallpaperCardCache(activity, wallpaper.getId(), activity.userSession).updateCache(wallpaper, listener.cacheState.getRefresh(), false);

                        Bundle wallpaperCardExtras = activity.storageHelper.wallpaperToBundle(wallpaper);
                        wallpaperCardExtras.putLong("refresh", listener.cacheState.getRefresh());
                        wallpaperCardExtras.putBoolean("scrollcomment", false);
                        activity.preferenceHelper.saveExtras(listener.requestBuilder, wallpaperCardExtras);

                        // The intent and the transition options are stored on the activity's
                        // fields and must be set before openIntent() is called.
                        activity.pendingIntent = new Intent(activity, WallpaperCard.class);
                        activity.pendingIntent.putExtras(wallpaperCardExtras);
                        // The wallpaper id doubles as the shared-element transition name.
                        activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.cardView, wallpaper.getId());
                        listener.cacheStale = true;
                        activity.openIntent();

                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "WallpaperTab1Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                    }
                });
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == 1) {
                // Type 1 from getItemViewType gets the banner layout; every other type gets a
                // wallpaper cell.
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, view);

            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_wallpaper_grid, parent, false);
                return new WallpaperViewHolder(view);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private MaterialCardView cardView;
        private ImageView imageView;

        private WallpaperViewHolder(View view) {
            super(view);
            try {
                cardView = view.findViewById(R.id.materialcardview);
                imageView = view.findViewById(R.id.imageview);

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperTab1Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
