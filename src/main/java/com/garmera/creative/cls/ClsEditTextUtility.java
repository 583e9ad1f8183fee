/*
 * Focuses an EditText and, after a short delay, feeds it a synthetic touch down and up pair, then
 * puts back the selection it had before the touches. Failures before or inside the delayed step
 * are logged through ClsError with no toast.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

public class ClsEditTextUtility {

    /**
     * Milliseconds between requestFocus and the simulated tap. The tap runs later on the view's
     * message queue, not inside touch_edittext.
     */
    private static final int FOCUS_DELAY_MS = 100;

    public static void touch_edittext(final Context context, final EditText edittext) {
        try {

            edittext.requestFocus();

            // simulates a tap on the field after focusing it, keeping the current selection
            edittext.postDelayed(() -> {
                try {

                    // The selection is read before the touches because a tap on an EditText can
                    // move the cursor. It is restored once both events are sent.
                    final int start_selection = edittext.getSelectionStart();
                    final int end_selection = edittext.getSelectionEnd();

                    final long down_time = SystemClock.uptimeMillis();
                    // Both events sit at view coordinates 0,0 with meta state 0, which is the
                    // field's top-left corner. They are dispatched straight to the view rather
                    // than through the window.
                    MotionEvent motion_event_down = MotionEvent.obtain(down_time, down_time, MotionEvent.ACTION_DOWN, 0, 0, 0);
                    edittext.dispatchTouchEvent(motion_event_down);

                    final long up_time = SystemClock.uptimeMillis();
                    MotionEvent motion_event_up = MotionEvent.obtain(up_time, up_time, MotionEvent.ACTION_UP, 0, 0, 0);
                    edittext.dispatchTouchEvent(motion_event_up);

                    edittext.setSelection(start_selection, end_selection);
                }
                catch (Exception e) {
                    new ClsError().add_error(context, ClsEditTextUtility.class.getSimpleName(), "run", e.getMessage(), ClsError.ERRORTYPE_UNSPECIFIED, false, 3);
                }
            }, FOCUS_DELAY_MS);
        }
        catch (Exception e) {
            new ClsError().add_error(context, ClsEditTextUtility.class.getSimpleName(), "touch_edittext", e.getMessage(), ClsError.ERRORTYPE_UNSPECIFIED, false, 3);
        }
    }
}
