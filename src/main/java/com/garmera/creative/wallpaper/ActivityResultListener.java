/*
 * Handles the result of an activity launched from the wallpaper card. Only an OK result whose
 * intent carries an "id" extra causes a reload: the card calls destroyThreads, then checkIntent
 * with the returned intent, then resumeThreads(false), and finally scrolls to the top. Any
 * exception is logged with the card's wallpaperId rather than thrown.
 */
package com.garmera.creative.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.core.ErrorLogger;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

class ActivityResultListener implements ActivityResultCallback<ActivityResult> {

    final WallpaperCard wallpaperCard;

    ActivityResultListener(WallpaperCard w) {
        this.wallpaperCard = w;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        try {

            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                // A cancelled result, a null intent or a missing "id" extra leaves the card
                // untouched.
                if (data != null && data.getStringExtra("id") != null) {
                    // checkIntent runs between the destroyThreads and resumeThreads calls, so this
                    // order should be kept.
                    this.wallpaperCard.destroyThreads();
                    this.wallpaperCard.checkIntent(data);
                    this.wallpaperCard.resumeThreads(false);
                    // scroll back to the top once the new wallpaper has been laid out
                    this.wallpaperCard.scrollView.postDelayed(() -> this.wallpaperCard.scrollView.fullScroll(View.FOCUS_UP), 100L);
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.wallpaperCard, "WallpaperCard", "onActivityResult", e.getMessage(), 0, true, this.wallpaperCard.wallpaperId);
        }
    }

}
