/*
 * Provides helpers for a MultiAutoCompleteTextView in which '#' starts a tag and '@' starts a
 * nickname. They find token bounds for a tokenizer, choose the suggestion list from the character
 * before the cursor, append a space after a chosen token, clear the field and refocus it. The
 * on_suggestions integer that updateSuggestions takes and returns holds the mode, 1 for tags and 2
 * for nicknames. These are the same codes findTokenStart expects as captiontype. Each method logs
 * exceptions through ErrorLogger and returns a neutral value such as the cursor or the unchanged
 * text.
 */
package app.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

public class MacTextViewUtility {

    private final Context context;

    public MacTextViewUtility(Context c) {

        this.context = c;
    }

    /**
     * A token ends at the first space at or after cursor, or at the end of the text; for example,
     * "#cat dog" with cursor 1 returns 4.
     */
    public int findTokenEnd(CharSequence text, int cursor) {
        try {
            int len = text.length();
            int i;

            for (i = cursor; i < len; i++) {
                if (text.charAt(i) == ' ') {
                    return i;
                }
            }

            return len;
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsMACTextViewUtility", "find_tokenend", e.getMessage(), 0, false, 3);
            return text.length();
        }
    }

    public int findTokenStart(CharSequence text, int cursor, int captiontype) {
        try {
            int i;

            if (captiontype == 1) {
                // Walks left until the character before i is the marker or i reaches 0; for "hi
                // #ca" with cursor 6 it stops at 4, just after the '#'.
                for (i = cursor; i > 0 && text.charAt(i - 1) != '#'; i--) ;

                // With no marker to the left, the loop ends at 0 and the cursor itself is
                // returned, giving an empty token.
                if (i < 1 || text.charAt(i - 1) != '#') {
                    return cursor;
                } else {
                    return i;
                }
            } else if (captiontype == 2) {
                for (i = cursor; i > 0 && text.charAt(i - 1) != '@'; i--) ;

                if (i < 1 || text.charAt(i - 1) != '@') {
                    return cursor;
                } else {
                    return i;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsMACTextViewUtility", "find_tokenstart", e.getMessage(), 0, false, 3);
        }
        // Any captiontype other than 1 or 2 also returns cursor unchanged.
        return cursor;
    }

    public int updateSuggestions(MultiAutoCompleteTextView mactextview, int on_suggestions, TraceTags traceTags, FollowingNicknameManager followingnicknamemanager) {
        try {
            String caption = mactextview.getText().toString();

            if (!caption.isEmpty()) {
                ArrayList<String> arrayentry = null;
                // This is the selection end, so the check looks at the character just before the
                // cursor, not at the last character of the caption.
                int text_length = mactextview.getSelectionEnd();
                if (text_length > 0) {
                    String current_character = caption.substring(text_length - 1, text_length);
                    if (current_character.equals("#")) {
                        // The mode changes only when a non-empty list is available; otherwise
                        // on_suggestions is returned as it came in and the previous adapter stays
                        // in place.
                        if (traceTags.hasTags()) {
                            on_suggestions = 1;
                            arrayentry = traceTags.getTags();
                        }
                    } else if (current_character.equals("@")) {
                        if (followingnicknamemanager.hasFollowing()) {
                            on_suggestions = 2;
                            arrayentry = followingnicknamemanager.getFollowingNicknames();
                        }
                    }

                    if (arrayentry != null && !arrayentry.isEmpty()) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.context, android.R.layout.simple_dropdown_item_1line, arrayentry);
                        mactextview.setAdapter(adapter);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsMACTextViewUtility", "initialize_textchanged", e.getMessage(), 0, false, 3);
        }
        return on_suggestions;
    }

    public void resetTextView(MultiAutoCompleteTextView mactextview) {
        try {
            mactextview.setText("");
            // After the text is cleared, the soft keyboard is hidden for this view's window; the
            // null check covers a missing input service.
            InputMethodManager imm = (InputMethodManager) this.context.getSystemService(this.context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mactextview.getWindowToken(), 0);
            }
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsMACTextViewUtility", "reset_mactextview", e.getMessage(), 0, false, 3);
        }
    }

    public CharSequence appendTokenTerminator(CharSequence text) {
        try {

            int len = text.length();
            // move back over trailing spaces

            while (len > 0 && text.charAt(len - 1) == ' ') {
                len--;
            }

            // if there is already a space here, leave it alone

            if (len < text.length()) {
                // Any trailing space, even several, returns the text unchanged; "abc" becomes "abc
                // " while "abc  " stays as it is.
                return text;
            } else {
                // See if CharSequence has Spans

                if (text instanceof Spanned) {
                    // Check if sp includes any Object Spans.  If it is, manually try to add space with Spans.
                    SpannableString sp = new SpannableString(text + " ");
                    // Spans are copied to the same offsets, which remain valid because the space
                    // is only appended at the end.
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                    return sp;
                } else {
                    // just append a space if no need of spans
                    return text + " ";
                }
            }
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsMACTextViewUtility", "set_tokenizer", e.getMessage(), 0, false, 3);
        }
        return text;
    }

    public void refocus(MultiAutoCompleteTextView mactextview) {
        try {
            mactextview.requestFocus();
            // The taps run 100 ms later on the view's message queue, after the focus request has
            // been posted.
            mactextview.postDelayed(() -> {
                try {
                    // The selection is saved before the synthetic tap at (0,0) and restored after
                    // it, so the cursor ends up where it was.
                    int cursorStart = mactextview.getSelectionStart();
                    int cursorEnd = mactextview.getSelectionEnd();
                    mactextview.dispatchTouchEvent(android.view.MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
                    mactextview.dispatchTouchEvent(android.view.MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 0, 0, 0));
                    mactextview.setSelection(cursorStart, cursorEnd);
                } catch (Exception e) {
                    new ErrorLogger().log_error(this.context, "ClsMACTextViewUtility", "run", e.getMessage(), 0, false, 3);
                }
            }, 100);
        } catch (Exception e) {
            new ErrorLogger().log_error(this.context, "ClsMACTextViewUtility", "touch_mactextview", e.getMessage(), 0, false, 3);
        }
    }

    // The same calls under the other names the screens use.
    public int updateTokenStart(MultiAutoCompleteTextView mactextview, int on_suggestions, TraceTags traceTags, FollowingNicknameManager followingnicknamemanager) { return updateSuggestions(mactextview, on_suggestions, traceTags, followingnicknamemanager); }
    public int onTextChanged(MultiAutoCompleteTextView mactextview, int on_suggestions, TraceTags traceTags, FollowingNicknameManager followingnicknamemanager) { return updateSuggestions(mactextview, on_suggestions, traceTags, followingnicknamemanager); }
    public CharSequence terminateToken(CharSequence text) { return appendTokenTerminator(text); }
    public void showKeyboard(MultiAutoCompleteTextView mactextview) { refocus(mactextview); }
    public void clearText(MultiAutoCompleteTextView mactextview) { resetTextView(mactextview); }
}
