/*
 * Glide listener for one fullscreen slide. Whether the image load fails or succeeds, it hands the
 * slide's TouchImageView and mockup to adapter.initializeTransition so the activity's postponed
 * enter transition can start. On failure it also shows the ic_no_wallpaper drawable. On success it
 * derives a main color from the loaded bitmap, stores it on the mockup and asks the activity to
 * update its cached copy, skipping this once a color is stored. Both callbacks return false, so
 * Glide still applies its own result to the target.
 */
package com.garmera.creative.mockup;

import app.core.ErrorLogger;
import app.core.PaletteUtility;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

import app.mockup2.Mockup;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;

class FullscreenImageListener implements RequestListener<Drawable> {

    /**
     * Each bind creates a new listener, so these three fields pin the callbacks to the row and
     * mockup they were bound with.
     */
    final MockupFullscreenAdapter adapter;
    final MockupFullscreenAdapter.FullscreenViewHolder viewHolder;
    final Mockup mockup;

    FullscreenImageListener(MockupFullscreenAdapter _adapter, MockupFullscreenAdapter.FullscreenViewHolder _viewHolder, Mockup _mockup) {

        adapter = _adapter;
        viewHolder = _viewHolder;
        mockup = _mockup;

    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

        try {

            // A failed load registers the same one-shot pre-draw hook as a successful one, so the
            // enter transition is not tied to the image arriving.
            adapter.initializeTransition(viewHolder.touchImageView, mockup);
            viewHolder.touchImageView.setImageResource(R.drawable.ic_no_wallpaper);

        } catch (Exception err) {

            new ErrorLogger().logError(adapter.activity, "MockupFullscreenAdapter", "onLoadFailed",
                    err.getMessage(), 0, true, adapter.activity.lifecycleState);

        }

        return false;

    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        try {

            adapter.initializeTransition(viewHolder.touchImageView, mockup);

            // Runs only while getColorPalette() is 0, so after PaletteUtility's value is stored and
            // the cache updated, later loads skip palette generation. A drawable that is not a
            // BitmapDrawable throws on the cast and ends in the outer catch.
            if (adapter.activity.mockupManager.isValid(mockup) && mockup.getColorPalette() == 0) {

                // generate with a callback runs asynchronously, so this method has already
                // returned false by the time the lambda stores the color.
                Palette.from(((BitmapDrawable) resource).getBitmap())
                        .generate((palette) -> {
                            try {

                                // If getMainColor returns a non-zero color, the guard above skips
                                // later loads; a result of 0 leaves the mockup eligible for
                                // another pass next time.
                                mockup.setColorPalette(PaletteUtility.getMainColor(adapter.activity, palette));
                                adapter.activity.updateCacheMockup(mockup.getMockupId());

                            } catch (Exception e) {

                                new ErrorLogger().logError(adapter.activity, "MockupFullscreenAdapter", "onGenerated",
                                        e.getMessage(), 0, false, adapter.activity.lifecycleState);

                            }
                        });

            }

        } catch (Exception e) {

            new ErrorLogger().logError(adapter.activity, "MockupFullscreenAdapter", "onResourceReady",
                    e.getMessage(), 0, false, adapter.activity.lifecycleState);

        }

        // false lets Glide place the drawable into the TouchImageView itself.
        return false;

    }

}
