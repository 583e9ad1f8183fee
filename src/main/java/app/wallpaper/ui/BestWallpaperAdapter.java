/*
 * Binds a list of Wallpaper items to RecyclerView cards that show a thumbnail and a best-of-period
 * label. onCreateViewHolder inflates each card, and BestViewHolder caches its views.
 * onBindViewHolder loads the thumbnail with Glide, picks the label from the item's position and
 * installs a click handler. A click refreshes the wallpaper's card cache and stores a bundle under
 * the owning fragment's request key. It then leaves an intent and a shared-element transition on
 * the activity, which opens WallpaperCard. The callbacks wrap their work in try blocks and report
 * failures through ErrorLogger.
 */
package app.wallpaper.ui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.garmera.creative.R;
import com.garmera.creative.wallpaper.WallpaperActivity;
import com.garmera.creative.wallpaper.WallpaperCard;

import app.core.ErrorLogger;

import java.util.ArrayList;

import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import ui.WallpaperTab2Fragment;

public class BestWallpaperAdapter extends RecyclerView.Adapter {

    /**
     * Elements are cast to Wallpaper on bind, so only Wallpaper objects may be stored here.
     */
    private final ArrayList items;
    private final WallpaperActivity activity;
    /**
     * Supplies the cache refresh time and the bestRequest key that a card click uses.
     */
    private final WallpaperTab2Fragment owner;

    BestWallpaperAdapter(ArrayList items, WallpaperActivity activity, WallpaperTab2Fragment owner) {
        this.items = items;
        this.activity = activity;
        this.owner = owner;
    }

    @Override
    public int getItemCount() {
        // If items is null or size() fails, the error is logged and 0 is returned, so the list
        // renders empty.
        try {
            return items.size();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab2BestAdapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            BestViewHolder customHolder = (BestViewHolder) holder;
            Wallpaper wallpaper = (Wallpaper) items.get(position);

            // DiskCacheStrategy.ALL keeps both the fetched data and the center-cropped result on
            // disk. dontAnimate drops the fade, so a recycled cell swaps images at once.
            Glide.with(activity)
                    .load(wallpaper.getThumb())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            // Sets the placeholder again on failure. Returning false still lets
                            // Glide run its normal failure handling on the target.
                            try {
                                customHolder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception ee) {
                                new ErrorLogger().logError(activity, "WallpaperTab2BestAdapter", "onLoadFailed", ee.getMessage(), 0, true, activity.lifecycleState);
                            }

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(customHolder.imageView);

            // The label comes from matching the position against three integer resources, checked
            // in order: day, week, month. If two resources held the same value, the earlier branch
            // would win. Positions that match none get empty text.
            String periodText = "";

            if (position == activity.getResources().getInteger(R.integer.bestcontentperiod_day)) {
                periodText = activity.getResources().getString(R.string.best_day_wallpaper);
            } else if (position == activity.getResources().getInteger(R.integer.bestcontentperiod_week)) {
                periodText = activity.getResources().getString(R.string.best_week_wallpaper);
            } else if (position == activity.getResources().getInteger(R.integer.bestcontentperiod_month)) {
                periodText = activity.getResources().getString(R.string.best_month_wallpaper);
            }

            // Set on every bind, even to empty text, so a recycled holder does not keep the label
            // from its previous position.
            customHolder.bestText.setText(periodText);

            // The lambda captures this bind's wallpaper, so a click acts on the item shown when
            // the cell was last bound.
            customHolder.frameLayout.setOnClickListener(v -> {
                try {

                    new WallpaperCardCache(activity, wallpaper.getId(), activity.userSession).updateCache(wallpaper, owner.wallpaperCacheState.getRefreshTime(), false);
                    Bundle pendingBundle = activity.storageHelper.wallpaperToBundle(wallpaper);
                    pendingBundle.putLong("refresh", owner.wallpaperCacheState.getRefreshTime());
                    pendingBundle.putBoolean("scrollcomment", false);
                    // The bundle is stored under owner.bestRequest before the intent is built, so
                    // it is kept even if opening fails later.
                    activity.preferenceHelper.storeBundle(owner.bestRequest, pendingBundle);
                    // The intent and transition are placed in activity fields rather than started
                    // here, and both are assigned before openIntent is called.
                    activity.pendingIntent = new Intent(activity, WallpaperCard.class);
                    activity.pendingIntent.putExtras(pendingBundle);
                    // The shared-element transition is named with the wallpaper id string.
                    activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, customHolder.frameLayout, wallpaper.getId());
                    activity.openIntent();

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "WallpaperTab2BestAdapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab2BestAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {
            // Inflates without attaching (false) because RecyclerView adds the item view to the
            // parent itself.
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_best_wallpaper, parent, false);
            return new BestViewHolder(view);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperTab2BestAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return null;
    }

    /**
     * Inner rather than static, so its error handler can reach the adapter's activity. Views are
     * looked up once per holder and reused on each bind.
     */
    public class BestViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView bestText;
        private MaskableFrameLayout frameLayout;

        private BestViewHolder(@NonNull View itemView) {

            super(itemView);

            try {
                frameLayout = itemView.findViewById(R.id.maskableframelayout);
                imageView = itemView.findViewById(R.id.imageview);
                bestText = itemView.findViewById(R.id.textview_best);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "ViewHolderBestWallpaper", "ViewHolderWallpaper", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
