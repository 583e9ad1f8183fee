/*
 * Receives the image chosen in the picker that MockupEditorActivity launches, and turns it into
 * the template for a new render. The shorter side must be at least 720 px. An accepted image is
 * copied, scaled to the mockup's screenshot size when one is set, corner-rounded when a radius
 * exceeds the minimum, and stored in templateBitmap. A full render then follows, either at once
 * or, with a palette background, after the palette has been generated. Cancelled results, and
 * results without data, change nothing.
 */
package com.garmera.creative.mockup_editor;

import app.core.BinaryUtility;
import app.core.BitmapUtility;
import app.core.ErrorLogger;
import app.core.PaletteUtility;
import app.mockup2.Mockup;
import androidx.palette.graphics.Palette;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.widget.Toast;

import com.garmera.creative.R;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;

class ImagePickResultCallback implements ActivityResultCallback<ActivityResult> {
    final MockupEditorActivity mockupActivity;

    ImagePickResultCallback(MockupEditorActivity mockupActivity) {
        this.mockupActivity = mockupActivity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // All handling sits in handleActivityResult, so a result is processed the same way however
        // this callback is reached.
        handleActivityResult(result);
    }

    public void handleActivityResult(ActivityResult result) {
        try {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    if (intent.getData() != null) {
                        Uri mockupUri = intent.getData();
                        // ImageDecoder can return an immutable hardware bitmap. The ARGB_8888
                        // copies below give a mutable software bitmap that canvas drawing and
                        // Palette can read.
                        Bitmap mockupBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(mockupActivity.getContentResolver(), mockupUri));
                        // The shorter side decides. A 1080 × 2400 image passes with a minimum of
                        // 1080, while a 700 × 1500 image is rejected with a toast because 700 is
                        // below 720.
                        if (Math.min(mockupBitmap.getWidth(), mockupBitmap.getHeight()) >= 720) {
                            Mockup mockupItem = mockupActivity.mockupItem;
                            if (mockupItem != null) {

                                // A screenshot width or height of zero or less means no target
                                // size, so the picked image keeps its own dimensions.
                                if (mockupItem.getScreenshotWidth() > 0 && mockupItem.getScreenshotHeight() > 0) {
                                    mockupActivity.templateBitmap = Bitmap.createScaledBitmap(mockupBitmap.copy(Bitmap.Config.ARGB_8888, true), mockupItem.getScreenshotWidth(), mockupItem.getScreenshotHeight(), true);
                                } else {
                                    mockupActivity.templateBitmap = mockupBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                }

                                // Rounding applies when either radius exceeds getMinCornersRadius;
                                // equal values leave square corners.
                                if (mockupItem.getCornersRadiusX() > mockupItem.getMinCornersRadius() || mockupItem.getCornersRadiusY() > mockupItem.getMinCornersRadius()) {
                                    mockupActivity.templateBitmap = BitmapUtility.getRoundedCornerBitmap(mockupActivity, mockupActivity.templateBitmap, mockupItem.getCornersRadiusX(), mockupItem.getCornersRadiusY());
                                }

                                if (mockupItem.isPaletteBackground() && mockupActivity.templateBitmap != null) {
                                    // The palette is generated asynchronously. The render
                                    // therefore starts inside the callback, after the gradient
                                    // is reset and the start and end colours take the image's
                                    // main colour.
                                    Palette.from(mockupActivity.templateBitmap).generate((palette) -> {
                                        try {
                                            if (mockupActivity.mockupEditor != null) {
                                                int templateImageBitmapColor = PaletteUtility.getMainColor(mockupActivity, palette);

                                                mockupActivity.mockupEditor.setBackgroundGradient(0);
                                                mockupActivity.mockupEditor.setBackgroundColorStart(templateImageBitmapColor);
                                                mockupActivity.mockupEditor.setBackgroundColorEnd(templateImageBitmapColor);
                                            }

                                            // false because the template changed, so every layer
                                            // is rendered again instead of only the text.
                                            mockupActivity.initializeMockup(false);
                                        } catch (Exception e) {
                                            new ErrorLogger().logError(mockupActivity, "MockupEditorActivity", "onGenerated", e.getMessage(), 0, false, mockupActivity.activityState);
                                        }
                                    });
                                } else {
                                    mockupActivity.initializeMockup(false);
                                }
                            }
                        } else {
                            // The resolution toast appears only while activityState passes
                            // isZeroOrOne, so no toast is raised during teardown.
                            if (BinaryUtility.isZeroOrOne(mockupActivity.activityState)) {
                                String imageResolutionMessage = mockupActivity.getResources().getString(R.string.uploadhomescreen_templateresolutionerror) + " 720px";
                                Toast.makeText(mockupActivity, imageResolutionMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(mockupActivity, "MockupEditorActivity", "onActivityResult", e.getMessage(), 0, true, mockupActivity.activityState);
        }
    }
}
