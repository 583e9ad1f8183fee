/*
 * Feeds a RecyclerView grid from a list of Wallpaper objects and inserts a banner-ad row after
 * each group of wallpapers, with the group size set by a resource integer. getItemCount,
 * getItemViewType and onBindViewHolder all use that same group size, so adapter positions can be
 * mapped back to list indices by subtracting the banners before them. Binding the last row can ask
 * the owning tab fragment to load more data. Tapping a card caches the wallpaper, saves it as a
 * bundle, and stores an intent and a shared-element transition on the activity before asking the
 * activity to open it. Most methods catch exceptions and report them through ErrorLogger instead
 * of throwing.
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

public class WallpaperGridAdapter extends RecyclerView.Adapter {

    //initialize class
    private final WallpaperActivity activity;
    private final WallpaperTabFragment callback;
    /**
     * Raw list shared with the fragment that owns it; items are cast to Wallpaper when bound, and
     * new items appended to it become visible through getItemCount.
     */
    private final ArrayList wallpapers;

    WallpaperGridAdapter(ArrayList w, WallpaperActivity a, WallpaperTabFragment c) {
        wallpapers = w;
        activity = a;
        callback = c;
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private MaterialCardView card;
        private ImageView image;

        /**
         * If a view lookup throws, the error is logged and the fields are left null, so binding
         * this holder later fails inside onBindViewHolder's try block.
         */
        private WallpaperViewHolder(View v) {
            super(v);
            try {
                //initialize item elements
                card = v.findViewById(R.id.materialcardview);
                image = v.findViewById(R.id.imageview);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperTab3Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }

    @Override
    public int getItemCount() {
        int itemcount = 0;
        // Example with a group size of 4 and 10 wallpapers: 10 + 10 / 4 = 12 rows, two of them
        // banners. An empty list gives 0 rows. If anything throws, 0 is returned and the grid
        // shows nothing.
        try {
            //get wallpapers count plus one banner position for each full group of wallpapers
            itemcount = wallpapers.size() + (wallpapers.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab3Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return itemcount;
    }

    @Override
    public int getItemViewType(int position) {
        boolean show = false;
        // With a group size of 4, every fifth position is a banner: (4 + 1) % 5 == 0 and (9 + 1) %
        // 5 == 0, so positions 4 and 9 are banners. On an exception the row falls back to type 0,
        // a wallpaper.
        try {
            //show a banner ad after every viewholderbanner_large_show wallpapers
            show = ((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1)) == 0;
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab3Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return show ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        try {
            // Type 1 is the banner type from getItemViewType; every other value inflates a
            // wallpaper grid cell.
            if (viewType == 1) {
                holder = new BannerViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false));
            } else {
                holder = new WallpaperViewHolder(LayoutInflater.from(activity).inflate(R.layout.recycler_wallpaper_grid, parent, false));
            }
        } catch (Exception e) {
            // A failed inflation returns null instead of a holder.
            holder = null;
            new ErrorLogger().logError(activity,"WallpaperTab3Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // More data is requested only while binding the last row and only when the list size is an
        // exact multiple of the scroll limit. For example, with a limit of 20, a size of 40
        // triggers loadMore and a size of 37 does not.
        try {
            //load more data
            if ((position == getItemCount() - 1) && (wallpapers.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)) {
                callback.loadMore();
            }

            // The view type is recomputed here rather than read from the holder, so the cast below
            // depends on the same group size used when the holder was created.
            if(getItemViewType(position) == 1) {
                ((BannerViewHolder)holder).load();
            } else {
                //calculate the current item in the wallpapers list
                position = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));
                // Example with a group size of 4: adapter position 5 becomes 5 - 5 / 5 = 4, and
                // position 11 becomes 11 - 11 / 5 = 9. The result is the list index with the
                // banners before it removed.
                WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;

                //get wallpaper infos
                Wallpaper wallpaper = (Wallpaper) wallpapers.get(position);

                //load image with Glide
                Glide.with(activity).load(wallpaper.getThumb()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.ic_no_wallpaper).
                        listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the drawable into the ImageView
                                // itself.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    // Resets the cell to the placeholder image so a failed load
                                    // does not leave a recycled cell showing an earlier wallpaper.
                                    viewHolder.image.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception ex) {
                                    new ErrorLogger().logError(activity,"WallpaperTab3Adapter", "onLoadFailed", ex.getMessage(), 0, true, activity.lifecycleState);
                                }
                                return false;
                            }
                        }).into(viewHolder.image);

                //onclick listener to open a wallpaper
                viewHolder.card.setOnClickListener(v -> {
                    // The order of steps matters: the cache is updated and the bundle is saved
                    // before the intent, transition and pending flag are stored on the activity
                    // and fragment, and openIntent is called only after all of them are set.
                    try {
                        //update the wallpaper cache before opening it
                        new WallpaperCardCache(activity, wallpaper.getId(), activity.userSession).updateCache(wallpaper, callback.loadStatus.getRefresh(), false);

                        //create the bundle from the wallpaper
                        Bundle bundle = activity.storageHelper.wallpaperToBundle(wallpaper);

                        //add the refresh time to the bundle
                        bundle.putLong("refresh", callback.loadStatus.getRefresh());
                        // The wallpaper screen is told not to scroll to comments when it is opened
                        // from the grid.
                        bundle.putBoolean("scrollcomment", false);

                        //save the bundle
                        activity.preferenceHelper.saveBundle(callback.wallpaperRequest, bundle);

                        //initialize the intent
                        activity.pendingIntent = new Intent(activity, WallpaperCard.class);
                        // The wallpaper's id doubles as the shared-element name for the card
                        // transition below.
                        activity.pendingIntent.putExtras(bundle);

                        //get the current transition options
                        activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.card, wallpaper.getId());

                        //mark the cache reload as pending
                        callback.cacheReloadPending = true;

                        //open the intent
                        activity.openIntent();
                    } catch (Exception ex) {
                        // Click failures are logged with level 2, while the other handlers use
                        // level 0.
                        new ErrorLogger().logError(activity, "WallpaperTab3Adapter", "onClick", ex.getMessage(), 2, true, activity.lifecycleState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"WallpaperTab3Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }
}
