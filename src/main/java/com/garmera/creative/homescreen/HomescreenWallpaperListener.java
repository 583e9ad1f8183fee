package com.garmera.creative.homescreen;

import app.core.ErrorLogger;
import app.core.PaletteUtility;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garmera.creative.R;

import g6.g_2;

import h6.h_2;

import o5.a_2;

import q5.q_2;

import u3.b_2;

/**
 * Image load listener for the homescreen card. Success and failure both start the image
 * transition, and both return false.
 */
class HomescreenWallpaperListener implements g_2 {

    private final HomescreenCard homescreenCard;

    HomescreenWallpaperListener(HomescreenCard homescreenCard) {
        this.homescreenCard = homescreenCard;
    }

    /**
     * Returns false even when the palette step fails, since errors are only logged.
     */
    public boolean onDrawableReady(Drawable resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        try {
            homescreenCard.initializeImageTransition();

            // Without a stored color, take one from the loaded wallpaper
            if (homescreenCard.cardFactory.isValid(homescreenCard.homescreen) && homescreenCard.homescreen.getPosition() == Color.TRANSPARENT) {
                // The cast assumes a BitmapDrawable. Any other drawable throws and is logged, and
                // the color stays transparent. The palette callback runs later, so the color is
                // set and cached there.
                b_2.b(((BitmapDrawable) resource).getBitmap()).a(palette -> {
                            try {
                                homescreenCard.homescreen.setColor(PaletteUtility.getMainColor(homescreenCard, palette));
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
        return false;
    }

    @Override
    public boolean c(q_2 e, Object model, h_2 target, boolean isFirstResource) {
        try {
            homescreenCard.initializeImageTransition();
            // On failure a placeholder image takes the wallpaper's place.
            homescreenCard.cardImage.setImageResource(R.drawable.ic_no_wallpaper);
        } catch (Exception e1) {
            new ErrorLogger().logError(homescreenCard, "HomescreenCard", "onLoadFailed", e1.getMessage(), 0, false, homescreenCard.homescreenId);
        }
        return false;
    }

    // Passes the untyped resource on as a drawable
    @Override
    public boolean m(Object resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
    }
}
