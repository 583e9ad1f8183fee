/*
 * Renders one filter thumbnail off the main thread and posts it to an ImageView. Construction
 * starts a worker thread right away. The worker runs applyFilter and sends its result code through
 * a main-looper Handler, so the view is touched only on the UI thread. The codes are 0 for a
 * finished bitmap, 1 for failure and 2 when the pause after filtering is interrupted. The result
 * is shown only if the view's tag still points at this loader, which the adapters set right after
 * construction.
 */
package app.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.garmera.creative.R;

import app.filter.FilterChain;

public class FilterPreviewLoader {

    private final Context context;
    private final Bitmap sourceBitmap;
    /**
     * Written by the worker in applyFilter and read by the handler after the message arrives.
     */
    private Bitmap resultBitmap;
    private final ImageView targetView;
    private final FilterChain filter;

    FilterPreviewLoader(Context context, Bitmap sourceBitmap, ImageView targetView, FilterChain filter) {
        this.context = context;
        this.sourceBitmap = sourceBitmap;
        this.targetView = targetView;
        this.filter = filter;
        try {
            this.resultBitmap = null;
            // The handler field is initialised before this constructor body runs, so it already
            // exists when the thread sends its message.
            Runnable runnable = () -> {
                final Bundle bundle = new Bundle();
                final Message message = Message.obtain();

                try {
                    bundle.putInt("action", applyFilter());
                    message.setData(bundle);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // Any exception still produces a message, so the handler side logs a failure
                    // instead of the row waiting silently.
                    bundle.putInt("action", 1);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    new app.core.ErrorLogger().logError(context, "ImageEditorFilterAdapterPreview", "run", e.getMessage(), 0, false, 3);
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(context, "ImageEditorFilterAdapterPreview", "ImageEditorFilterAdapterPreview", e.getMessage(), 0, false, 3);
        }
    }


    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                switch (message.getData().getInt("action")) {
                    case 0: //"OK"
                        // A row rebound to another filter has a newer loader in its tag.
                        if (resultBitmap != null && targetView.getTag() == FilterPreviewLoader.this) {
                            targetView.setImageBitmap(resultBitmap);
                        }
                        break;
                    case 1:
                        // The null-filter and null-source cases in applyFilter reach here without
                        // an earlier log entry of their own.
                        new app.core.ErrorLogger().logError(context, "ImageEditorFilterAdapterPreview", "handler_filterpreview", context.getResources().getString(R.string.handler_error), 0, false, 3);
                        break;
                    case 2:
                        //Nothing;
                        break;
                }
            } catch (Exception e) {
                new app.core.ErrorLogger().logError(context, "ImageEditorFilterAdapterPreview", "handler_filterpreview", e.getMessage(), 0, false, 3);
            }
            super.handleMessage(message);
        }
    };

    private int applyFilter() {
        try {
            if (this.filter == null) {
                return 1;
            }
            if (this.sourceBitmap == null) {
                return 1;
            }
            // Filters a mutable ARGB_8888 copy, so the preview bitmap shared by all rows stays
            // unfiltered.
            this.resultBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Its return value is not used, so only changes made in place on resultBitmap reach
            // the thumbnail.
            this.filter.applyFilters(this.resultBitmap);

            try {
                Thread.sleep(1);
            } catch (Exception e) {
                // An interrupt here yields 2, which the handler ignores, so the row keeps the
                // unfiltered preview.
                return 2;
            }

            if (this.resultBitmap != null) {
                return 0;
            } else {
                return 1;
            }
        } catch (Exception e) {
            new app.core.ErrorLogger().logError(this.context, "ImageEditorFilterAdapterPreview", "run_filterpreview", e.getMessage(), 0, false, 3);
            return 1;
        }
    }
}
