/*
 * Draws one pixel column per waveform position of the current zoom level, starting at a scroll
 * offset, and colours each column by whether it lies in the selection. Selection, offset and
 * playback position are all in pixels of that level. setSoundFile must run before any size, zoom
 * or conversion method, because those read the sound file's zoom tables without checking. Zooming
 * rescales the stored pixel values by the ratio of the two levels' zoom factors. Touches, flings
 * and pinch steps only call the listener; the view changes no state of its own on touch.
 */
package com.garmera.creative.editor_ringtones_utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The ringtone editor's waveform: draws the loaded CheapSoundFile's heights at the sound file's
 * current zoom level, the selection between the start and end markers and the playback line, and
 * converts between pixels, time and frames at that level. Touches, flings and pinches go to the
 * WaveformListener.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();

        void waveformValuesChanged(double first, double second);
    }

    private final Paint gridPaint;
    private final Paint selectedPaint;
    private final Paint unselectedPaint;
    private final Paint playbackPaint;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    private CheapSoundFile soundFile;
    private WaveformListener listener;
    private float density = 1.0f;
    /**
     * First pixel of the current level shown at the view's left edge.
     */
    private int offset;
    /**
     * Selection bounds in pixels of the current level; a column is selected when start <= pos <
     * end.
     */
    private int selectionStart;
    private int selectionEnd;
    private int playbackPos = -1;
    private int durationSeconds;
    private boolean initialized;
    /**
     * Horizontal finger span at the last zoom step, the baseline that the next 40-pixel change is
     * measured against.
     */
    private float initialScaleSpan;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(false);
        gridPaint.setColor(Color.argb(0x40, 0x80, 0x80, 0x80));
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(false);
        selectedPaint.setColor(Color.rgb(0xF5, 0x7C, 0x00));
        unselectedPaint = new Paint();
        unselectedPaint.setAntiAlias(false);
        unselectedPaint.setColor(Color.rgb(0x9E, 0x9E, 0x9E));
        playbackPaint = new Paint();
        playbackPaint.setAntiAlias(false);
        playbackPaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Only the horizontal velocity is passed on.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null) {
                    listener.waveformFling(velocityX);
                }
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The pinch is measured on its horizontal span alone, taken as a positive width.
                initialScaleSpan = Math.abs(detector.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float span = Math.abs(detector.getCurrentSpanX());
                if (listener != null) {
                    // Each change of more than 40 pixels fires one zoom step and moves the
                    // baseline. For example, spreading from 100 to 190 pixels gives two zoom-ins,
                    // at just over 140 and just over 180; narrowing works the same way for zoom
                    // out.
                    if (span - initialScaleSpan > 40) {
                        listener.waveformZoomIn();
                        initialScaleSpan = span;
                    } else if (span - initialScaleSpan < -40) {
                        listener.waveformZoomOut();
                        initialScaleSpan = span;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch is tracked even while the
        // single-finger events below still reach the listener.
        scaleGestureDetector.onTouchEvent(event);
        // When the gesture detector reports the event handled, the touch is consumed here. This
        // happens on the up event that ends a fling, because onFling returns true, so the listener
        // gets waveformFling instead of waveformTouchEnd.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (listener != null) {
            // getAction is not masked, so the pointer-down and pointer-up of a second finger fall
            // to the default branch and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    listener.waveformTouchStart(event.getX());
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.waveformTouchMove(event.getX());
                    break;
                case MotionEvent.ACTION_UP:
                    listener.waveformTouchEnd();
                    break;
                default:
                    break;
            }
        }
        // Returning true keeps the following events of the gesture coming to this view after the
        // down event.
        return true;
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /** Takes the sound file and builds its zoom levels; the view starts at the file's level. */
    public void setSoundFile(CheapSoundFile soundFile) {
        this.soundFile = soundFile;
        // This builds the per-level tables that zoomFactor and maxPos read. Selection, scroll and
        // playback are then cleared; a playback of -1 draws no line while offset is not negative.
        soundFile.computeDoublesForAllZoomLevels();
        offset = 0;
        selectionStart = 0;
        selectionEnd = 0;
        playbackPos = -1;
        initialized = true;
    }

    public void applyDensity(float density) {
        // Zero or negative densities fall back to 1.
        this.density = density > 0 ? density : 1.0f;
    }

    public boolean isInitialized() {
        return initialized && soundFile != null;
    }

    private float zoomFactor() {
        return soundFile.mZoomFactorByZoomLevel[soundFile.mZoomLevel];
    }

    public int getTotalWidth() {
        return maxPos();
    }

    public int maxPos() {
        // Length in pixels of the waveform at the current level, the upper bound for offset plus
        // column in onDraw.
        return soundFile.mLenByZoomLevel[soundFile.mZoomLevel];
    }

    public boolean canZoomIn() {
        // Levels run from 0 to mNumZoomLevels - 1; zoomIn moves up one and zoomOut down one.
        return isInitialized() && soundFile.mZoomLevel < soundFile.mNumZoomLevels - 1;
    }

    public boolean canZoomOut() {
        return isInitialized() && soundFile.mZoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            changeLevel(soundFile.mZoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            changeLevel(soundFile.mZoomLevel - 1);
        }
    }

    /** Moves to another level, scaling the selection and keeping the middle of the view still. */
    private void changeLevel(int level) {
        // The ratio of the new and old zoom factors rescales every pixel value, and the middle
        // column keeps its content. With a width of 400 (half 200), offset 100 and ratio 2, the
        // middle pixel 300 becomes 600, and offset becomes 600 - 200 = 400.
        float before = zoomFactor();
        soundFile.mZoomLevel = level;
        float ratio = zoomFactor() / before;
        selectionStart = Math.round(selectionStart * ratio);
        selectionEnd = Math.round(selectionEnd * ratio);
        int half = getMeasuredWidth() / 2;
        offset = Math.round((offset + half) * ratio) - half;
        // Zooming out near the start can go negative: offset 100 and ratio 0.5 give 300 × 0.5 -
        // 200 = -50, which is clamped to 0.
        if (offset < 0) {
            offset = 0;
        }
        invalidate();
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    public int secondsToFrames(double seconds) {
        return soundFile.secondsToFrames(seconds);
    }

    public int secondsToPixels(double seconds) {
        // Pixels are zoom factor × seconds × frames per second, rounded half up by adding 0.5
        // before truncating. At 44100 Hz, 1152 samples per frame and factor 1, one second is 38.28
        // + 0.5, which gives 38 pixels.
        return (int) (zoomFactor() * seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // This is the inverse without rounding: with the same values, 38 pixels give 38 × 1152 /
        // 44100 ≈ 0.993 s.
        return pixels * (double) soundFile.getSamplesPerFrame() / (soundFile.getSampleRate() * zoomFactor());
    }

    public int millisecsToPixels(int msecs) {
        // This matches secondsToPixels with milliseconds divided by 1000, so 1000 ms also gives 38
        // pixels in that example.
        return (int) ((msecs * 1.0 * soundFile.getSampleRate() * zoomFactor()) / (1000.0 * soundFile.getSamplesPerFrame()) + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        // Delegated to the sound file, not computed from this view's zoomFactor.
        return soundFile.pixelsToMillisecs(pixels);
    }

    /**
     * Values are stored as given, without clamping, and no invalidate is called here.
     */
    public void setParameters(int start, int end, int offset, int durationSeconds) {
        this.selectionStart = start;
        this.selectionEnd = end;
        this.offset = offset;
        this.durationSeconds = durationSeconds;
    }

    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInitialized()) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        int length = maxPos();
        float factor = zoomFactor();

        // One grid line a second.
        if (durationSeconds > 0 || soundFile.getSampleRate() > 0) {
            double pixelsPerSecond = secondsToPixels(1.0);
            if (pixelsPerSecond > 0) {
                // First whole second at or right of the left edge: 38 pixels a second and offset
                // 100 give ceil(2.63) × 38 = 114, drawn at x = 14.
                double first = Math.ceil(offset / pixelsPerSecond) * pixelsPerSecond;
                for (double x = first; x < offset + width; x += pixelsPerSecond) {
                    canvas.drawLine((float) (x - offset), 0, (float) (x - offset), height, gridPaint);
                }
            }
        }

        // The loop stops at the view's width or the waveform's end, whichever comes first, so
        // columns past the end stay empty.
        for (int i = 0; i < width && offset + i < length; i++) {
            int pos = offset + i;
            Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : unselectedPaint;
            // The sound file's height is multiplied by half the view height, so a value of 1 spans
            // from the top edge to the bottom edge.
            float h = soundFile.getScaledHeight(factor, pos) * (height / 2f);
            // The extra pixel below the centre keeps a one-pixel mark for columns whose h is 0.
            canvas.drawLine(i, center - h, i, center + 1 + h, paint);
            if (pos == playbackPos) {
                canvas.drawLine(i, 0, i, height, playbackPaint);
            }
        }

        if (listener != null) {
            // Reached only when a sound file is set, after the columns are drawn.
            listener.waveformDraw();
        }
    }
}
