/*
 * Static helpers that configure paints and reshape bitmaps. applyGradient gives a caller's Paint a
 * linear or radial shader. getCircleBitmap and getRoundedCornerBitmap first draw a mask shape into
 * a new ARGB_8888 bitmap, then draw the source over it with SRC_IN, so only pixels under the mask
 * are kept. Both take their Paint from getHighQualityPaint. Each method catches its own exceptions
 * and reports them through ErrorLogger. The bitmap methods return null for a null input bitmap.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.garmera.creative.R;

import androidx.core.content.ContextCompat;

public abstract class BitmapUtility {

    /**
     * Orientation 1 runs top to bottom, 2 left to right, 3 from the top-left to the bottom-right
     * corner, and 4 radially from the centre. Every shader is anchored at 0,0. Any other
     * orientation only sets firstColor and leaves the paint's existing shader in place.
     */
    public static void applyGradient(Context context, Paint paint, int width, int height, int gradientOrientation, int firstColor, int secondColor) {
        if (paint != null) {
            try {
                paint.setColor(firstColor);
                if (gradientOrientation == 1){
                    paint.setShader(new LinearGradient( 0, 0, 0, height, firstColor, secondColor, Shader.TileMode.CLAMP));
                } else if (gradientOrientation == 2){
                    paint.setShader(new LinearGradient( 0, 0, width , 0, firstColor, secondColor, Shader.TileMode.CLAMP));
                }else if (gradientOrientation == 3){
                    paint.setShader(new LinearGradient( 0, 0, width , height, firstColor, secondColor, Shader.TileMode.CLAMP));
                } else if (gradientOrientation == 4) {
                    int radius;
                    if (width >= height) {
                        // Two thirds of the longer side, in int arithmetic with the multiply done
                        // first: a 300 x 200 area gives 600 / 3 = 200.
                        radius = width * 2/3;
                    } else {
                        radius = height * 2/3;
                    }
                    // The colors are reversed compared with the linear cases: secondColor sits at
                    // the centre and firstColor at the radius, and CLAMP keeps firstColor beyond
                    // it.
                    paint.setShader(new RadialGradient(width / 2f, height / 2f, radius, secondColor, firstColor, Shader.TileMode.CLAMP));
                }
            } catch (Exception error){
                new ErrorLogger().logError(context, "ClsBitmapUtility", "add_gradientpaint", error.getMessage(), 0, false, 3);
            }
        }
    }

    /**
     * Center-crops the bitmap to a square of its shorter side and clips that square to the
     * inscribed circle. For a 400 x 300 input the output is 300 x 300, the source window spans
     * columns 50 to 350, and the circle has radius 150 at 150,150.
     */
    public static Bitmap getCircleBitmap(Context context, Bitmap bitmap) {
        Bitmap output = null;
        try {
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                Rect srcRect, destRect;
                float radius;
                if (width > height) {
                    output = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
                    int left = (width - height) / 2;
                    int right = left + height;
                    srcRect = new Rect(left, 0, right, height);
                    destRect = new Rect(0, 0, height, height);
                    radius = height / 2f;
                } else {
                    output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                    int top = (height - width) / 2;
                    int bottom = top + width;
                    srcRect = new Rect(0, top, width, bottom);
                    destRect = new Rect(0, 0, width, width);
                    radius = width / 2f;
                }

                Canvas canvas = new Canvas(output);
                Paint paint = getHighQualityPaint(context);
                // Only this color's alpha matters, because SRC_IN later replaces the circle's
                // color with the source pixels.
                final int color = ContextCompat.getColor(context, R.color.colorPrimary);

                paint.setColor(color);
                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawCircle(radius, radius, radius, paint);

                // This is set only after the mask is drawn. SRC_IN keeps source pixels only where
                // the destination already has alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, srcRect, destRect, paint);
            }
        } catch (Exception error){
            new ErrorLogger().logError(context, "ClsBitmapUtility", "get_circlebitmap", error.getMessage(), 0, false, 3);
        }
        return output;
    }

    /**
     * Anti-aliasing smooths mask edges, and filtering smooths the scaled draw from srcRect to
     * destRect.
     */
    public static Paint getHighQualityPaint(Context context) {
        Paint paint = new Paint();
        try {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        } catch (Exception error){
            new ErrorLogger().logError(context, "ClsBitmapUtility", "get_highqualitypaint", error.getMessage(), 0, false, 3);
        }
        return paint;
    }

    /**
     * leftRight and topBottom are the x and y corner radii. The output keeps the source size, and
     * the mask uses the paint's default opaque color.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int leftRight, int topBottom) {
        Bitmap roundedBitmap = null;
        try {
            if (bitmap != null) {
                roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(roundedBitmap);
                Paint paint = getHighQualityPaint(context);
                RectF rect = new RectF(0, 0, roundedBitmap.getWidth(), roundedBitmap.getHeight());
                canvas.drawRoundRect(rect, leftRight, topBottom, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        } catch (Exception error){
            new ErrorLogger().logError(context, "ClsBitmapUtility", "get_roundedcornerbitmap", error.getMessage(), 0, false, 3);
        }
        return roundedBitmap;
    }

}
