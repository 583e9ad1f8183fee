/*
 * Builds the same wallpaper grid as WallpaperTab1Adapter with an optional leading best row. When
 * bests is non-empty, position 0 holds a full-width carousel of those wallpapers, followed by
 * wallpaper cells with a banner after each N of them. getItemCount, getItemViewType and
 * getWallpaperPosition must agree on whether the best row exists, since each shifts positions by
 * one when it does. getItemCount also remembers the last count and posts notifyDataSetChanged to
 * the fragment's RecyclerView when the count changes. Paging and the tap-to-open flow follow
 * WallpaperTab1Adapter, using WallpaperTab2Fragment's request and cache-state fields.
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ads.BannerViewHolder;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.bumptech.glide.Glide;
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
import ui.WallpaperTab2Fragment;

public class WallpaperTab2Adapter extends RecyclerView.Adapter {

    private final ArrayList bests;
    private final ArrayList wallpapers;
    private final WallpaperActivity activity;
    private final WallpaperTab2Fragment listener;
    /**
     * -1 means no count has been recorded yet, so the first getItemCount call only stores its
     * count and does not notify.
     */
    private int lastItemCount = -1;

    public WallpaperTab2Adapter(ArrayList bests, ArrayList wallpapers, WallpaperActivity activity, WallpaperTab2Fragment listener) {
        this.bests = bests;
        this.wallpapers = wallpapers;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Example with N = 4 and a best row: position 6 gives 6 / 5 = 1 banner, leaving 5, and
     * removing the best row gives wallpaper index 4. If reading the resource throws, the position
     * is returned unadjusted.
     */
    private int getWallpaperPosition(int position) {
        try {
            //we need to calculate the correct adjusted position because also banner views are used
            int adPosition = position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1);
            position = position - adPosition;

            //if the best wallpapers row is shown, it takes the first position
            if (bests != null && !bests.isEmpty()) {
                position = position - 1;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab2Adapter", "get_wallpaperposition", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return position;
    }

    @Override
    public int getItemCount() {
        // Example with bests non-empty, 10 wallpapers and N = 4: 1 + 10 + 10 / 4 = 13 rows. An
        // empty or null list contributes nothing, so with both empty the count is 0.
        int count = 0;
        try {
            if (bests != null && !bests.isEmpty()) {
                count = 1;
            }
            if (wallpapers != null && !wallpapers.isEmpty()) {
                count = count + wallpapers.size();
                int ads_turns = wallpapers.size() / activity.getResources().getInteger(R.integer.viewholderbanner_large_show);
                count = count + ads_turns;
            }

            if (lastItemCount == -1) {
                lastItemCount = count;
            }

            // When the count differs from the last one seen, a full refresh is posted to the
            // RecyclerView's queue rather than run inside this call. Any exception from that
            // deferred refresh is discarded.
            if (lastItemCount != count) {
                lastItemCount = count;
                listener.recyclerView.post(() -> {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        //do nothing
                    }
                });
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab2Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Row 0 is the best row only while bests is non-empty.
            if (bests != null && !bests.isEmpty()) {
                if (position == 0) {
                    return 0;
                }
            }

            // A banner follows every N wallpapers, so N = 4 puts banners at 5, 10 and 15 after the
            // best row, and at 4, 9 and 14 without it. If an error occurs, the type falls back to 1.
            int ads_turns = ((position + (bests != null && !bests.isEmpty() ? 0 : 1)) % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show) + 1));
            if (ads_turns == 0) {
                return 2;
            } else {
                return 1;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab2Adapter", "getItemViewType", e.getMessage(), 0, true, activity.lifecycleState);
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (position == getItemCount() - 1) {
                // Same paging rule as the first tab: the last row requests more only when the
                // wallpaper count is a multiple of serverurl_scrolllimit. The best row plays no
                // part in this test.
                if (wallpapers.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    listener.loadMoreWallpapers();
                }
            }

            switch (getItemViewType(position)) {
                case 0:

                    BestViewHolder viewHolderBest = (BestViewHolder) holder;
                    ((StaggeredGridLayoutManager.LayoutParams) viewHolderBest.itemView.getLayoutParams()).setFullSpan(true);
                    // A new BestWallpaperAdapter is created and attached to the carousel on every
                    // bind of row 0.
                    BestWallpaperAdapter bestWallpaperAdapter = new BestWallpaperAdapter(bests, activity, listener);
                    viewHolderBest.bestList.setAdapter(bestWallpaperAdapter);
                    break;

                case 1:

                    // Maps the row back to its index in wallpapers by removing the best row and
                    // any earlier banners.
                    int wallpaperPosition = getWallpaperPosition(position);
                    WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
                    Wallpaper wallpaper = (Wallpaper) wallpapers.get(wallpaperPosition);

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
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    try {
                                        viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);

                                    } catch (Exception e) {
                                        new ErrorLogger().logError(activity, "WallpaperTab2Adapter", "onLoadFailed", e.getMessage(), 0, true, activity.lifecycleState);
                                    }

                                    return false;
                                }

                            }).into(viewHolder.imageView);

                    viewHolder.cardView.setOnClickListener(view -> {
                        try {
                            // Same open flow as a tap in the first tab. It uses
                            // wallpaperCacheState's refresh value and wallpaperRequest, and sets
                            // pendingCacheLoad before openIntent() is called.
                            new WallpaperCardCache(activity, wallpaper.getId(), activity.userSession).updateCache(wallpaper, listener.wallpaperCacheState.getRefresh(), false);

                            Bundle wallpaperCardExtras = activity.storageHelper.wallpaperToBundle(wallpaper);
                            wallpaperCardExtras.putLong("refresh", listener.wallpaperCacheState.getRefresh());
                            wallpaperCardExtras.putBoolean("scrollcomment", false);
                            activity.preferenceHelper.saveExtras(listener.wallpaperRequest, wallpaperCardExtras);

                            activity.pendingIntent = new Intent(activity, WallpaperCard.class);
                            activity.pendingIntent.putExtras(wallpaperCardExtras);
                            activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, viewHolder.cardView, wallpaper.getId());
                            listener.pendingCacheLoad = true;
                            activity.openIntent();

                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "WallpaperTab2Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                        }
                    });

                    break;

                case 2:

                    BannerViewHolder viewHolderBanner = (BannerViewHolder) holder;
                    viewHolderBanner.load();
                    break;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab2Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // These type numbers must match getItemViewType: 0 is the best row, 1 a wallpaper cell
            // and 2 a banner. Any other value returns null.
            switch (viewType) {
                case 0:

                    View bestView = LayoutInflater.from(activity).inflate(R.layout.recycler_best_top, parent, false);
                    return new BestViewHolder(bestView);

                case 1:

                    View wallpaperView = LayoutInflater.from(activity).inflate(R.layout.recycler_wallpaper_grid, parent, false);
                    return new WallpaperViewHolder(wallpaperView);

                case 2:

                    View bannerView = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                    return new BannerViewHolder(activity, bannerView);

                default:

                    return null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
    }

    public class BestViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView bestList;

        private BestViewHolder(View view) {
            super(view);
            try {
                bestList = view.findViewById(R.id.recyclerview_best);
                // The carousel is given a fixed size, no item animator and a CarouselLayoutManager
                // once per holder, so each bind only replaces its adapter.
                bestList.setHasFixedSize(true);
                bestList.setItemAnimator(null);
                bestList.setLayoutManager(new CarouselLayoutManager());

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperTab2Adapter", "ViewHolderBestWallpaper", e.getMessage(), 0, true, activity.lifecycleState);

            }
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
                new ErrorLogger().logError(activity, "WallpaperTab2Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
