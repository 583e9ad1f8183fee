/*
 * Highlights hashtags, mentions and http or https links in a TextView in the theme's primary
 * color, and can make them clickable. The constructor switches the view to spannable text,
 * installs a text watcher and colors the current text. On each text change, every character-style
 * span is cleared and the whole text is scanned again. When a listener is supplied, each highlight
 * is a clickable span that calls back into this object, which passes the tapped word on.
 * get_validchars reads the highlighted words back from the spans.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.TextView;

import com.garmera.creative.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ClsColorizeChars implements ClsColorizeCharsClickableSpan.OnColorizeClickListener {

    private Context context;
    private TextView textview;
    private OnColorizeClickListener colorizeclicklistener;
    /**
     * These flags choose what is highlighted: words starting with '#', words starting with '@',
     * and, with url below, web links.
     */
    private boolean tag;
    private boolean mention;

    public interface OnColorizeClickListener {

        void onColorizeClicked(String value);

    }

    private boolean url;

    public ClsColorizeChars(Context context, TextView textview, boolean tag, boolean mention, boolean url, OnColorizeClickListener colorizeclicklistener) {
        this.context = context;
        this.textview = textview;
        this.colorizeclicklistener = colorizeclicklistener;

        this.tag = tag;
        this.mention = mention;
        this.url = url;

        try {
            textview.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (s.length() > 0) {
                            colorize_text(s);
                        }
                    } catch (Exception ex) {
                        new ClsError().add_error(context, "ClsColorizeChars", "onTextChanged", ex.getMessage(), 0, false, 3);
                    }
                }

                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            });

            // Setting the text again as SPANNABLE is what lets the (Spannable) casts in
            // colorize_text, colorize_charstoend and get_validchars succeed.
            textview.setText(textview.getText(), TextView.BufferType.SPANNABLE);
            if (colorizeclicklistener != null) {
                // LinkMovementMethod routes taps to the clickable spans. A transparent highlight
                // hides the box drawn while a span is pressed.
                textview.setMovementMethod(LinkMovementMethod.getInstance());
                textview.setHighlightColor(Color.TRANSPARENT);
            }

            colorize_text(textview.getText());
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsColorizeChars", "ClsColorizeChars", ex.getMessage(), 0, false, 3);
        }
    }

    private void colorize_text(CharSequence s) {
        try {
            Spannable spannable = ( Spannable ) textview.getText();
            // Removing every CharacterStyle span before each scan stops duplicate spans from
            // piling up on each keystroke. This also removes the clickable spans, since they
            // extend CharacterStyle.
            CharacterStyle[] spans = spannable.getSpans(0, s.length(), CharacterStyle.class);
            for (CharacterStyle ss : spans) {
                spannable.removeSpan(ss);
            }

            colorize_charsvalid(s);

        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsColorizeChars", "colorize_text", ex.getMessage(), 0, false, 3);
        }
    }

    private void colorize_charsvalid(CharSequence s) {
        try {
            int nindex = 0;

            // Finds a trigger character, then jumps past the word it starts. For "hi #cat_1 x",
            // the '#' at 3 gives an end of 9, so 3..9 ("#cat_1") is colored and scanning resumes
            // at 9. A lone '#' followed by a space gives a one-character span.
            while (nindex < s.length() - 1) {

                char cchar = s.charAt(nindex);
                nindex++;

                if ((tag && cchar == '#') || (mention && cchar == '@')) {
                    int tmp = get_nextvalidchar(s, nindex - 1);
                    colorize_charstoend(nindex - 1, tmp);
                    nindex = tmp;
                }

            }

            if (url) {
                Matcher matcher = Patterns.WEB_URL.matcher(s);
                while (matcher.find()) {
                    // Patterns.WEB_URL also matches bare host names. Only matches with an explicit
                    // http or https scheme are colored, and the scheme is compared
                    // case-insensitively.
                    if (matcher.group().toLowerCase().startsWith("http://") || matcher.group().toLowerCase().startsWith("https://")) {
                        String match = matcher.group();
                        // The position comes from the matcher, so each occurrence of the matched
                        // text gets its own span.
                        int start = matcher.start();
                        int end = start + match.length();
                        colorize_charstoend(start, end);
                    }
                }
            }

        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsColorizeChars", "colorize_charsvalid", ex.getMessage(), 0, false, 3);
        }
    }

    private void colorize_charstoend(int start, int end) {
        try {
            Spannable spannable = (Spannable) textview.getText();

            TypedValue typedvalue = new TypedValue();
            // The theme's colorPrimary is resolved again for every span. With resolveRefs set to
            // true, typedvalue.data holds the final color.
            context.getTheme().resolveAttribute(R.attr.colorPrimary, typedvalue, true);

            if (colorizeclicklistener != null) {
                // SPAN_EXCLUSIVE_EXCLUSIVE stops typing at either edge from stretching the
                // highlight. The scan on each change rebuilds the spans anyway.
                spannable.setSpan(new ClsColorizeCharsClickableSpan(context, typedvalue.data, this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannable.setSpan(new ForegroundColorSpan(typedvalue.data), start, end , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsColorizeChars", "colorize_charstoend", ex.getMessage(), 0, false, 3);
        }
    }

    private int get_nextvalidchar(CharSequence s, int index) {

        int result;

        try {
            result =  - 1;
            // Starts just after the trigger character and stops at the first character that is not
            // a letter, digit or underscore. That index is the exclusive end; if the word runs to
            // the end, it is the text length.
            index++;

            while (index < s.length()) {
                boolean check = Character.isLetterOrDigit(s.charAt(index)) || s.charAt(index) == '_';
                if (!check) {
                    break;
                }

                index++;
            }

            if (index != -1) {
                result = index;
            } else {
                result = s.length();
            }
        } catch (Exception ex) {
            result =  - 1;
            new ClsError().add_error(context, "ClsColorizeChars", "get_nextvalidchar", ex.getMessage(), 0, false, 3);
        }

        return result;
    }

    public List<String> get_validchars() {

        List<String> itemvalid = new ArrayList<>();

        try {
            String s = textview.getText().toString();
            Spannable spannable = (Spannable) textview.getText();
            CharacterStyle[] spans = spannable.getSpans(0, s.length(), CharacterStyle.class);
            for (CharacterStyle ss : spans) {
                // Each highlighted span's text is returned with its trigger character, such as
                // "#cat_1", in the order getSpans gives.
                itemvalid.add(s.substring(spannable.getSpanStart(ss), spannable.getSpanEnd(ss)));
            }
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsColorizeChars", "get_validchars", ex.getMessage(), 0, false, 3);
        }

        return itemvalid;
    }

    @Override
    public void onColorizeClicked(String value) {
        // Only a clickable span calls this, and those exist only when the listener is non-null.
        colorizeclicklistener.onColorizeClicked(value);
    }

}
