/*
 * Fills a search-results list in which wallpaper thumbnails are interleaved with banner ad rows,
 * placing one banner after every N wallpapers, where N is the integer resource
 * viewholderbanner_large_show. The row count, the row type and the position-to-index mapping all
 * derive from that same N, so the three must stay consistent. Binding loads thumbnails with Glide
 * and asks the fragment for more results when the last row appears. A tap caches the wallpaper,
 * tracks it and hands an intent with a shared-element transition to the activity. Each failure is
 * logged and swallowed, never rethrown.
 */
package app.search;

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
import com.garmera.creative.search.SearchActivity;
import com.garmera.creative.wallpaper.WallpaperCard;

import com.bumptech.glide.request.RequestListener;

import app.item.Wallpaper;
import app.item.WallpaperCardCache;

import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

public class WallpaperResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final SearchActivity activity;
    /**
     * Stored by reference, not copied, so rows appended to this list by the owner become visible
     * once the adapter is notified.
     */
    private final ArrayList<Wallpaper> wallpapers;
    /**
     * The fragment supplies paging, refresh time, the wallpaper parser, the analytics request and
     * the reloadNeeded flag.
     */
    private final SearchTabFragment listener;

    WallpaperResultsAdapter(ArrayList<Wallpaper> wallpapers, SearchActivity activity, SearchTabFragment listener) {
        this.wallpapers = wallpapers;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        try {
            // one banner row is inserted after every "viewholderbanner_large_show" wallpapers
            return wallpapers.size() + (wallpapers.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        }
        catch (Exception e) {
            // On failure the list reports zero rows, so the grid shows as empty instead of
            // crashing.
            new ErrorLogger().logError(activity, "SearchTab3Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // With N = 10, (position + 1) % 11 == 0 makes positions 10, 21, 32… banners; for 25
            // wallpapers the count is 25 + 2 = 27, and positions 10 and 21 hold the two banners.
            if ((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0) {
                return 1;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab3Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Type 1 comes from getItemViewType and means a banner row; any other value gets the
            // wallpaper grid cell.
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
            new ErrorLogger().logError(activity, "SearchTab3Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Fires only when the final row is bound and the list size is an exact multiple of
            // serverurl_scrolllimit, so a short last page stops further requests. An empty list
            // never triggers it, because position -1 is never bound.
            if (position == getItemCount() - 1 && wallpapers.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                listener.loadMoreWallpapers();
            }

            if (getItemViewType(position) == 1) {
                ((BannerViewHolder)holder).load();
            }
            else {
                // map the adapter position to the wallpaper index, skipping the banner rows before it
                position = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));
                WallpaperViewHolder viewHolder = (WallpaperViewHolder)holder;
                // The click listener below captures this local, so it opens the wallpaper bound in
                // this pass.
                Wallpaper wallpaper = wallpapers.get(position);

                // The placeholder shows while loading. On failure the same drawable is set
                // explicitly, and returning false leaves Glide's normal handling in place.
                Glide.with(activity).load(wallpaper.getThumb()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            viewHolder.thumbnail.setImageResource(R.drawable.ic_no_wallpaper);
                        }
                        catch (Exception ex) {
                            new ErrorLogger().logError(activity, "SearchTab3Adapter", "onLoadFailed", ex.getMessage(), 0, true, activity.lifecycleState);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(viewHolder.thumbnail);

                // The listener is replaced on every bind, so a recycled holder never opens the
                // wallpaper it showed earlier.
                viewHolder.cardView.setOnClickListener(view -> {

                    try {
                        // The cache entry is refreshed with the fragment's current refresh time
                        // before the card screen opens, and the same time is passed in the extras.
                        new WallpaperCardCache(activity, wallpaper.getId(), activity.userSession).updateCache(wallpaper, listener.refreshStatus.getRefreshTime(), false);
                        Bundle extras = listener.wallpaperParser.toBundle(wallpaper);
                        extras.putLong("refresh", listener.refreshStatus.getRefreshTime());
                        extras.putBoolean("scrollcomment", false);
                        activity.analyticsHelper.track(listener.wallpaperRequest, extras);
                        // pendingIntent and transitionOptions are set on the activity before
                        // openIntentWithAds is called; the shared element name is the wallpaper's
                        // id.
                        activity.pendingIntent = new Intent(activity, WallpaperCard.class);
                        activity.pendingIntent.putExtras(extras);
                        activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.cardView, wallpaper.getId());
                        // Set before navigating so the fragment knows its results should be
                        // reloaded when it resumes.
                        listener.reloadNeeded = true;
                        activity.openIntentWithAds();
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(activity, "SearchTab3Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                    }
                });
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SearchTab3Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Non-static so its error handler can reach the adapter's activity.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private MaterialCardView cardView;
        private ImageView thumbnail;

        private WallpaperViewHolder(View itemView) {

            super(itemView);

            try {
                // These ids come from the recycler_wallpaper_grid layout inflated in
                // onCreateViewHolder; if lookup fails, the fields stay null.
                cardView = itemView.findViewById(R.id.materialcardview);
                thumbnail = itemView.findViewById(R.id.imageview);
            }
            catch (Exception e) {
                new ErrorLogger().logError(activity, "SearchTab3Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
