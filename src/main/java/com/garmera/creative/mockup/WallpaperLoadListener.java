/*
 * Glide listener for MockupCard's wallpaper image. On success it sets up the image view
 * transition. If the mockup is valid and its stored colour is 0, it derives a main colour from the
 * bitmap with Palette, saves it on the mockup, and updates the cached mockup. On failure it shows
 * a no-wallpaper drawable. Both callbacks return false, so Glide still handles the target itself.
 */
package com.garmera.creative.mockup;

import app.core.ErrorLogger;
import app.core.PaletteUtility;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garmera.creative.R;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import androidx.palette.graphics.Palette;

class WallpaperLoadListener implements RequestListener<Drawable> {

    final MockupCard mockupCard;

    WallpaperLoadListener(MockupCard mockupCard) {this.mockupCard = mockupCard; }

    public boolean onDrawableReady(Drawable drawable, Object model, Target<Drawable> target, DataSource source, boolean isFirstResource){
        try {
            mockupCard.initializeImageViewTransition();

            if((mockupCard.mockupUtility.isValidMockup(mockupCard.mockup))) {
                // Colour extraction runs only while the stored colour is 0, so a colour that is
                // already set is kept and not recomputed.
                if (mockupCard.mockup.getColor() == 0) {
                    // The cast works only for BitmapDrawable results; any other drawable type
                    // throws ClassCastException, which the outer catch logs. Palette generates
                    // asynchronously and delivers the result to the listener.
                    Palette.from(((BitmapDrawable) drawable).getBitmap()).generate(palette -> {
                        try {
                            mockupCard.mockup.setColor(PaletteUtility.getMainColor(mockupCard, palette));
                            mockupCard.updateCacheMockup();
                        } catch (Exception e) {new ErrorLogger().logError(mockupCard, "MockupCard", "onGenerated", e.getMessage(), 0, false, mockupCard.activityState); }
                    });
                }
            }
        } catch (Exception e){new ErrorLogger().logError(mockupCard, "MockupCard", "onResourceReady", e.getMessage(), 0, false, mockupCard.activityState); }
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        try {
            mockupCard.initializeImageViewTransition();
            // The transition is initialised on failure too, so the placeholder goes through the
            // same view setup as a loaded image.
            mockupCard.mockupImageView.setImageResource(R.drawable.ic_no_wallpaper);
        } catch (Exception e_b){new ErrorLogger().logError(mockupCard, "MockupCard", "onLoadFailed", e_b.getMessage(), 0, false, mockupCard.activityState); }
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable r, Object model, Target<Drawable> target, DataSource d, boolean isFirstResource) {
        // Glide's success callback delegates here, so both names run the same logic.
        return onDrawableReady(r, model, target, d, isFirstResource);
    }
}
