/*
 * Shows an author's wallpapers as a RecyclerView grid, with a banner ad row after every N
 * wallpapers, where N is read from an integer resource. getItemViewType, getItemCount and
 * onBindViewHolder each rebuild the same position arithmetic from that N, so changing one formula
 * means changing all three. Binding the last row asks the owning fragment for another page.
 * Tapping a thumbnail refreshes its cache entry, sends an analytics request and hands a prepared
 * intent with a shared-element transition to the activity. Each method catches its own exceptions,
 * reports them to ErrorLogger and falls back to a default value.
 */
package app.author;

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
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.wallpaper.WallpaperCard;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;

import app.item.Wallpaper;
import app.item.WallpaperCardCache;

public class AuthorWallpaperAdapter extends RecyclerView.Adapter {

    /**
     * The list reference is stored, not copied, so rows added by the fragment show up here.
     * Elements are cast to Wallpaper when bound.
     */
    private final ArrayList wallpapers;

    private final AuthorActivity activity;

    /**
     * The owning fragment, which supplies paging through loadMore, the cache time, the bundle
     * helper, the analytics request and the cacheStale flag.
     */
    private final AuthorWallpapersFragment tab;

    AuthorWallpaperAdapter(ArrayList wallpapers, AuthorActivity activity,
                           AuthorWallpapersFragment tab) {
        this.wallpapers = wallpapers;
        this.activity = activity;
        this.tab = tab;
    };

    @Override
    public int getItemViewType(int position) {
        try {
            // every (viewholderbanner_large_show + 1)-th item is a banner
            int newPosition = position + 1;
            int viewHolderBannerShow = activity.getResources().
                    getInteger(R.integer.viewholderbanner_large_show);
            // With N = 4, positions 4, 9 and 14 give (position + 1) % 5 == 0 and become banners
            // (type 1), and all other positions are wallpapers (type 0).
            int orderNumber = newPosition % (viewHolderBannerShow + 1);
            return orderNumber == 0 ? 1 : 0;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2WallpaperAdapter",
                    "getItemCount", e.getMessage(), 0, true, activity.activityState);
            // On an error, the row falls back to the wallpaper type.
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        try {
            int viewHolderBannerShow = activity.getResources().
                    getInteger(R.integer.viewholderbanner_large_show);
            // Integer division adds one banner for each full group of N wallpapers. For example,
            // 10 wallpapers with N = 4 give 10 + 2 = 12 rows, with banners at positions 4 and 9.
            int viewHolderBannerCount = wallpapers.size() / viewHolderBannerShow;
            return wallpapers.size() + viewHolderBannerCount;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2WallpaperAdapter",
                    "getItemCount", e.getMessage(), 0, true, activity.activityState);
            // Returning 0 on failure, including a zero resource value, leaves the list empty.
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == 1) {
                View view = LayoutInflater.from(activity).
                        inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, view);

            } else {
                View view = LayoutInflater.from(activity).
                        inflate(R.layout.recycler_wallpaper_grid, parent, false);
                return new WallpaperViewHolder(view);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2WallpaperAdapter",
                    "onCreateViewHolder", e.getMessage(), 0, true, activity.activityState);
            // If inflation fails, the logged exception results in a null holder being returned.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            // the last item triggers loading of the next page when the list holds full pages only
            if (position == (getItemCount() - 1)) {
                int scrollLimit = activity.getResources().getInteger(R.integer.serverurl_scrolllimit);
                // With a limit of 20, a list of 40 wallpapers requests another page. A list of 35
                // means the last page came back short, so paging stops.
                if (wallpapers.size() % scrollLimit == 0) tab.loadMore();
            }

            if (getItemViewType(position) == 1) {
                ((BannerViewHolder) viewHolder).load();

            } else {

                int viewHolderBannerShow = activity.getResources().
                        getInteger(R.integer.viewholderbanner_large_show);
                // This counts the banners that come before this position. For position 7 with N =
                // 4, 7 / 5 = 1, so wallpaperPosition is 6. For position 10, 10 / 5 = 2, which
                // gives 8.
                int viewHolderBannerCount = position / (viewHolderBannerShow + 1);

                int wallpaperPosition = position - viewHolderBannerCount;

                WallpaperViewHolder wallpaperHolder = (WallpaperViewHolder) viewHolder;
                final Wallpaper wallpaper = (Wallpaper) wallpapers.get(wallpaperPosition);

                Glide.with(activity).load(wallpaper.getThumb())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.ic_no_wallpaper)
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                             DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide place the loaded drawable into the
                                // target itself.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                             Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    // This resets the view to the placeholder, so a recycled
                                    // holder does not keep an earlier wallpaper's thumbnail.
                                    // Returning false still lets Glide finish its own failure
                                    // handling.
                                    wallpaperHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                                    return false;
                                } catch (Exception error) {
                                    new ErrorLogger().logError(activity, "AuthorTab2Adapter",
                                            "onLoadFailed", error.getMessage(), 0, true, activity.activityState);
                                    return false;
                                }
                            }

                        })
                        .into(wallpaperHolder.imageView);

                wallpaperHolder.cardView.setOnClickListener(view -> {
                    try {
                        // The cache entry is refreshed with the tab's current time before the card
                        // opens.
                        new WallpaperCardCache(activity, wallpaper.getId(), activity.accountManager).
                                updateCache(wallpaper, tab.wallpaperCache.getCurrentTime(), false);

                        Bundle bundle = tab.wallpaperHelper.toBundle(wallpaper);
                        // The same cache time is passed to the card as "refresh", alongside a flag
                        // that does not scroll to comments.
                        bundle.putLong("refresh", tab.wallpaperCache.getCurrentTime());
                        bundle.putBoolean("scrollcomment", false);

                        activity.analyticsHelper.request(tab.wallpaperRequest, bundle);

                        // The intent and transition options are stored on the activity first,
                        // because openIntent launches from these pending fields.
                        activity.pendingIntent = new Intent(activity, WallpaperCard.class);
                        activity.pendingIntent.putExtras(bundle);
                        // The wallpaper id doubles as the shared element transition name for the
                        // card.
                        activity.pendingOptions = ActivityOptions.makeSceneTransitionAnimation(
                                activity, wallpaperHolder.cardView, wallpaper.getId());
                        // This marks the tab's cache as stale, since the card may change the
                        // wallpaper.
                        tab.cacheStale = true;
                        activity.openIntent();

                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "AuthorContentsTab2WallpaperAdapter",
                                "onClick", e.getMessage(), 2, true, activity.activityState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab2WallpaperAdapter",
                    "onBindViewHolder", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * This is an inner class so that its constructor can reach the adapter's activity for error
     * logging.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private MaterialCardView cardView;
        private ImageView imageView;

        private WallpaperViewHolder(View itemView) {
            super(itemView);
            try {
                this.cardView = itemView.findViewById(R.id.materialcardview);
                this.imageView = itemView.findViewById(R.id.imageview);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorContentsTab2WallpaperAdapter",
                        "ViewHolderWallpaper", e.getMessage(), 0, true, activity.activityState);
            }
        }
    }
}
