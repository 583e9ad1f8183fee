/*
 * Produces one filtered thumbnail off the main thread and puts it into a given ImageView. The
 * constructor starts a worker thread that calls run_filterpreview, which filters a mutable copy of
 * the shared scaled bitmap and returns a result code. That code travels in a Bundle under the key
 * action to handler_filterpreview on the main looper, which shows the copy for 0 and reports an
 * error for 1.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.zomato.photofilters.imageprocessors.Filter;

public class ImageEditorFilterAdapterPreview {

    //variable
    private final Context context;
    private final Bitmap bitmapscaled;
    private final ImageView imageview;
    private final Filter filter;
    /**
     * Written on the worker thread before the message is sent and read only in the handler on the
     * main thread.
     */
    private Bitmap bitmapfilterpreview;

    ImageEditorFilterAdapterPreview(Context ctx, Bitmap bitmap, ImageView imageview, Filter filter) {
        final String METHOD = "ImageEditorFilterAdapterPreview";

        this.context = ctx;
        this.bitmapscaled = bitmap;
        this.imageview = imageview;
        this.filter = filter;

        try {
            bitmapfilterpreview = null;

            Runnable runnable = () -> {
                final String METHOD1 = "run";

                Bundle bundleOut = new Bundle();
                Message msg = Message.obtain();
                try {
                    bundleOut.putInt("action", run_filterpreview());
                    msg.setData(bundleOut);
                    handler_filterpreview.sendMessage(msg);
                } catch (Exception e) {
                    // An exception in the worker still sends action 1, so the handler side logs
                    // the failure as well.
                    bundleOut.putInt("action", 1);
                    msg.setData(bundleOut);
                    handler_filterpreview.sendMessage(msg);
                    new ClsError().add_error(context, "ImageEditorFilterAdapterPreview", METHOD1, e.getMessage(), 0, false, 3);
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            new ClsError().add_error(context, "ImageEditorFilterAdapterPreview", METHOD, e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this handler exists before
     * the thread that sends to it is started.
     */
    private final Handler handler_filterpreview = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final String METHOD = "handler_filterpreview";

            try {
                int action = msg.getData().getInt("action");

                // Code 2 from an interrupted sleep has no case, so it neither updates the view nor
                // logs anything.
                switch (action) {
                    case 1 -> new ClsError().add_error(context, "ImageEditorFilterAdapterPreview", METHOD, context.getResources().getString(R.string.handler_error),
                            0, false, 3);

                    case 0 -> {
                        if (bitmapfilterpreview != null) {
                            imageview.setImageBitmap(bitmapfilterpreview);
                        }
                    }
                }
            } catch (Exception e) {
                new ClsError().add_error(context, "ImageEditorFilterAdapterPreview", METHOD, e.getMessage(), 0, false, 3);
            }
            super.handleMessage(msg);
        }
    };

    private int run_filterpreview() {
        // BREAK doubles as the default: leaving early for a missing filter or bitmap returns 1,
        // which the handler logs as an error.
        final int BREAK = 1;
        final int CONTINUE = 2;
        final String METHOD = "run_filterpreview";

        int ret = BREAK;

        try {
            // single pass: break leaves with the current result code
            do {
                if (filter == null) {
                    break;
                }

                if (bitmapscaled == null) {
                    break;
                }

                // Filtering a mutable ARGB_8888 copy leaves bitmapscaled, shared by every row,
                // unchanged.
                bitmapfilterpreview = bitmapscaled.copy(Bitmap.Config.ARGB_8888, true);

                // The returned bitmap is not used; the handler later shows bitmapfilterpreview
                // itself.
                filter.processFilter(bitmapfilterpreview);

                try {
                    Thread.sleep(1);
                } catch(Exception e) {
                    // An interrupt during the sleep returns 2, keeping the filtered copy off
                    // screen.
                    ret = CONTINUE;
                    break;
                }

                if (bitmapfilterpreview == null) {
                    break;
                }

                // Success code 0 tells the handler to show bitmapfilterpreview.
                ret = 0;
            } while(false);
        } catch (Exception e) {
            new ClsError().add_error(context, "ImageEditorFilterAdapterPreview", METHOD, e.getMessage(), 0, false, 3);
        }

        return ret;
    }

}
