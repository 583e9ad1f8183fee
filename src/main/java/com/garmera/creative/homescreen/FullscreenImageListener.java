/*
 * Glide listener for one fullscreen slide: whether the image loads or fails, it first hands the
 * slide's image view to the adapter's setupTransition so the activity's postponed enter transition
 * can start. On failure it then shows the no-wallpaper drawable. On success it derives a main
 * color from the bitmap for a valid card that has none yet, and writes that color back into the
 * card. It works on the holder and card captured at bind time, and reaches the activity through
 * the adapter.
 */
package com.garmera.creative.homescreen;

import app.core.ErrorLogger;
import app.core.PaletteUtility;

import app.homescreen.HomescreenCard2;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;

class FullscreenImageListener implements RequestListener<Drawable> {

    /**
     * The three references are final and set once per bind, so the callbacks act on the holder and
     * card of the bind that created this listener.
     */
    final HomescreenFullscreenAdapter adapter;
    final HomescreenFullscreenAdapter.ViewHolderFullscreen holder;
    final HomescreenCard2 card;

    FullscreenImageListener(HomescreenFullscreenAdapter homescreenfullscreenadapter,
                            HomescreenFullscreenAdapter.ViewHolderFullscreen viewholder,
                            HomescreenCard2 cardhomescreen) {
        this.adapter = homescreenfullscreenadapter;
        this.holder = viewholder;
        this.card = cardhomescreen;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        try {
            // Called before the fallback drawable is set, so a failed load still releases the
            // postponed transition. Returning false below leaves Glide's own failure handling on
            // the target in place.
            adapter.setupTransition(holder.image, card);
            holder.image.setImageResource(R.drawable.ic_no_wallpaper);
        } catch (Exception ex) {
            new ErrorLogger().logError(adapter.activity, HomescreenFullscreenAdapter.class.getSimpleName(), "onLoadFailed", ex.getMessage(), 0, true, adapter.activity.activityStatus);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        try {
            adapter.setupTransition(holder.image, card);
            // extract the main color only when none is set yet, then refresh the cache
            if (adapter.activity.homescreenUtility.isValid(card) && card.getColorPalette() == 0){
                // Palette generates asynchronously and the lambda runs later. A drawable that
                // isn't a BitmapDrawable makes the cast throw; the outer catch logs it and the
                // card's color stays 0.
                Palette.from(((BitmapDrawable) resource).getBitmap()).generate(palette -> {
                    try {
                        card.setColorPalette(PaletteUtility.getMainColor(adapter.activity, palette));
                        // This runs after setColorPalette, so the cache update sees the new value.
                        adapter.activity.updateCacheHomescreen(card.getId());
                    } catch (Exception ex) {
                        new ErrorLogger().logError(adapter.activity, HomescreenFullscreenAdapter.class.getSimpleName(), "onGenerated", ex.getMessage(), 0, false, adapter.activity.activityStatus);
                    }
                });
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(adapter.activity, HomescreenFullscreenAdapter.class.getSimpleName(), "onResourceReady", ex.getMessage(), 0, false, adapter.activity.activityStatus);
        }
        return false;
    }
}
