/*
 * Shows a grid of wallpaper thumbnails for WallpaperDownloadDisabledActivity and opens
 * WallpaperCard for a tapped cell. RecyclerView creates a cell, then binds it. Binding checks for
 * paging and validates the wallpaper through the activity's wallpaperParser. A valid wallpaper
 * gets a Glide thumbnail load and a click that bundles it, sends analytics and starts the card
 * with a scene transition. An invalid wallpaper resets the reused cell. Each callback catches and
 * logs its own exceptions with the activity's lifecycleState.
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

public class WallpaperDownloadDisabledAdapter extends RecyclerView.Adapter {

    /**
     * The constructor keeps the caller's list reference without copying it. The activity hands
     * it a copy and sets a new adapter after each page, so its worker never appends to this list.
     */
    private final ArrayList items;
    /**
     * Supplies the page size resource, wallpaperParser, initialLoadState and lifecycleState used
     * by binding and clicks.
     */
    private final WallpaperDownloadDisabledActivity activity;

    WallpaperDownloadDisabledAdapter(ArrayList items, WallpaperDownloadDisabledActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        try {
            return items.size();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperDownloadDisabledAdapter", "getItemCount", e.getMessage(),0, true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Paging check example: with a page size of 24 and 48 items, binding position 47 calls
        // loadMoreWallpapers; with 50 items, 50 % 24 is 2, so nothing is requested.
        try {
            // Last item of a full page: request the next page
            if (position == getItemCount() - 1 && (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0))
                activity.loadMoreWallpapers();

            WallpaperDownloadDisabledViewHolder viewHolder = (WallpaperDownloadDisabledViewHolder) holder;
            final Wallpaper wallpaper = (Wallpaper) items.get(position);

            // Only a wallpaper that passes isValidWallpaper gets a thumbnail request and a click
            // listener.
            if (activity.wallpaperParser.isValidWallpaper(wallpaper)) {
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
                        // Returning false leaves Glide to set the drawable on the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        try {
                            // Sets the fallback drawable on failure; returning false lets Glide
                            // carry on with its own failure handling.
                            viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                        } catch (Exception ex) {
                            new ErrorLogger().logError(activity, "WallpaperDownloadDisabledAdapter", "onLoadFailed", ex.getMessage(),0, true, activity.lifecycleState);
                        }
                        return false;
                    }
                }).into(viewHolder.imageView);

                // WallpaperCard must use wallpaper.getId() as its shared-element name for the
                // scene transition to match.
                viewHolder.cardView.setOnClickListener(v -> {
                    try {
                        // One bundle serves as both the analytics payload and the intent extras,
                        // so the "refresh" timestamp and "scrollcomment" flag reach both.
                        Bundle data = activity.wallpaperParser.wallpaperToBundle(wallpaper);
                        data.putLong("refresh", activity.initialLoadState.getTimestamp());
                        data.putBoolean("scrollcomment", false);

                        AnalyticsHelper analytics = new AnalyticsHelper(activity);
                        analytics.sendEvent(null, data);

                        Intent intent = new Intent(activity, WallpaperCard.class);
                        intent.putExtras(data);

                        // The card view is the shared element. Passing options.toBundle() to
                        // startActivity is what runs the scene transition.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.cardView, wallpaper.getId());
                        activity.startActivity(intent, options.toBundle());
                    } catch (Exception ex) {
                        new ErrorLogger().logError(activity, "WallpaperDownloadDisabledAdapter", "onClick", ex.getMessage(), 2, true, activity.lifecycleState);
                    }
                });
            } else {
                // A reused cell may still hold a Glide request and click listener from its
                // previous item. Clearing the request, showing the no-wallpaper drawable and
                // removing the listener stop the old image from arriving later and stop a tap from
                // opening the old wallpaper.
                Glide.with(activity).clear(viewHolder.imageView);
                viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                viewHolder.cardView.setOnClickListener(null);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperDownloadDisabledAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Inflated unattached because RecyclerView adds the view itself. On failure, null is
            // returned after logging.
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_wallpaper_grid, parent, false);
            return new WallpaperDownloadDisabledViewHolder(view);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperDownloadDisabledAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
    }

    /**
     * Inner so its constructor can reach the activity for error logging. It looks up the card and
     * image views once per inflated cell.
     */
    public class WallpaperDownloadDisabledViewHolder extends RecyclerView.ViewHolder {

        private MaterialCardView cardView;
        private ImageView imageView;

        private WallpaperDownloadDisabledViewHolder(View view) {
            super(view);
            try {
                cardView = (MaterialCardView) view.findViewById(R.id.materialcardview);
                imageView = (ImageView) view.findViewById(R.id.imageview);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperDownloadDisabledAdapter", "ViewHolderWallpaper", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
