/*
 * Feeds a RecyclerView grid of wallpaper thumbnails and inserts an ad banner slot after each group
 * of wallpapers, with the group size taken from the viewholderbanner_large_show integer resource.
 * getItemCount, getItemViewType and onBindViewHolder share the same arithmetic, so each adapter
 * position maps to a list index by subtracting the banner slots before it. Binding the last
 * position asks the owning WallpaperBrowseTab for another page, and tapping a card hands the
 * wallpaper to the activity. Every override catches its own exceptions and reports them through
 * ErrorLogger instead of letting them reach the RecyclerView.
 */
package app.wallpaper.browse;

import app.core.ErrorLogger;
import app.item.Wallpaper;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ads.BannerViewHolder;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.wallpaper_browser.BrowseWallpaperActivity;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

public class WallpaperAdapter extends RecyclerView.Adapter
{
    /**
     * Held by reference as passed in, not copied; the tab builds a new adapter around whatever
     * list it currently holds.
     */
    private final ArrayList wallpapers;
    private final BrowseWallpaperActivity activity;
    /**
     * Receives loadMoreWallpapers calls during binding and supplies the refresh timestamp passed
     * on when a card is opened.
     */
    private final WallpaperBrowseTab fragment;

    WallpaperAdapter(ArrayList wallpapers, BrowseWallpaperActivity activity, WallpaperBrowseTab fragment)
    {
        this.wallpapers = wallpapers;
        this.activity = activity;
        this.fragment = fragment;
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder
    {
        private MaterialCardView card;
        private ImageView imageView;

        /**
         * Looks up the card and image views once per inflated grid cell; if the lookup throws, the
         * error is logged and the fields stay null, so a later bind of this holder fails inside
         * onBindViewHolder's own catch.
         */
        private WallpaperViewHolder(View view)
        {
            super(view);

            try
            {
                card = view.findViewById(R.id.materialcardview);
                imageView = view.findViewById(R.id.imageview);
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "BrowseWallpaperTab2Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, activity.activityStatus);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // With 20 wallpapers and a setting of 6, the count is 20 + 20/6 = 23; integer division
        // means a last group shorter than the setting gets no banner, and a setting of zero makes
        // the division throw, which is logged and gives 0 items.
        try
        {
            // One banner slot for every viewholderbanner_large_show wallpapers
            return wallpapers.size() + (wallpapers.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2Adapter", "getItemCount", e.getMessage(), 0, true, activity.activityStatus);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        try
        {
            // Banners sit at every (setting + 1)-th position; with a setting of 6 that is
            // positions 6, 13 and 20, each after six wallpapers, which matches the extra slots
            // counted by getItemCount.
            if ((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1) == 0)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2Adapter", "getItemCount", e.getMessage(), 0, true, activity.activityStatus);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            // Last item shown and the list holds whole pages: request the next page
            if (position == getItemCount() - 1)
            {
                // With a page size of 20, a list of 40 leaves remainder 0 and asks for more, while
                // 37 means the last page came back short, so no request is made.
                int mod = wallpapers.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit);
                if (mod == 0)
                {
                    fragment.loadMoreWallpapers();
                }
            }

            if (getItemViewType(position) == 1)
            {
                // onCreateViewHolder builds a BannerViewHolder for view type 1, so this cast
                // matches the type chosen for this position.
                BannerViewHolder b = (BannerViewHolder) holder;
                b.load();
            }
            else
            {
                // Skip the banner slots before this position
                int realPosition = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));
                WallpaperViewHolder v = (WallpaperViewHolder) holder;
                // With a setting of 6, position 7 maps to index 7 - 7/7 = 6 and position 22 to 22
                // - 22/7 = 19, the last of 20 wallpapers.
                Wallpaper wallpaper = (Wallpaper) wallpapers.get(realPosition);
                Glide.with(activity).load(wallpaper.getThumb()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.ic_no_wallpaper).listener(new RequestListener<Drawable>() {
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        // Returning false lets Glide go on to place the loaded drawable into the
                        // image view as usual.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        try
                        {
                            // Puts the placeholder image back directly after a failed load;
                            // returning false below still lets Glide apply its own failure
                            // handling.
                            v.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                        }
                        catch (Exception ex)
                        {
                            new ErrorLogger().logError(activity, "BrowseWallpaperTab2Adapter", "onLoadFailed", ex.getMessage(), 0, true, activity.activityStatus);
                        }
                        return false;
                    }

                    public boolean m(Object resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        return onResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
                    }
                }).into(v.imageView);

                // The timestamp is read when the card is tapped, not when it was bound, so it
                // reflects the tab's latest refresh.
                v.card.setOnClickListener(view -> {
                    try
                    {
                        activity.openWallpaper(wallpaper, fragment.cacheStatus.getTimestamp());
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(activity, "BrowseWallpaperTab2Adapter", "onClick", e.getMessage(), 2, true, activity.activityStatus);
                    }
                });
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityStatus);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        try
        {
            // Type 1 comes from getItemViewType and gets the banner layout; any other type gets a
            // wallpaper grid cell.
            if (viewType == 1)
            {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, view);
            }
            else
            {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_wallpaper_grid, parent, false);
                return new WallpaperViewHolder(view);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "BrowseWallpaperTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityStatus);
        }
        // Reached only when inflation or holder creation threw and the error was logged.
        return null;
    }
}
