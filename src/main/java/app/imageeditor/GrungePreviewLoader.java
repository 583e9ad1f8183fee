/*
 * Builds one grunge thumbnail on a worker thread and hands it to an ImageView on the main thread.
 * The constructor starts the thread at once. applyGrunge draws the source preview onto a new
 * ARGB_8888 bitmap, lays the chosen drawable over it as a centred square, and returns a code for
 * the main-looper handler. Code 0 shows the result if the view's tag is still this loader, 1 logs
 * an error and 2 does nothing.
 */
package app.imageeditor;

import app.core.BitmapUtility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.garmera.creative.R;

public class GrungePreviewLoader {

    private final Context context;
    private final Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private final ImageView targetView;
    /**
     * Drawable resource decoded afresh by each loader on its worker thread.
     */
    private final int resourceId;

    GrungePreviewLoader(Context context, Bitmap sourceBitmap, ImageView targetView, int resourceId) {
        this.context = context;
        this.sourceBitmap = sourceBitmap;
        this.targetView = targetView;
        this.resourceId = resourceId;
        try {
            this.resultBitmap = null;
            Runnable runnable = () -> {
                final Bundle bundle = new Bundle();
                final Message message = Message.obtain();

                try {
                    bundle.putInt("action", applyGrunge());
                    message.setData(bundle);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // Failure still posts a message with code 1, so the handler side also logs it.
                    bundle.putInt("action", 1);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    new app.core.ErrorLogger().logError(context, "ImageEditorGrungeTabGrungeAdapterPreview", "run", e.getMessage(), 0, false, 3);
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(context, "ImageEditorGrungeTabGrungeAdapterPreview", "ImageEditorGrungeTabGrungeAdapterPreview", e.getMessage(), 0, false, 3);
        }
    }


    /**
     * Built during field initialisation, ahead of the constructor body, so it exists before the
     * worker can send to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                switch (message.getData().getInt("action")) {
                    case 0: //"OK"
                        // A row rebound to another grunge has a newer loader in its tag.
                        if (resultBitmap != null && targetView.getTag() == GrungePreviewLoader.this) {
                            targetView.setImageBitmap(resultBitmap);
                        }
                        break;
                    case 1:
                        // Code 1 covers a null source, which returns without its own log entry, as
                        // well as caught exceptions.
                        new app.core.ErrorLogger().logError(context, "ImageEditorGrungeTabGrungeAdapterPreview", "handler_grungepreview", context.getResources().getString(R.string.handler_error), 0, false, 3);
                        break;
                    case 2:
                        //Nothing;
                        break;
                }
            } catch (Exception e) {
                new app.core.ErrorLogger().logError(context, "ImageEditorGrungeTabGrungeAdapterPreview", "handler_grungepreview", e.getMessage(), 0, false, 3);
            }
            super.handleMessage(message);
        }
    };

    private int applyGrunge() {
        try {
            // Only the source is checked. A resource that cannot be decoded ends in the outer
            // catch, which returns 1.
            if (this.sourceBitmap == null) {
                return 1;
            }

            //draw the source bitmap, then the grunge over it
            this.resultBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.resultBitmap);
            Paint paint = BitmapUtility.getHighQualityPaint(this.context);
            // The source is drawn first so that the grunge sits on top. For a 250 x 200 preview,
            // the square texture is 250 x 250 and is placed at (0, -25). Its 25 px overhang at top
            // and bottom is clipped, and the whole image is covered.
            canvas.drawBitmap(this.sourceBitmap, 0, 0, paint);
            //the longest side of the bitmap is the side of the square grunge
            int highestSide = Math.max(this.resultBitmap.getWidth(), this.resultBitmap.getHeight());
            //scale the selected grunge as highest side grunge
            Bitmap grunge = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.context.getResources(), this.resourceId), highestSide, highestSide, true);
            //draw the grunge and center it on scaled bitmap
            canvas.drawBitmap(grunge, (this.resultBitmap.getWidth() - highestSide) / 2f, (this.resultBitmap.getHeight() - highestSide) / 2f, paint);

            try {
                Thread.sleep(1);
            } catch (Exception e) {
                // An interrupt here yields 2, which the handler ignores, so the row keeps the
                // plain preview.
                return 2;
            }

            if (this.resultBitmap != null) {
                return 0;
            } else {
                return 1;
            }
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.context, "ImageEditorGrungeTabGrungeAdapterPreview", "run_grungepreview", e.getMessage(), 0, false, 3);
            return 1;
        }
    }
}
