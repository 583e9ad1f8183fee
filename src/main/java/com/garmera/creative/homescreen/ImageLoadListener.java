/*
 * Glide listener for the template preview on the upload screen. Whether the image loads or fails,
 * it first calls the activity's initializeImageViewTemplateTransition. On failure it then shows
 * the preview_home drawable. On success it derives a main color from the loaded bitmap, but writes
 * it into activity.originalHomescreen only when that homescreen has no color yet.
 */
package com.garmera.creative.homescreen;

import app.core.ErrorLogger;
import app.core.PaletteUtility;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;

class ImageLoadListener implements RequestListener<Drawable> {

    final HomescreenUploadActivity activity;

    ImageLoadListener(HomescreenUploadActivity main) {
        this.activity = main;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        try {
            activity.initializeImageViewTemplateTransition();
            // Returning false after this leaves Glide's own failure handling on the target in
            // place.
            activity.templatePreview.setImageResource(R.drawable.preview_home);
        } catch (Exception ex) {
            new ErrorLogger().logError(activity, "ClsUserUtility", "onLoadFailed", ex.getMessage(), 0, false, activity.lifecycleState);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        try {
            activity.initializeImageViewTemplateTransition();
            // extract the main color only when none is set yet
            if (activity.originalHomescreen.getColorPalette() == 0) {
                // Palette runs asynchronously. A color of 0 counts as unset, so each successful
                // load extracts again until a nonzero color is stored. Unlike the fullscreen
                // listener, no cache update follows.
                Palette.from(((BitmapDrawable) resource).getBitmap()).generate(palette -> {
                    try {
                        activity.originalHomescreen.setColorPalette(PaletteUtility.getMainColor(activity, palette));
                    } catch (Exception ex) {
                        new ErrorLogger().logError(activity, HomescreenUploadActivity.class.getSimpleName(), "onGenerated", ex.getMessage(), 0, false, activity.lifecycleState);
                    }
                });
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(activity, HomescreenUploadActivity.class.getSimpleName(), "onResourceReady", ex.getMessage(), 0, false, activity.lifecycleState);
        }
        return false;
    }
}
