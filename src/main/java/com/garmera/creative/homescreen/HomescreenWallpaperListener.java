/*
 * Glide request listener for the homescreen card's wallpaper image. Both outcomes start the card's
 * image transition. A failure shows a fixed no-wallpaper drawable. A success where the stored
 * color is TRANSPARENT derives a color from the bitmap with Palette in the background and caches
 * the updated homescreen. Both callbacks return false, so Glide goes on to apply the resource or
 * failure to the target itself.
 */
package com.garmera.creative.homescreen;

import app.core.ErrorLogger;
import app.core.PaletteUtility;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garmera.creative.R;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import androidx.palette.graphics.Palette;

class HomescreenWallpaperListener implements RequestListener<Drawable> {

    private final HomescreenCard homescreenCard;

    HomescreenWallpaperListener(HomescreenCard homescreenCard) {
        this.homescreenCard = homescreenCard;
    }

    public boolean onDrawableReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        try {
            homescreenCard.initializeImageTransition();

            // Without a stored color, take one from the loaded wallpaper
            if (homescreenCard.cardFactory.isValid(homescreenCard.homescreen) && homescreenCard.homescreen.getColorPalette() == Color.TRANSPARENT) {
                // The cast assumes a BitmapDrawable. Any other drawable type throws, which is
                // caught below, and no color is set. Palette's generate(listener) works
                // asynchronously and reports through the lambda.
                Palette.from(((BitmapDrawable) resource).getBitmap()).generate(palette -> {
                            try {
                                // Once a non-transparent color is stored, later loads skip palette
                                // generation for this homescreen.
                                homescreenCard.homescreen.setColorPalette(PaletteUtility.getMainColor(homescreenCard, palette));
                                homescreenCard.updateCacheHomescreen();
                            } catch (Exception e) {
                                new ErrorLogger().logError(homescreenCard, "HomescreenCard", "onGenerated", e.getMessage(), 0, false, homescreenCard.homescreenId);
                            }
                        }
                );
            }
        } catch (Exception e) {
            new ErrorLogger().logError(homescreenCard, "HomescreenCard", "onResourceReady", e.getMessage(), 0, false, homescreenCard.homescreenId);
        }
        // Returning false lets Glide set the drawable on the target as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        try {
            homescreenCard.initializeImageTransition();
            // The placeholder is set even when the transition setup succeeds, and failures in
            // either step are only logged.
            homescreenCard.cardImage.setImageResource(R.drawable.ic_no_wallpaper);
        } catch (Exception e1) {
            new ErrorLogger().logError(homescreenCard, "HomescreenCard", "onLoadFailed", e1.getMessage(), 0, false, homescreenCard.homescreenId);
        }
        return false;
    }

    // Passes the untyped resource on as a drawable
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return onDrawableReady(resource, model, target, dataSource, isFirstResource);
    }
}
