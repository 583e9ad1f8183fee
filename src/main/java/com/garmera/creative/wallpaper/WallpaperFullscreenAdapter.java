/*
 * Binds wallpapers as full-screen zoomable slides for WallpaperFullscreenActivity and coordinates
 * the activity's postponed shared-element enter transition. Each bind may request the next page,
 * then loads the thumbnail into the slide's TouchImageView with Glide. Whether the load succeeds
 * or fails, the listener calls setupTransition so the transition is released on the next draw. A
 * successful load also derives a main color from the bitmap when the wallpaper has none and asks
 * the activity to update its cached entry. The activity's transitionStarted flag and touchImage
 * field are shared with this adapter.
 */
package com.garmera.creative.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;

import app.core.ErrorLogger;
import app.core.PaletteUtility;
import app.item.Wallpaper;

public class WallpaperFullscreenAdapter extends RecyclerView.Adapter {

    private final ArrayList items;
    /**
     * Provides the page size, wallpaperParser, transitionStarted, touchImage, lifecycleState and
     * the loadMoreWallpaperAdapter and updateCacheWallpaper methods used here.
     */
    final WallpaperFullscreenActivity activity;

    WallpaperFullscreenAdapter(ArrayList items, WallpaperFullscreenActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    // Starts the postponed enter transition once the image view is about to be drawn
    final void setupTransition(final TouchImageView imageView, final Wallpaper wallpaper) {
        // Registers a pre-draw listener that removes itself on its first call. The activity's
        // transitionStarted flag ensures that only the first such call across all slides starts
        // the transition. A null image view registers nothing.
        try {
            if (imageView != null) {
                imageView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                try {
                                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                                    // The transition name is set before the transition starts, so
                                    // the framework can match this view with the shared element of
                                    // the launching screen; an invalid wallpaper leaves the name
                                    // unset. The flag is set only after
                                    // startPostponedEnterTransition returns, so if that call
                                    // throws, a later registration tries again.
                                    if (!activity.transitionStarted) {

                                        if (activity.wallpaperParser.isValidWallpaper(wallpaper))
                                            imageView.setTransitionName(wallpaper.getId());

                                        activity.startPostponedEnterTransition();
                                        activity.transitionStarted = true;
                                    }
                                } catch (Exception e) {
                                    new ErrorLogger().logError(activity, "WallpaperFullscreenAdapter", "onPreDraw", e.getMessage(), 0, true, activity.lifecycleState);
                                }
                                // Returning true lets the current frame draw.
                                return true;
                            }
                        });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperFullscreenAdapter", "initialize_touchimageviewtransition", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        try {
            return items.size();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperFullscreenAdapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Paging check example: with a page size of 30, 60 items and position 59 call
        // loadMoreWallpaperAdapter; 61 items give a remainder of 1, so there is no call.
        try {
            // Last item of a full page: request the next page
            if (position == getItemCount() - 1 && (items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0))
                activity.loadMoreWallpaperAdapter();

            WallpaperFullscreenViewHolder viewHolder = (WallpaperFullscreenViewHolder) holder;
            final Wallpaper wallpaper = (Wallpaper) items.get(position);

            // Unlike the palette step, this request is not gated on isValidWallpaper; every bound
            // item gets one.
            RequestBuilder requestBuilder =Glide.with(activity).load(wallpaper.getThumb())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_no_wallpaper);

            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    try {
                        // Called on success as well as in onLoadFailed, so the postponed enter
                        // transition is released whatever the load's outcome instead of leaving
                        // the activity waiting.
                        setupTransition(viewHolder.image, wallpaper);

                        // Derive the color from the loaded bitmap when none is set yet
                        if (activity.wallpaperParser.isValidWallpaper(wallpaper) && wallpaper.getColorPalette() == 0) {
                            // Runs only for valid wallpapers whose getColorPalette() is 0. A
                            // drawable that is not a BitmapDrawable throws ClassCastException
                            // here, which is caught and logged below.
                            Palette.from(((BitmapDrawable) drawable).getBitmap()).generate(palette -> {
                                try {
                                    // Palette generation is asynchronous. The getMainColor result
                                    // is stored through setColorPalette, and the cache entry
                                    // keyed by getId() is updated afterwards.
                                    wallpaper.setColorPalette(PaletteUtility.getMainColor(activity, palette));
                                    activity.updateCacheWallpaper(wallpaper.getId());
                                } catch (Exception e2) {
                                    new ErrorLogger().logError(activity, "WallpaperFullscreenAdapter", "onGenerated", e2.getMessage(), 0, false, activity.lifecycleState);
                                }
                            });
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "WallpaperFullscreenAdapter", "onResourceReady", e.getMessage(), 0, false, activity.lifecycleState);
                    }
                    // Returning false lets Glide still set the drawable into the slide after this
                    // work.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                    try {
                        // The transition is set up before the fallback drawable is shown, so a
                        // slide whose image fails still releases the postponed transition.
                        setupTransition(viewHolder.image, wallpaper);
                        viewHolder.image.setImageResource(R.drawable.ic_no_wallpaper);
                    } catch (Exception ex) {
                        new ErrorLogger().logError(activity, "WallpaperFullscreenAdapter", "onLoadFailed", ex.getMessage(), 0, true, activity.lifecycleState);
                    }
                    return false;
                }
            }).into(viewHolder.image);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperFullscreenAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Inflated unattached because RecyclerView adds the view itself. On failure, null is
            // returned after logging.
            View view = LayoutInflater.from(activity).inflate(R.layout.fullscreen_slide, parent, false);
            return new WallpaperFullscreenViewHolder(view);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "WallpaperFullscreenAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
    }

    /**
     * Holds the slide's TouchImageView. Each construction also writes it into activity.touchImage,
     * so that field refers to the image view of the most recently created holder, which need not
     * be the slide on screen.
     */
    public class WallpaperFullscreenViewHolder extends RecyclerView.ViewHolder {

        TouchImageView image;

        private WallpaperFullscreenViewHolder(View view) {
            super(view);
            try {
                image = (TouchImageView) view.findViewById(R.id.touchimageview_fullscreenslide);
                activity.touchImage = image;
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "WallpaperFullscreenAdapter", "ViewHolderWallpaper", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
