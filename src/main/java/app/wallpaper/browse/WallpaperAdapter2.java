/*
 * Feeds a RecyclerView grid with wallpaper thumbnails, inserting an ad banner after every group of
 * viewholderbanner_large_show wallpapers. With N as that integer, getItemCount, getItemViewType
 * and onBindViewHolder share one layout rule: position p is a banner when p+1 is a multiple of
 * N+1, and otherwise shows wallpaper p - p/(N+1). Binding the last position of a full page asks
 * the FollowingWallpaperTab listener for more. Tapping a card hands the wallpaper and the
 * listener's cache to the activity, and failures go to ErrorLogger instead of being thrown.
 */
package app.wallpaper.browse;

import app.core.ErrorLogger;
import app.item.Wallpaper;

import ads.BannerViewHolder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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

public class WallpaperAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, and read again on every count and bind.
     */
    private final ArrayList<Wallpaper> wallpapers;
    private final BrowseWallpaperActivity activity;
    /**
     * Asked for the next page, and read for wallpaperCache when a card is clicked.
     */
    private final FollowingWallpaperTab listener;

    WallpaperAdapter2(ArrayList<Wallpaper> wallpapers, BrowseWallpaperActivity activity, FollowingWallpaperTab listener) {

        this.wallpapers = wallpapers;
        this.activity = activity;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {

        // Integer division counts only complete groups, so with N = 4 and 10 wallpapers this gives
        // 10 + 2 = 12 positions. On any failure it logs the error and reports 0, which shows an
        // empty list.
        try {

            // one banner for every viewholderbanner_large_show wallpapers
            return wallpapers.size() + (wallpapers.size() / this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show));

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "BrowseWallpaperTab3Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.activityStatus);
        }

        return 0;

    }

    @Override
    public int getItemViewType(int position) {

        /*se restituisce 1 si fa caricare un banner al posto di uno sfondo */

        int index = position + 1;

        try {

            // Each group takes N+1 slots: N wallpapers, then one banner at the end. With N = 4,
            // positions 4 and 9 are banners because 5 and 10 divide by 5.
            if (index % (this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show)+1) == 0) {
                return 1;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "BrowseWallpaperTab3Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.activityStatus);
        }

        // Positions that are not banners fall through to here, and so does any failure to read the
        // integer.
        return 0;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            // last item of a full page reached: ask for the next page
            if (position == getItemCount() - 1 && wallpapers.size() % this.activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                // Runs only when the list length is an exact multiple of serverurl_scrolllimit.
                // With a limit of 20, a list of 40 triggers it at its last position, while a list
                // of 35 does not.
                this.listener.loadMoreWallpaper();
            }

            if (getItemViewType(position) == 1) {
                ((BannerViewHolder) holder).load();
                return;
            }

            // skip the banners shown before this position
            int index = position - (position / (this.activity.getResources().getInteger(R.integer.viewholderbanner_large_show)+1));

            ViewHolderWallpaper viewHolder = (ViewHolderWallpaper) holder;

            // The banners before this position are already subtracted: with N = 4, position 5 maps
            // to 4 and position 10 maps to 8, so indexes run 0..9 for 10 wallpapers.
            Wallpaper wallpaper = this.wallpapers.get(index);


            Glide.with(this.activity)
                    .load(wallpaper.getThumb())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            try {
                                viewHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e2) {
                                new ErrorLogger().logError(WallpaperAdapter2.this.activity, "BrowseWallpaperTab3Adapter", "onLoadFailed", e2.getMessage(), 0, true, WallpaperAdapter2.this.activity.activityStatus);
                            }

                            // Returning false lets Glide carry on with its own failure handling
                            // after the fallback image is set.
                            return false;

                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(viewHolder.imageView);

            // The lambda captures the wallpaper bound here, and each bind replaces the listener,
            // so a recycled card opens its current item.
            viewHolder.cardView.setOnClickListener(view -> {
                try {
                    this.activity.openWallpaper(wallpaper, this.listener.wallpaperCache.get());
                } catch (Exception e2) {
                    new ErrorLogger().logError(this.activity, "BrowseWallpaperTab3Adapter", "onClick", e2.getMessage(), 2, true, this.activity.activityStatus);
                }
            });


        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "BrowseWallpaperTab3Adapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.activityStatus);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {

            // 1 is the banner type returned by getItemViewType; any other value gets a wallpaper
            // grid card.
            if (viewType == 1) {
                LayoutInflater myInflater = LayoutInflater.from(this.activity);
                View myView = myInflater.inflate(R.layout.recycler_ads_banner, parent, false);

                return new BannerViewHolder(this.activity, myView);
            } else {
                LayoutInflater myInflater = LayoutInflater.from(this.activity);
                View myView = myInflater.inflate(R.layout.recycler_wallpaper_grid, parent, false);

                return new ViewHolderWallpaper(myView);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "BrowseWallpaperTab3Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.activityStatus);
        }

        return null;

    }

    /**
     * An inner class so its constructor can reach the adapter's activity for logging;
     * onBindViewHolder reads its views directly.
     */
    public class ViewHolderWallpaper extends RecyclerView.ViewHolder {

        private MaterialCardView cardView;
        private ImageView imageView;

        private ViewHolderWallpaper(@NonNull View itemView) {
            super(itemView);

            try {

                this.cardView = itemView.findViewById(R.id.materialcardview);
                this.imageView = itemView.findViewById(R.id.imageview);

            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperAdapter2.this.activity, "BrowseWallpaperTab3Adapter", "ViewHolderWallpaper", e.getMessage(), 0, true, WallpaperAdapter2.this.activity.activityStatus);
            }

        }
    }

}
