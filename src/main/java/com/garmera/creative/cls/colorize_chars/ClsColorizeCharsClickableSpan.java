/*
 * A ClickableSpan that draws its range in a fixed color and size and reports its own text to a
 * listener when tapped.
 */
package com.garmera.creative.cls.colorize_chars;

import android.content.Context;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garmera.creative.cls.ClsError;

public class ClsColorizeCharsClickableSpan extends ClickableSpan {

    public interface OnColorizeClickListener {
        void onColorizeClicked(String value);
    }

    private final Context context;
    private final int color;
    private final float size;
    private final OnColorizeClickListener colorizeclicklistener;

    ClsColorizeCharsClickableSpan(Context context, int color, float size, OnColorizeClickListener colorizeclicklistener) {
        this.context = context;
        this.color = color;
        this.size = size;
        this.colorizeclicklistener = colorizeclicklistener;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        try {
            paint.setColor(color);
            paint.setTextSize(size);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsColorizeCharsClickableSpan", "updateDrawState", e.getMessage(), 0, false, 3);
        }
    }

    @Override
    public void onClick(@NonNull View widget) {
        try {
            if (this.colorizeclicklistener != null) {
                Spanned span = (Spanned) ((TextView) widget).getText();
                String value = span.subSequence(span.getSpanStart(this), span.getSpanEnd(this)).toString();
                this.colorizeclicklistener.onColorizeClicked(value);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsColorizeCharsClickableSpan", "onClick", e.getMessage(), 2, false, 3);
        }
    }
}
