/*
 * Gives a MultiAutoCompleteTextView two suggestion modes, chosen by whether the character just
 * before the cursor is '#' or '@'. initialize_textchanged sets the adapter from one of two lists
 * and returns a mode code: 1 for '#', 2 for '@', or the caller's own value when neither applies.
 * The caller must keep that code and pass it to find_tokenstart, which scans back to the matching
 * trigger. find_tokenstart, find_tokenend and set_tokenizer have the shapes of a tokenizer's
 * start, end and terminate steps. Each method catches its own exceptions, logs them through
 * ClsError and returns a fallback value.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

public class ClsMACTextViewUtility {

    /**
     * Delay in milliseconds before the synthetic touch in touch_mactextview runs.
     */
    private static final int FOCUS_DELAY = 100;
    /**
     * Used to build adapters, look up the input method service and log errors.
     */
    private final Context context;

    public ClsMACTextViewUtility(Context context) {
        this.context = context;
    }

    //initialize multi auto complete text view when textchanged.
    public int initialize_textchanged(MultiAutoCompleteTextView maTextView, int autocompletetype,
                                      ClsTraceTags clsTraceTags, ClsFollowingCreativeNickname clsFollowingCreativeNickname) {

        // Stays null unless a trigger character matches and its source reports its list ready, so
        // the current adapter is kept otherwise.
        ArrayList list = null;

        try {

            String text = maTextView.getText().toString();
            if (text.length() > 0) {
                // A cursor at 0 has no character before it, and the index > 0 test also excludes a
                // -1 selection. For example, "hi #" with the cursor at 4 gives lastCharacter "#".
                int index = maTextView.getSelectionEnd();
                if (index > 0) {
                    String lastCharacter = text.substring(index - 1, index);

                    if (lastCharacter.equals("#")) {

                        if (clsTraceTags.check_listtracetags()) {
                            list = clsTraceTags.get_listtracetags();
                            autocompletetype = 1;
                        }

                    } else if (lastCharacter.equals("@")) {

                        if (clsFollowingCreativeNickname.check_listarrayadaptercreativenickname()) {
                            list = clsFollowingCreativeNickname.get_listarrayadaptercreativenickname();
                            autocompletetype = 2;
                        }
                    }

                    // An empty list is not set either, so the previous suggestions stay in place.
                    if (list != null) {
                        if (list.size() > 0) {
                            maTextView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, list));
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMACTextViewUtility", "initialize_textchanged", e.getMessage(), 0, false, 3);
        }

        // Unchanged from the argument when no trigger matched or an exception occurred, so the
        // caller keeps its earlier mode.
        return autocompletetype;
    }

    //terminate the token with a space.
    public CharSequence set_tokenizer(CharSequence text) {

        try {
            // Counts back over trailing spaces. If any exist, the text is returned as is, so "#art
            // " stays "#art " while "#art" becomes "#art ". Empty text has no trailing space and
            // becomes " ".
            int i = text.length();
            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }
            if (i < text.length()) {
                return text;
            } else {
                if (text instanceof Spanned) {
                    // Copies the spans onto the new string so styling on a Spanned token survives
                    // the added space.
                    SpannableString string = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, string, 0);
                    return string;
                } else {
                    return text + " ";
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMACTextViewUtility", "set_tokenizer", e.getMessage(), 0, false, 3);
        }

        return text;
    }

    //find token start.
    public int find_tokenstart(CharSequence text, int cursor, int autocompletetype) {

        // For a mode other than 1 or 2, no scan runs and the cursor itself is returned, which
        // makes an empty token.
        int i = cursor;

        try {

            if (autocompletetype == 1) {

                i = cursor;

                // Scans left to just after the nearest '#'. Spaces do not stop the scan. For
                // example, "a #art" with the cursor at 6 stops at 3, so the token is "art".
                while (i > 0 && text.charAt(i - 1) != '#') {
                    i--;
                }

                // No '#' before the cursor leaves i at 0, so the cursor is returned and nothing is
                // replaced.
                if (i < 1 || text.charAt(i - 1) != '#') {
                    return cursor;
                }

            } else if (autocompletetype == 2) {

                i = cursor;

                while (i > 0 && text.charAt(i - 1) != '@') {
                    i--;
                }
                if (i < 1 || text.charAt(i - 1) != '@') {
                    return cursor;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMACTextViewUtility", "find_tokenstart", e.getMessage(), 0, false, 3);
        }

        return i;
    }

    //find token end (space or length of the text).
    public int find_tokenend(CharSequence text, int cursor) {

        try {

            int i = cursor;
            int len = text.length();

            // Returns the index of the first space at or after the cursor. For example, "#art
            // more" with the cursor at 1 gives 4. With no space, it returns the text length.
            while (i < len) {
                if (text.charAt(i) == ' ') {
                    return i;
                } else {
                    i++;
                }
            }

            return len;

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMACTextViewUtility", "find_tokenend", e.getMessage(), 0, false, 3);
        }

        return text.length();
    }

    //touch the mactextview.
    public void touch_mactextview(MultiAutoCompleteTextView maTextView) {

        try {

            maTextView.requestFocus();

            maTextView.postDelayed(() -> {

                try {

                    // Reads the selection before the synthetic touch so that it can be put back
                    // afterwards, even if the touch moves the cursor.
                    int start = maTextView.getSelectionStart();
                    int end = maTextView.getSelectionEnd();

                    // A down event then an up event at (0, 0), both stamped with the current
                    // uptime, act as one tap on the view after focus has been requested.
                    maTextView.dispatchTouchEvent(
                            MotionEvent.obtain(
                                    SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_DOWN, 0, 0, 0));
                    maTextView.dispatchTouchEvent(
                            MotionEvent.obtain(
                                    SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_UP, 0, 0, 0));

                    maTextView.setSelection(start, end);

                } catch (Exception e) {
                    new ClsError().add_error(context, "ClsMACTextViewUtility", "run", e.getMessage(), 0, false, 3);
                }

            }, FOCUS_DELAY);

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMACTextViewUtility", "touch_mactextview", e.getMessage(), 0, false, 3);
        }
    }

    //reset the mactextview.
    public void reset_mactextview(MultiAutoCompleteTextView maTextView) {

        try {

            // Clears the text first, then hides the soft keyboard for this view's window. If no
            // input method service is returned, only the text is cleared.
            maTextView.setText("");

            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(maTextView.getWindowToken(), 0);
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMACTextViewUtility", "reset_mactextview", e.getMessage(), 0, false, 3);
        }
    }
}
