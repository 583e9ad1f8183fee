/*
 * Builds a grunge-textured preview thumbnail off the main thread and shows it in an ImageView. The
 * constructor registers this object as the newest request for its ImageView, then starts a worker
 * thread that runs run_grungepreview and posts the result code (0 done, 1 failed, 2 interrupted)
 * under "action" to a main-looper Handler. Only the handler touches the ImageView, and only while
 * this object is still the latest request for it, so an older, slower preview never overwrites a
 * newer one.
 */
package com.garmera.creative.image_editor_utility;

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

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsBitmapUtility;
import com.garmera.creative.cls.ClsError;

public class ImageEditorGrungeTabGrungeAdapterPreview {

    private final Context context;
    private final Bitmap bitmapscaled;
    /**
     * Written by the worker thread and read by the handler on the main thread after the result
     * message arrives.
     */
    private Bitmap bitmapgrungepreview;
    private final ImageView imageview;
    private final int resource;
    // The most recent request made for each ImageView, so an older preview does not replace a newer one.
    private static final Map<ImageView, Object> latestrequest = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Per-instance token; the handler compares it by identity with the map entry for the
     * ImageView.
     */
    private final Object request = new Object();

    ImageEditorGrungeTabGrungeAdapterPreview(Context c, Bitmap bm, ImageView iv, int res){

        context = c;
        bitmapscaled = bm;
        imageview = iv;
        resource = res;
        // Registered before the thread starts, so when any result is handled the map already holds
        // this token or a newer one.
        latestrequest.put(iv, request);

        try {

            bitmapgrungepreview = null;

            // Each pass through the runnable posts one message, and an exception that escapes the
            // work is reported to the handler as code 1.
            Runnable runnablegrungepreview = () -> {

                android.os.Bundle bundle = new Bundle();
                Message messagegrungepreview = Message.obtain();

                try{
                    bundle.putInt("action", run_grungepreview());
                    messagegrungepreview.setData(bundle);
                    handler_grungepreview.sendMessage(messagegrungepreview);
                }
                catch (Exception e){
                    bundle.putInt("action", 1);
                    messagegrungepreview.setData(bundle);
                    handler_grungepreview.sendMessage(messagegrungepreview);

                    new ClsError().add_error(context, "ImageEditorGrungeTabGrungeAdapterPreview" , "run",  e.getMessage(), 0,false, 3 );
                }

            };

            Thread grungepreview = new Thread(runnablegrungepreview);
            grungepreview.start();
        }
        catch (Exception e)
        {
            new ClsError().add_error(context, "ImageEditorGrungeTabGrungeAdapterPreview" , "ImageEditorGrungeTabGrungeAdapterPreview",  e.getMessage(), 0,false, 3 );
        }

    }

    /**
     * Copies the source onto a new ARGB_8888 bitmap of the same size, then scales the texture to a
     * square whose side is the larger dimension and centres it, so it covers the whole image and
     * the overflow is cropped. Example: a 200x100 source gives size 200, drawn at (0, -50), so 50
     * pixels of texture fall outside at the top and at the bottom. Returns 0 on success, 1 on null
     * input or error, 2 if interrupted.
     */
    private int run_grungepreview(){

        try {

            if (bitmapscaled == null) {
                return 1;
            }

            bitmapgrungepreview = Bitmap.createBitmap(bitmapscaled.getWidth(), bitmapscaled.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmapgrungepreview);

            Paint paint = ClsBitmapUtility.get_highqualitypaint(context);

            canvas.drawBitmap(bitmapscaled, 0, 0 , paint);

            Bitmap b = BitmapFactory.decodeResource(context.getResources(), resource);

            int size = Math.max(bitmapgrungepreview.getWidth(), bitmapgrungepreview.getHeight());

            b = Bitmap.createScaledBitmap(b, size, size , true);

            canvas.drawBitmap(b, ((float)(bitmapgrungepreview.getWidth() - size)) / 2, ((float)(bitmapgrungepreview.getHeight() - size)) / 2, paint);

            // Interruption point: if the thread has been interrupted, sleep throws and the method
            // returns 2.
            Thread.sleep(1);

            if (bitmapgrungepreview != null) {
                return 0;
            }
            else
            {
                return 1;
            }

        }
        catch (InterruptedException net_interruptedexception){
            return 2;
        }
        catch (Exception e){
            new ClsError().add_error(context, "ImageEditorGrungeTabGrungeAdapterPreview" , "run_grungepreview",  e.getMessage(), 0,false, 3 );
        }

        return 1;

    }

    /**
     * Set by a field initializer, which runs before the constructor body, so it exists before the
     * worker can send to it; the main looper makes setImageBitmap run on the UI thread.
     */
    private final Handler handler_grungepreview = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int action = 0;

            try {

                action = msg.getData().getInt("action");

                switch (action){

                    case 0:
                        // Skipped when a newer request has replaced this one for the same
                        // ImageView, or when the view is no longer in the weak map.
                        if (bitmapgrungepreview != null && latestrequest.get(imageview) == request){
                            imageview.setImageBitmap(bitmapgrungepreview);
                        }
                        break;
                    case 1:
                        new ClsError().add_error(context, "ImageEditorGrungeTabGrungeAdapterPreview" , "handler_grungepreview",  context.getResources().getString(R.string.handler_error), 0,false, 3 );
                        break;
                    // Interrupted previews are dropped without logging.
                    case 2:
                        break;
                }

            }
            catch (Exception e){
                new ClsError().add_error(context, "ImageEditorGrungeTabGrungeAdapterPreview" , "handler_grungepreview" , e.getMessage(), 0,false, 3 );
            }

            super.handleMessage(msg);

        }
    };

}
