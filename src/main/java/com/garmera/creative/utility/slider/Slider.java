package com.garmera.creative.utility.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Written from its callers and layouts: material's Slider that can draw its active track from the
 * middle of its range to the thumb (for values on both sides of a neutral middle) instead of from
 * the start.
 */
public class Slider extends com.google.android.material.slider.Slider {

    private boolean fromCenter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Slider(Context context) {
        super(context);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void drawProgressFromCenter(boolean fromCenter) {
        this.fromCenter = fromCenter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!fromCenter || getValueTo() <= getValueFrom()) return;
        // Over the track drawn from the start: the part up to the middle goes back to the inactive
        // colour, and the part between the middle and the thumb takes the active colour.
        float left = getTrackSidePadding();
        float width = getWidth() - 2f * getTrackSidePadding();
        float y = getHeight() / 2f;
        float range = getValueTo() - getValueFrom();
        float middle = left + width / 2f;
        float thumb = left + width * (getValue() - getValueFrom()) / range;
        paint.setStrokeWidth(getTrackHeight());
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getTrackInactiveTintList().getDefaultColor());
        canvas.drawLine(left, y, Math.min(middle, thumb), y, paint);
        paint.setColor(getTrackActiveTintList().getDefaultColor());
        canvas.drawLine(Math.min(middle, thumb), y, Math.max(middle, thumb), y, paint);
    }
}
