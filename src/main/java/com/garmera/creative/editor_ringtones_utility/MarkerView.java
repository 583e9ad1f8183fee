/*
 * An ImageView that can take focus and passes its draw, focus, key and touch events to a single
 * MarkerListener, which does any moving. The view keeps only a key-repeat counter of its own. Each
 * callback is skipped while no listener is set, and the view still claims every touch event.
 */
package com.garmera.creative.editor_ringtones_utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {

    /**
     * Counts onKeyDown calls since the last onKeyUp, so a held D-pad key moves in growing steps.
     */
    private int keyRepeatCount;
    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (listener != null) {
            listener.onMarkerDraw();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The listener hears only of gained focus, and it hears before the superclass handles the
        // change.
        if (gainFocus && listener != null) {
            listener.onFocusGained(this);
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The step grows while the key keeps repeating
        keyRepeatCount += 1;
        // Integer division, then truncation: counts 1 and 2 give a step of 1, count 6 gives
        // sqrt(4) = 2, and count 16 gives sqrt(9) = 3.
        int delta = (int) Math.sqrt(1 + keyRepeatCount / 2);

        if (listener != null) {
            // Without a listener, the D-pad keys fall through to ImageView's default handling.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.onKeyMoveLeft(this, delta);

                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.onKeyMoveRight(this, delta);

                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    listener.onCenterPressed(this);

                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the counter, so the next press starts again at step 1.
        keyRepeatCount = 0;

        if (listener != null) {
            listener.onKeyReleased();
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus here triggers onFocusChanged, so the listener gets onFocusGained
                // before onTouchStart on a first touch.
                requestFocus();
                if (listener != null) {
                    // The value passed is the raw screen X, even though the listener parameter is
                    // named delta.
                    listener.onTouchStart(this, event.getRawX());
                }

                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchEnd(this);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onTouchMove(this, event.getRawX());
                }

                break;
        }

        // Returning true for every action, including unhandled ones, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    public interface MarkerListener {
        void onMarkerDraw();
        void onFocusGained(MarkerView marker);
        void onKeyMoveRight(MarkerView marker, int step);
        void onKeyMoveLeft(MarkerView marker, int step);
        void onCenterPressed(MarkerView marker);
        void onKeyReleased();
        void onTouchMove(MarkerView marker, float delta);
        void onTouchEnd(MarkerView marker);
        void onTouchStart(MarkerView marker, float delta);
    }
}
