/*
 * Glide request listener for the wallpaper card's main image. On success it calls
 * initializeImageViewTransition, and if the wallpaper is valid but has no stored color yet, it
 * derives a main color from the bitmap's Palette and refreshes the wallpaper cache. On failure it
 * calls the same transition setup, then shows a fallback drawable. Both callbacks return false, so
 * Glide still delivers the resource or error to its target as usual.
 */
package com.garmera.creative.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.core.ErrorLogger;
import app.core.PaletteUtility;

import com.garmera.creative.R;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import androidx.palette.graphics.Palette;

class ImageLoadListener implements RequestListener<Drawable> {

    final WallpaperCard wallpaperCard;

    ImageLoadListener(WallpaperCard w) {
        this.wallpaperCard = w;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        try {

            this.wallpaperCard.initializeImageViewTransition();

            if (this.wallpaperCard.wallpaperValidator.isValidWallpaper(this.wallpaperCard.wallpaper)) {
                // A palette value of 0 means no color has been stored yet. Later loads skip this
                // step once a non-zero color is saved.
                if (this.wallpaperCard.wallpaper.getColorPalette() == 0) {
                    // The cast assumes a BitmapDrawable. Any other drawable type throws here and
                    // is caught by the outer handler, so no color is set.
                    Palette.from(((BitmapDrawable) resource).getBitmap()).generate( palette -> {
                        // Palette.generate runs asynchronously, so the outer try does not cover
                        // this callback. It needs its own handler.
                        try {

                            this.wallpaperCard.wallpaper.setColorPalette(PaletteUtility.getMainColor(this.wallpaperCard, palette));

                            this.wallpaperCard.updateWallpaperCache();

                        } catch (Exception e) {
                            new ErrorLogger().logError(this.wallpaperCard, "WallpaperCard", "onGenerated", e.getMessage(), 0, false, this.wallpaperCard.wallpaperId);
                        }
                    } );

                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.wallpaperCard, "WallpaperCard", "onResourceReady", e.getMessage(), 0, false, this.wallpaperCard.wallpaperId);
        }

        // Returning false lets Glide go on to set the drawable on the target.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        try {

            this.wallpaperCard.initializeImageViewTransition();

            // Replaces whatever the view showed with the no-wallpaper drawable.
            this.wallpaperCard.imageView.setImageResource(R.drawable.ic_no_wallpaper);

        } catch (Exception f) {
            new ErrorLogger().logError(this.wallpaperCard, "WallpaperCard", "onLoadFailed", f.getMessage(), 0, false, this.wallpaperCard.wallpaperId);
        }

        // Returning false lets the target's own error handling run as well.
        return false;
    }

}
