/*
 * Fills a wallpaper grid that places one banner ad row after every run of N wallpapers, where N is
 * the viewholderbanner_large_show integer resource. Row count, row type and the row-to-item index
 * mapping all derive from that same N, so changing one formula without the others misaligns rows
 * and items. Binding the last row asks the owning BrowseWallpaperTabFragment2 for more wallpapers,
 * and tapping a wallpaper hands it to the activity together with that fragment's current load
 * state.
 */
package app.wallpaper.browse;

import app.core.ErrorLogger;

import android.graphics.drawable.Drawable;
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
import com.garmera.creative.wallpaper_browser.BrowseWallpaperActivity;

import java.util.ArrayList;

import app.item.Wallpaper;

public class BrowseWallpaperTab4Adapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so entries the caller adds to this list are counted on the next layout
     * pass.
     */
    private final ArrayList items;
    private final BrowseWallpaperActivity activity;
    private final BrowseWallpaperTabFragment2 loadMoreCallback;

    BrowseWallpaperTab4Adapter(ArrayList items, BrowseWallpaperActivity activity, BrowseWallpaperTabFragment2 loadMoreCallback) {
        this.items = items;
        this.activity = activity;
        this.loadMoreCallback = loadMoreCallback;
    }

    @Override
    public int getItemCount() {
        try {
            // One banner is added per full group of N items: with N = 6 and 13 wallpapers, 13 +
            // 13/6 = 15 rows.
            return items.size() + (items.size()/activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"BrowseWallpaperTab4Adapter","getItemCount",e.getMessage(),0,true,activity.activityStatus);
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // A row is a banner when its 1-based position is a multiple of N + 1: with N = 6,
            // positions 6, 13, 20 and so on are banners.
            if (((position+1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show)+1)) == 0)
                return 1;
            else
                return 0;
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"BrowseWallpaperTab4Adapter","getItemCount",e.getMessage(),0,true,activity.activityStatus);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // More are requested only when the last row is bound and the item count is an exact
            // multiple of the scroll limit: with a limit of 20, 40 items trigger a load but 35 do
            // not.
            if (position == (getItemCount() - 1) && (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit))==0)
                loadMoreCallback.loadMoreWallpapers();

            if (getItemViewType(position) == 1) {
                ((BannerViewHolder)holder).load();
            } else {
                // Map the adapter position to the item index by skipping the banner rows before it
                int space = activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1;
                // Subtracting the banners that come before this row gives the item index: with N =
                // 6, position 8 gives 8/7 = 1 banner, so item 7.
                int mod = position / space;
                final int item = position - mod;

                ViewHolderWallpaper viewHolder = (ViewHolderWallpaper) holder;
                final Wallpaper w = (Wallpaper) items.get(item);

                // The placeholder shows while the thumbnail loads, and DiskCacheStrategy.ALL keeps
                // both the source and the cropped result on disk.
                Glide.with(activity).load(w.getThumb()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded image into the view itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            // On failure the placeholder image is set again, and returning false
                            // leaves Glide to run its own failure handling.
                            viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                        } catch (Exception exception) {
                            new ErrorLogger().logError(activity,"BrowseWallpaperTab4Adapter","onLoadFailed",exception.getMessage(),0,true,activity.activityStatus);
                        }
                        return false;
                    }
                }).into(viewHolder.imageView);

                viewHolder.cardView.setOnClickListener(v -> {
                    try {
                        // The load state is read at tap time, not at bind time, so it reflects the
                        // fragment's state when the wallpaper is opened.
                        activity.openWallpaper(w, loadMoreCallback.loadState.getValue());
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity,"BrowseWallpaperTab4Adapter","onClick",e.getMessage(),2,true,activity.activityStatus);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"BrowseWallpaperTab4Adapter","onBindViewHolder",e.getMessage(),0,true,activity.activityStatus);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // viewType 1 comes from getItemViewType and marks a banner row.
            if (viewType == 1) {
                View bannerView = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, bannerView);
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_wallpaper_grid, parent, false);
                return new ViewHolderWallpaper(view);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"BrowseWallpaperTab4Adapter","onCreateViewHolder",e.getMessage(),0,true,activity.activityStatus);
            // Returns null when inflation or construction fails.
            return null;
        }
    }

    /**
     * Kept as an inner class so its constructor can reach the adapter's activity when logging
     * errors.
     */
    public class ViewHolderWallpaper extends RecyclerView.ViewHolder {

        private MaterialCardView cardView;
        private ImageView imageView;

        private ViewHolderWallpaper(View itemView) {
            super(itemView);
            try {
                cardView = itemView.findViewById(R.id.materialcardview);
                imageView = itemView.findViewById(R.id.imageview);
            } catch (Exception e) {
                new ErrorLogger().logError(activity,"BrowseWallpaperTab4Adapter","ViewHolderWallpaper",e.getMessage(),0,true,activity.activityStatus);
            }
        }
    }
}
