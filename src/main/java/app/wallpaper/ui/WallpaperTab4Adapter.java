/*
 * Feeds a RecyclerView grid of wallpapers, inserting a banner ad after each run of wallpapers
 * whose length comes from the viewholderbanner_large_show resource. getItemCount and
 * getItemViewType lay out the mixed positions, and onCreateViewHolder builds the matching holder.
 * onBindViewHolder maps a mixed position back to a list index, loads the thumbnail with Glide and
 * asks the fragment for more data at the end of a full page. Tapping a card caches and saves the
 * wallpaper's data, then hands an intent and a shared-element transition to the activity to open.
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.wallpaper.WallpaperActivity;
import com.garmera.creative.wallpaper.WallpaperCard;

import java.util.ArrayList;

import app.item.Wallpaper;
import app.item.WallpaperCardCache;

public class WallpaperTab4Adapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept by reference, not copied; its size drives the item count and
     * paging, and each element is cast to Wallpaper when bound.
     */
    private final ArrayList wallpapers;
    private final WallpaperActivity activity;
    /**
     * The fragment supplies loadMore, cacheState, requestParams and the cachePending flag used on
     * bind and click.
     */
    private final WallpaperTabFragment2 listener;

    WallpaperTab4Adapter(ArrayList wallpapers, WallpaperActivity activity, WallpaperTabFragment2 listener) {
        this.wallpapers = wallpapers;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        int additional = 0;

        // With a run length of 4 and 10 wallpapers, 10 / 4 = 2 banners are added, giving 12 items;
        // a trailing partial run gets no banner. If the lookup or the division fails, the error is
        // logged and the list reports as empty.
        try {
            // one banner slot for every viewholderbanner_large_show wallpapers
            additional = wallpapers.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show);
            return wallpapers.size() + additional;
        }
        catch(Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab4Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {

        int number = 0;

        try {
            // Every (N+1)-th position is a banner. With N = 4, positions 4, 9 and 14 give
            // (position + 1) % 5 == 0 and return type 1; all other positions return type 0.
            number = (position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1);
        }
        catch(Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab4Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }

        if (number == 0) return 1;
        else return 0;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // With a limit of 20, binding the last item while 20 or 40 wallpapers are held
            // triggers loadMore, but 37 does not, so a short final page stops further requests.
            if (position == getItemCount() - 1 && wallpapers.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                // last item of a full page reached: request the next page
                listener.loadMore();
            }

            if(getItemViewType(position) == 1) {
                ((BannerViewHolder)holder).load();
            }
            else {
                // Subtracts the banners that come before this position. With N = 4, position 6 has
                // 6 / 5 = 1 banner before it and maps to wallpaper index 5; position 11 maps to 11
                // - 2 = 9.
                int myPosition = position - position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1);
                WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;

                Wallpaper wallpaper = (Wallpaper) wallpapers.get(myPosition);

                Glide.with(activity)
                        .load(wallpaper.getThumb())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.ic_no_wallpaper)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the loaded drawable into the
                                // ImageView itself.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    // Shows the placeholder on failure; returning false still
                                    // leaves Glide to run its own failure handling on the target.
                                    viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                                }
                                catch (Exception exception) {
                                    new ErrorLogger().logError(activity, "WallpaperTab4Adapter", "onLoadFailed", exception.getMessage(), 0, true, activity.lifecycleState);
                                }
                                return false;
                            }
                        })
                        .into(viewHolder.imageView);

                // The lambda captures this bind's wallpaper and holder, and each bind replaces the
                // listener on a recycled card.
                viewHolder.cardView.setOnClickListener(view -> {
                    try {
                        // The card cache is updated with the fragment's current refresh value
                        // before the bundle is built.
                        new WallpaperCardCache(activity, wallpaper.getId(), activity.userSession).updateCache(wallpaper, listener.cacheState.getRefresh(), false);

                        Bundle b = activity.storageHelper.wallpaperToBundle(wallpaper);

                        b.putLong("refresh", listener.cacheState.getRefresh());
                        b.putBoolean("scrollcomment", false);
                        // The bundle, carrying the added refresh and scrollcomment values, is
                        // saved under the fragment's requestParams and is also passed as the
                        // intent extras.
                        activity.preferenceHelper.saveBundle(listener.requestParams, b);

                        // pendingIntent and transitionOptions are set before openIntent is called.
                        // The card view is the shared element, named by the wallpaper id.
                        activity.pendingIntent = new Intent(activity, WallpaperCard.class).putExtras(b);
                        activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.cardView, wallpaper.getId());
                        // The flag is set before openIntent, so it is already true when the card
                        // opens.
                        listener.cachePending = true;
                        activity.openIntent();
                    }
                    catch(Exception exception) {
                        new ErrorLogger().logError(activity, "WallpaperTab4Adapter", "onClick", exception.getMessage(), 2, true, activity.lifecycleState);
                    }
                });
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab4Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            // Type 1 gets the banner layout and a BannerViewHolder; every other type gets a grid
            // card.
            if (viewType == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, view);
            }
            else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_wallpaper_grid, parent, false);
                return new WallpaperViewHolder(view);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab4Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
            // The logged failure is rethrown, so RecyclerView does not fail later on a null holder.
            throw new RuntimeException(e);
        }
    }

    /**
     * The holder is an inner class so its constructor can use the adapter's activity for error
     * logging, and the adapter reads its private views directly.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private MaterialCardView cardView;
        private ImageView imageView;

        private WallpaperViewHolder(View itemView) {
            super(itemView);

            try {
                cardView = itemView.findViewById(R.id.materialcardview);
                imageView = itemView.findViewById(R.id.imageview);
            }
            catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperTab4Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
