/*
 * Focuses an EditText, then 100 ms later sends it a synthetic tap at (0, 0) and places the caret
 * after the last character. A null view does nothing.
 */
package app.core;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

public abstract class EditTextUtility {
    public static void focusEditText(Context context, EditText edittext_view) {
        if (edittext_view != null) {
            try {
                edittext_view.requestFocus();
                edittext_view.postDelayed(() -> {
                    try {
                        // The length is read before the tap because the tap itself can move the
                        // caret. setSelection then puts the caret back at the end, for example
                        // after position 5 for "hello".
                        int text_length;
                        if (edittext_view.getText() != null) {
                           text_length = edittext_view.getText().length();
                        } else {
                            text_length = edittext_view.getSelectionEnd();
                        }

                        edittext_view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                        edittext_view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                        edittext_view.setSelection(text_length, text_length);
                    } catch (Exception e) {new ErrorLogger().logError(context, "ClsEditTextUtility", "run", e.getMessage(), 0, false, 3);}
                }, 100L);
            } catch (Exception e) {new ErrorLogger().logError(context, "ClsEditTextUtility", "touch_edittext", e.getMessage(), 0, false, 3);}
        }
    }
}
