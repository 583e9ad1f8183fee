/*
 * Draws the vignette_overlay drawable over the image. The drawable is decoded, scaled to the
 * input's width and height, and drawn with the given alpha. The input bitmap itself is drawn on
 * and returned, so it must be mutable, since Canvas rejects immutable bitmaps.
 */
package app.image.filter;

import app.filter.ImageFilter;

import com.garmera.creative.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class OverlayFilter implements ImageFilter {

    private Context context;
    private int alpha;

    public OverlayFilter(Context context, int alpha) {
        this.context = context;
        this.alpha = alpha;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {

        // The resource is decoded and scaled again on every apply call.
        Bitmap overlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_overlay);
        overlay = Bitmap.createScaledBitmap(overlay, bitmap.getWidth(), bitmap.getHeight(), true);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Paint alpha runs from 0 (overlay invisible) to 255 (fully opaque).
        paint.setAlpha(alpha);
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(overlay, 0, 0, paint);

        return bitmap;

    }
}
