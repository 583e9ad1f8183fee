package com.garmera.creative.mockup;

import app.core.ErrorLogger;
import app.core.PaletteUtility;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garmera.creative.R;

import g6.g_2;

import h6.h_2;

import o5.a_2;

import q5.q_2;

import u3.b_2;

class WallpaperLoadListener implements g_2 {

    final MockupCard mockupCard;

    WallpaperLoadListener(MockupCard mockupCard) {this.mockupCard = mockupCard; }

    /**
     * The transition setup runs for every ready drawable. A color is derived only when checkMockup
     * accepts the mockup and its stored color is 0, so an existing color is kept.
     */
    public boolean onDrawableReady(Drawable drawable, Object model, h_2 target, a_2 source, boolean isFirstResource){
        try {
            mockupCard.initializeImageViewTransition();

            if((mockupCard.accountSession.checkMockup(mockupCard.mockup))) {
                if (mockupCard.mockup.getColor() == 0) {
                    // The drawable is cast to BitmapDrawable, and any other type throws and is
                    // logged. The color and the cache are written later, inside the callback.
                    b_2.b(((BitmapDrawable) drawable).getBitmap()).a(palette -> {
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
    public boolean c(q_2 e, Object model, h_2 target, boolean isFirstResource) {
        try {
            mockupCard.initializeImageViewTransition();
            // On failure the transition setup still runs, and a placeholder image replaces the
            // wallpaper.
            mockupCard.mockupImageView.setImageResource(R.drawable.ic_no_wallpaper);
        } catch (Exception e_b){new ErrorLogger().logError(mockupCard, "MockupCard", "onLoadFailed", e_b.getMessage(), 0, false, mockupCard.activityState); }
        return false;
    }

    @Override
    public boolean m(Object r, Object model, h_2 target, a_2 d, boolean isFirstResource) {
        return onDrawableReady((Drawable) r, model, target, d, isFirstResource);
    }
}
