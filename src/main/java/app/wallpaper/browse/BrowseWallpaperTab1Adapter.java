/*
 * Fills a RecyclerView grid with wallpaper thumbnails and puts an ad banner slot after every N
 * wallpapers, N being the viewholderbanner_large_show integer resource. getItemCount and
 * getItemViewType lay the list out into adapter positions, and onCreateViewHolder inflates a
 * banner or grid cell for each type. onBindViewHolder maps a position back to a list index before
 * loading the thumbnail with Glide. Binding the final position after a full page asks the fragment
 * for more, and a tap hands the wallpaper to the activity.
 */
package app.wallpaper.browse;

import ads.BannerViewHolder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.wallpaper_browser.BrowseWallpaperActivity;

import java.util.ArrayList;

import app.core.ErrorLogger;

import app.item.Wallpaper;

public class BrowseWallpaperTab1Adapter extends RecyclerView.Adapter {

    private final BrowseWallpaperActivity activity;
    /**
     * Held by reference, not copied, so counts and bindings follow the caller's list as it grows;
     * entries are cast to Wallpaper when bound.
     */
    private final ArrayList items;
    /**
     * Supplies load_more_wallpaper for paging and the wallpaperCache handed over when a wallpaper
     * is opened.
     */
    private final BrowseWallpaperTabFragment listener;

    BrowseWallpaperTab1Adapter(ArrayList items, BrowseWallpaperActivity activity, BrowseWallpaperTabFragment listener)
    {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {

        try {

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

            new ErrorLogger().logError(activity, "BrowseWallpaperTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityStatus);
            return null;

        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // With a scroll limit of 20, binding the last position while holding 40 wallpapers
        // requests more; 37 means the last page came back short, so nothing is requested.
        try {

            //last item reached and the last page was full: request the next page
            if ((position == getItemCount() - 1) && ((items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0))
                listener.load_more_wallpaper();

            // Banner slots have no list entry, so they only load their ad and skip the index
            // mapping.
            if (getItemViewType(position) == 1)
                ((BannerViewHolder)viewHolder).load();

            else {

                //correct position of banners
                position = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));

                // position is now a list index: with N = 4, adapter position 7 becomes 7 - 7 / 5 =
                // 6, skipping the banner at 4.
                final WallpaperViewHolder holder = (WallpaperViewHolder) viewHolder;
                final Wallpaper wallpaper = (Wallpaper) items.get(position);

                Glide
                        .with(activity)
                        .load(wallpaper.getThumb())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.ic_no_wallpaper)
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                // On failure the cell's ImageView is set to the placeholder;
                                // returning false below still lets Glide run its own failure
                                // handling.
                                try {

                                    holder.imageView.setImageResource(R.drawable.ic_no_wallpaper);

                                } catch (Exception e2) {

                                    new ErrorLogger().logError(activity, "BrowseWallpaperTab1Adapter", "onLoadFailed", e2.getMessage(), 0, true, activity.activityStatus);

                                }

                                return false;

                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }

                        })
                        .into(holder.imageView);

                // Replaced on every bind, so a recycled cell opens the wallpaper it now shows;
                // wallpaperCache is read when tapped, not when bound.
                holder.cardView.setOnClickListener(v -> {

                    try {

                        activity.openWallpaper(wallpaper, listener.wallpaperCache.get());

                    } catch (Exception e) {

                        new ErrorLogger().logError(activity, "BrowseWallpaperTab1Adapter", "onClick", e.getMessage(), 2, true, activity.activityStatus);

                    }

                });

            }

        }

        catch (Exception e) {

            new ErrorLogger().logError(activity, "BrowseWallpaperTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityStatus);

        }

    }

    /**
     * With N = 4 and 10 wallpapers, 10 / 4 = 2 banners give 12 positions; a remainder below N adds
     * none. If N were 0 the division throws and the count falls back to 0.
     */
    @Override
    public int getItemCount() {

        try {

            //increment viewholder for banners
            int banner_number = (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show));

            return items.size() + banner_number;

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "BrowseWallpaperTab1Adapter", "getItemCount", e.getMessage(), 0, true, activity.activityStatus);
            return 0;

        }

    }

    /**
     * A position is a banner when it closes a group of N + 1: with N = 4, positions 4 and 9 return
     * 1. Each N wallpapers yield one such slot, matching getItemCount.
     */
    @Override
    public int getItemViewType(int position) {

        try {

            if (((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1)) == 0)
                return 1;
            else
                return 0;

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "BrowseWallpaperTab1Adapter", "getItemCount", e.getMessage(), 0, true, activity.activityStatus);
            return 0;

        }
    }

    /**
     * Inner rather than static so the constructor can reach the adapter's activity when logging a
     * failed view lookup.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private MaterialCardView cardView;

        private WallpaperViewHolder(View v) {
            super(v);

            try {

                cardView = v.findViewById(R.id.materialcardview);
                imageView = v.findViewById(R.id.imageview);

            } catch (Exception e) {

                new ErrorLogger().logError(activity, "BrowseWallpaperTab1Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, activity.activityStatus);
            }
        }
    }

}
