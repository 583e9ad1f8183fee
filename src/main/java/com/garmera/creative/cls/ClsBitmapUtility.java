/*
 * Static helpers that draw into new ARGB_8888 bitmaps: a centred circle crop and a rounded-corner
 * copy. Both mask by drawing the shape first and then the source with SRC_IN, so only pixels
 * inside the shape survive. get_highqualitypaint supplies the anti-aliased Paint both use, and
 * add_gradientpaint puts a solid color or a gradient shader on a Paint, chosen by a ClsColorPicker
 * gradient code. A null input bitmap returns null, and exceptions are logged through ClsError.
 */
package com.garmera.creative.cls;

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

public class ClsBitmapUtility {

    public static Bitmap get_circlebitmap(Context context, Bitmap bitmap) {

        Bitmap returnvalue = null;

        if (bitmap != null) {

            try {

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                Rect source;
                Rect destination;

                int rounded;
                float radius;

                // Crops the centred square of the shorter side: 300x200 gives a 200x200 result
                // with rounded = 50, source (50,0,250,200) and radius 100; for 301x200, integer
                // division still gives 50, so the last column is dropped.
                if (width > height) {

                    returnvalue = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);

                    rounded = (width - height) / 2;

                    source = new Rect(rounded, 0, rounded + height, height);
                    destination = new Rect(0, 0, height, height);

                    radius = height / 2f;

                } else {

                    returnvalue = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);

                    rounded = (height - width) / 2;

                    source = new Rect(0, rounded, width, rounded + width);
                    destination = new Rect(0, 0, width, width);

                    radius = width / 2f;

                }

                Canvas canvas = new Canvas(returnvalue);
                Paint paint = get_highqualitypaint(context);
                // Under SRC_IN only the circle's coverage matters; the bitmap's pixels replace
                // this color.
                paint.setColor(context.getResources().getColor(R.color.colorPrimary));

                // Clears to fully transparent so everything outside the circle stays transparent.
                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawCircle(radius, radius, radius, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, source, destination, paint);

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsBitmapUtility", "get_circlebitmap", e.getMessage(), 0, false, 3);
            }

        }

        return returnvalue;

    }

    /**
     * rx and ry are the corner radii in pixels; the output has the same size as the input.
     */
    public static Bitmap get_roundedcornerbitmap(Context context, Bitmap bitmap, int rx, int ry) {

        Bitmap returnvalue = null;

        if (bitmap != null) {

            try {

                returnvalue = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(returnvalue);
                Paint paint = get_highqualitypaint(context);

                // The Paint's default opaque color serves as the mask shape.
                canvas.drawRoundRect(new RectF(0, 0, returnvalue.getWidth(), returnvalue.getHeight()), rx, ry, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, 0, 0, paint);

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsBitmapUtility", "get_roundedcornerbitmap", e.getMessage(), 0, false, 3);
            }
        }
        return returnvalue;

    }

    /**
     * Returns a new Paint on each call, so callers can set its color or xfermode without affecting
     * other users.
     */
    public static Paint get_highqualitypaint(Context context) {

        Paint paint = new Paint();

        try {

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsBitmapUtility", "get_highqualitypaint", e.getMessage(), 0, false, 3);
        }

        return paint;

    }

    /**
     * The start color is set in every case, so GRADIENT_NONE and unknown codes give a solid fill;
     * they also leave any shader already on the paint in place.
     */
    public static void add_gradientpaint(Context context, Paint paint, int width, int height, int gradientlayout, int colorgradientstart, int colorgradientend) {

        if (paint != null) {

            try {

                paint.setColor(colorgradientstart);

                switch (gradientlayout) {

                    case ClsColorPicker.GRADIENT_NONE:

                        break;

                    case ClsColorPicker.GRADIENT_HORIZONTAL:

                        // This gradient varies along the y axis, from the start color at the top
                        // to the end color at the bottom; the next case varies along x, from left
                        // to right.
                        paint.setShader(new LinearGradient(0, 0, 0, height, colorgradientstart, colorgradientend, Shader.TileMode.CLAMP));

                        break;

                    case ClsColorPicker.GRADIENT_VERTICAL:

                        paint.setShader(new LinearGradient(0, 0, width, 0, colorgradientstart, colorgradientend, Shader.TileMode.CLAMP));

                        break;

                    case ClsColorPicker.GRADIENT_DIAGONAL:

                        paint.setShader(new LinearGradient(0, 0, width, height, colorgradientstart, colorgradientend, Shader.TileMode.CLAMP));

                        break;

                    case ClsColorPicker.GRADIENT_RADIAL:

                        int radius;

                        // The radius is two thirds of the longer side: 300x200 gives 200, centred
                        // at (150,100).
                        if (width >= height) {
                            radius = width * 2 / 3;
                        } else {
                            radius = height * 2 / 3;
                        }

                        // Colors are passed end first, so the end color sits at the centre and the
                        // start color at the rim and beyond, clamped.
                        paint.setShader(new RadialGradient(width / 2f, height / 2f, radius, colorgradientend, colorgradientstart, Shader.TileMode.CLAMP));

                        break;

                    default:

                        break;
                }

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsBitmapUtility", "add_gradientpaint", e.getMessage(), 0, false, 3);
            }

        }

    }

}
