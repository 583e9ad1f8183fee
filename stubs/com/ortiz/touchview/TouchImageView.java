/*
 * Stand-in for TouchImageView (the library is not served by the registry): an AppCompatImageView
 * that fits its image to the view and lets the user zoom it with a pinch or a double tap and pan
 * it with a drag. The zoom stays between 1 (the fitted image) and MAX_ZOOM, and a zoomed image is
 * kept covering the view (or centred where it is smaller than the view). It draws through the
 * image matrix, so getImageMatrix maps view points to image points.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    static final float MAX_ZOOM = 3f;
    static final float DOUBLE_TAP_ZOOM = 2f;

    private Matrix current;
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        current = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy((zoom > 1f ? 1f : DOUBLE_TAP_ZOOM) / zoom, e.getX(), e.getY());
                return true;
            }
        });
        resetZoom();
    }

    /** Back to the whole image fitted and centred in the view. */
    public void resetZoom() {
        if (current == null) {
            return;
        }
        zoom = 1f;
        current.reset();
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            current.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(current);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed, the drag pans the image instead of scrolling a parent pager.
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        super.onTouchEvent(event);
        return true;
    }

    /** Multiplies the zoom by factor around the focus point, within 1..MAX_ZOOM. */
    void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        float step = target / zoom;
        zoom = target;
        current.postScale(step, step, focusX, focusY);
        keepInView();
    }

    /** Moves the image by dx, dy, as far as it still covers the view. */
    void panBy(float dx, float dy) {
        current.postTranslate(dx, dy);
        keepInView();
    }

    private void keepInView() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            current.mapRect(r);
            current.postTranslate(fix(r.left, r.right, getWidth()), fix(r.top, r.bottom, getHeight()));
        }
        setImageMatrix(current);
    }

    /** The shift that centres a span smaller than the view, or closes a gap at either edge. */
    private static float fix(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
