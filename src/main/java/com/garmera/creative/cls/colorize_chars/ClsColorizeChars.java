/*
 * Keeps a TextView's hashtags, mentions and http(s) URLs marked with clickable, theme-colored
 * spans. A TextWatcher re-runs the marking on every text change. Each pass first strips this
 * class's spans and then scans the text again. Clicks reach ClsColorizeCharsClickableSpan, which
 * calls back into this class, and this class forwards the text to the listener given at
 * construction. get_validchars reads the marked substrings back out of the current spans.
 */
package com.garmera.creative.cls.colorize_chars;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.TextView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class ClsColorizeChars implements ClsColorizeCharsClickableSpan.OnColorizeClickListener {

    public final static int ADAPTERTYPE_NONE = 0;
    public final static int ADAPTERTYPE_TAG = 1;
    public final static int ADAPTERTYPE_MENTION = 2;

    /**
     * The listener supplied by callers. It has the same shape as the span's interface, and
     * onColorizeClicked bridges the two.
     */
    public interface OnColorizeClickListener {
        void onColorizeClicked(String value);
    }

    private final Context context;
    private final TextView textview;
    private final OnColorizeClickListener colorizeclicklistener;
    private final boolean tag;
    private final boolean mention;
    private final boolean url;

    public ClsColorizeChars(Context context, TextView textview, boolean tag, boolean mention, boolean url, OnColorizeClickListener colorizeclicklistener) {
        this.context = context;
        this.textview = textview;
        this.colorizeclicklistener = colorizeclicklistener;
        this.tag = tag;
        this.mention = mention;
        this.url = url;
        try {
            this.textview.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        colorize_text(s);
                    } catch (Exception e) {
                        new ClsError().add_error(context, "ClsColorizeChars", "onTextChanged", e.getMessage(), 0, false, 3);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Resets the text as SPANNABLE, so the casts of getText() to Spannable in the methods
            // below hold for the text present at construction.
            this.textview.setText(this.textview.getText(), TextView.BufferType.SPANNABLE);
            // LinkMovementMethod is what delivers taps to ClickableSpan.onClick. It is installed
            // only when a listener exists, so without one the spans are colored but not clickable.
            // The transparent highlight hides the tap highlight.
            if (colorizeclicklistener != null) {
                this.textview.setMovementMethod(LinkMovementMethod.getInstance());
                this.textview.setHighlightColor(Color.TRANSPARENT);
            }
            // Colors the initial text, clearing any spans already set on it so none are doubled.
            colorize_text(this.textview.getText());
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsColorizeChars", "ClsColorizeChars", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Removes only ClsColorizeCharsClickableSpan instances, leaving other spans in place, and then
     * marks the text again from scratch.
     */
    private void colorize_text(CharSequence charsequence) {
        try {
            final Spannable spannable = (Spannable) this.textview.getText();
            final ClsColorizeCharsClickableSpan[] listSpans = spannable.getSpans(0, charsequence.length(), ClsColorizeCharsClickableSpan.class);
            if (listSpans != null) {
                for (ClsColorizeCharsClickableSpan span : listSpans) {
                    spannable.removeSpan(span);
                }
            }
            colorize_charsvalid(charsequence);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsColorizeChars", "colorize_text", e.getMessage(), 0, false, 3);
        }
    }

    private void colorize_charsvalid(CharSequence charsequence) {
        try {
            int i = 0;
            // Stops one char before the end, because a '#' or '@' in the last position cannot be
            // followed by anything to mark.
            while (i < charsequence.length() -1) {
                char current = charsequence.charAt(i);
                // Because && binds before ||, this reads as (tag and '#') or (mention and '@'), so
                // each marker is honored only when its flag is set.
                if (this.tag && current == '#' || this.mention && current == '@') {
                    int nextchar = get_nextvalidchar(charsequence, i);
                    // Example: in "hi #cat_1 x" the '#' is at 3 and the scan stops at the space at
                    // 9. Since 9 - 3 = 6 > 1, the span covers "#cat_1". A bare "# " gives 4 - 3 =
                    // 1, so nothing is marked. Either way i jumps to nextchar.
                    if (nextchar - i > 1) {
                        colorize_charstoend(i, nextchar);
                    }
                    i = nextchar;
                } else
                    i++;
            }

            if (this.url) {
                final Matcher matcher = Patterns.WEB_URL.matcher(charsequence);
                while (matcher.find()) {
                    if (matcher.group().toLowerCase().startsWith("http://") || matcher.group().toLowerCase().startsWith("https://")) {
                        colorize_charstoend(matcher.start(), matcher.end());
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsColorizeChars", "colorize_charsvalid", e.getMessage(), 0, false, 3);
        }
    }

    private void colorize_charstoend(int start, int end) {
        try {
            final Spannable spannable = (Spannable) this.textview.getText();
            TypedValue tv = new TypedValue();
            // The colorTertiary attribute is resolved from the theme on each call, and the span
            // takes the TextView's own text size, so marked text differs only in color.
            this.context.getTheme().resolveAttribute(R.attr.colorTertiary, tv, true);
            spannable.setSpan(new ClsColorizeCharsClickableSpan(this.context, tv.data, this.textview.getTextSize(), this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsColorizeChars", "colorize_charstoend", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns the index of the first char after start that is not a letter, digit or '_', or the
     * text length when no such char follows. For example, "#ab" from 0 returns 3.
     */
    private int get_nextvalidchar(CharSequence charsequence, int start) {
        int nextchar = -1;
        try {
            int i = start +1;
            while (i < charsequence.length()) {
                char current = charsequence.charAt(i);
                if (!Character.isLetterOrDigit(current) && current != '_') {
                    nextchar = i;
                    break;
                }
                i++;
            }
            if (nextchar == -1) nextchar = charsequence.length();
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsColorizeChars", "get_nextvalidchar", e.getMessage(), 0, false, 3);
        }
        return nextchar;
    }

    /**
     * Returns each marked substring, including its leading '#' or '@', or the full URL. It returns
     * an empty list when nothing is marked or an error is logged.
     */
    public ArrayList<String> get_validchars() {
        ArrayList<String> arraylist = new ArrayList<>();
        try {
            String content = this.textview.getText().toString();
            final Spannable spannable = (Spannable) this.textview.getText();
            final ClsColorizeCharsClickableSpan[] listSpans = spannable.getSpans(0, content.length(), ClsColorizeCharsClickableSpan.class);
            if (listSpans != null) {
                for (ClsColorizeCharsClickableSpan span : listSpans) {
                    arraylist.add(content.substring(spannable.getSpanStart(span), spannable.getSpanEnd(span)));
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsColorizeChars", "get_validchars", e.getMessage(), 0, false, 3);
        }
        return arraylist;
    }

    // implementation of interface onColorizeClicked
    @Override
    public void onColorizeClicked(String value) {
        try {
            if (this.colorizeclicklistener != null) {
                this.colorizeclicklistener.onColorizeClicked(value);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsColorizeChars", "onColorizeClicked", e.getMessage(), 2, false, 3);
        }
    }
}
