/*
 * Glide request listener for the edit-mode preview of an existing wallpaper. On either outcome it
 * arms the activity's postponed enter transition, and on success it fills in the wallpaper's
 * colour palette when none is stored. It reads and writes the activity's package-visible fields
 * (wallpaper, previewImage, activityState), and initializeLayout creates it only after
 * initializeVar has set them.
 */
package com.garmera.creative.wallpaper;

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

class WallpaperPreviewListener implements RequestListener<Drawable> {
    final WallpaperUploadActivity activity;

    WallpaperPreviewListener(WallpaperUploadActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        try {

            activity.initializeImageViewTransition();

            // A stored palette of 0 counts as none. The cast to BitmapDrawable expects Glide to
            // deliver a bitmap drawable; any other drawable throws and lands in the outer catch.
            if(activity.wallpaper.getColorPalette() == 0) {
                Palette.from(((BitmapDrawable) resource).getBitmap()).generate(palette -> {
                    try {
                        activity.wallpaper.setColorPalette(PaletteUtility.getMainColor(activity, palette));
                    } catch (Exception e) {
                        new ErrorLogger().reportError(activity, "WallpaperUploadActivity", "onGenerated", e.getMessage(), 0, false, activity.activityState);
                    }
                });
            }

        } catch (Exception e) {
            new ErrorLogger().reportError(activity, "WallpaperUploadActivity", "onResourceReady", e.getMessage(), 0, false, activity.activityState);
        }
        // Returning false lets Glide still put the drawable into the target itself.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        try {

            activity.initializeImageViewTransition();

            // On failure the placeholder is set explicitly, so the card shows it once the
            // transition runs.
            activity.previewImage.setImageResource(R.drawable.preview_wallpaper);

        } catch (Exception ex) {
            new ErrorLogger().reportError(activity, "ClsUserUtility", "onLoadFailed", ex.getMessage(), 0, false, activity.activityState);
        }
        return false;
    }
}
