/*
 * Shows wallpaper thumbnails in a grid inside WallpaperApprove and opens WallpaperCard for the
 * tapped one. RecyclerView calls onCreateViewHolder to inflate a cell, then onBindViewHolder per
 * position, which reads the shared items list, may ask the activity for the next page, loads the
 * thumbnail with Glide and wires the card's click. The activity supplies the page size resource,
 * wallpaperUtility for validation and bundling, initialLoadState and lifecycleState. Each callback
 * catches its own exceptions and reports them through ErrorLogger instead of letting them reach
 * RecyclerView.
 */
package com.garmera.creative.wallpaper;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

import analytics.AnalyticsHelper;
import app.core.ErrorLogger;
import app.item.Wallpaper;

import java.util.ArrayList;

public class WallpaperApproveAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference and read only through size() and get(). Each element is cast to Wallpaper
     * when bound, so the list must hold only Wallpaper objects.
     */
    private final ArrayList items;
    private final WallpaperApprove activity;

    WallpaperApproveAdapter(ArrayList items, WallpaperApprove activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Any exception from the list is logged and reported as zero items, so the grid shows
        // empty rather than failing.
        try {
            return items.size();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperApproveAdapter", "getItemCount", e.getMessage(),0, true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Paging check example: with a page size of 20 and 40 items, binding position 39 calls
        // loadMoreWallpapers; with 45 items the remainder is 5, so nothing is requested.
        try {
            // Last item of a full page: request the next page
            if (position == getItemCount() - 1 && (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0))
                activity.loadMoreWallpapers();

            WallpaperApproveViewHolder viewHolder = (WallpaperApproveViewHolder) holder;
            final Wallpaper wallpaper = (Wallpaper) items.get(position);

            // Only a wallpaper that passes isValidWallpaper gets an image request and a click
            // listener.
            if (activity.wallpaperUtility.isValidWallpaper(wallpaper)) {
                // Crops to fill the cell, lets Glide cache both the fetched data and the
                // transformed result on disk, skips the fade and shows ic_no_wallpaper while
                // loading.
                RequestBuilder requestBuilder = Glide.with(activity).load(wallpaper.getThumb())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.ic_no_wallpaper);

                requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        // Returning false leaves Glide to put the drawable into the target as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        try {
                            // Sets the fallback drawable on failure; returning false afterwards
                            // lets Glide continue its normal failure handling on the target.
                            viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                        } catch (Exception ex) {
                            new ErrorLogger().logError(activity, "WallpaperApproveAdapter", "onLoadFailed", ex.getMessage(),0, true, activity.lifecycleState);
                        }
                        return false;
                    }
                }).into(viewHolder.imageView);

                // WallpaperCard must use wallpaper.getId() as its shared-element name, or the
                // scene transition has nothing to match.
                viewHolder.cardView.setOnClickListener(v -> {
                    try {
                        // One bundle serves as both the analytics payload and the intent extras,
                        // so the "refresh" timestamp and "scrollcomment" flag added here reach
                        // both.
                        Bundle data = activity.wallpaperUtility.wallpaperToBundle(wallpaper);
                        data.putLong("refresh", activity.initialLoadState.getTimestamp());
                        data.putBoolean("scrollcomment", false);

                        AnalyticsHelper analytics = new AnalyticsHelper(activity);
                        analytics.sendEvent(null, data);

                        Intent intent = new Intent(activity, WallpaperCard.class);
                        intent.putExtras(data);

                        // Passing options.toBundle() to startActivity is what runs the scene
                        // transition, with the card view as the shared element.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.cardView, wallpaper.getId());
                        activity.startActivity(intent, options.toBundle());
                    } catch (Exception ex) {
                        new ErrorLogger().logError(activity, "WallpaperApproveAdapter", "onClick", ex.getMessage(), 2, true, activity.lifecycleState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperApproveAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Inflated without attaching because RecyclerView adds the view itself. On failure,
            // null is returned after logging.
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_wallpaper_grid, parent, false);
            return new WallpaperApproveViewHolder(view);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperApproveAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
    }

    /**
     * Inner rather than static so its constructor can reach the adapter's activity for error
     * logging. It looks up the card and image views once per inflated cell.
     */
    public class WallpaperApproveViewHolder extends RecyclerView.ViewHolder {

        private MaterialCardView cardView;
        private ImageView imageView;

        private WallpaperApproveViewHolder(View view) {
            super(view);
            try {
                cardView = (MaterialCardView) view.findViewById(R.id.materialcardview);
                imageView = (ImageView) view.findViewById(R.id.imageview);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperApproveAdapter", "ViewHolderWallpaper", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
