/*
 * A clickable span that paints its text in a fixed color and, when tapped, passes the exact text
 * it covers to a listener. The span's range is read from the view's current text at click time, so
 * it follows the span if the text around it shifts.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ClsColorizeCharsClickableSpan extends ClickableSpan {

    private Context context;
    private int color;
    private OnColorizeClickListener colorizeclicklistener;

    public interface OnColorizeClickListener {

        void onColorizeClicked(String value);

    }

    ClsColorizeCharsClickableSpan(Context context, int color, OnColorizeClickListener colorizeclicklistener) {
        this.context = context;
        this.color = color;
        this.colorizeclicklistener = colorizeclicklistener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        try {
            // Only the color is set. Because super is not called, the ClickableSpan default
            // underline is not applied.
            ds.setColor(color);
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsColorizeCharsClickableSpan", "updateDrawState", ex.getMessage(), 0, false, 3);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Assumes the clicked view is a TextView whose text is Spanned, as LinkMovementMethod
            // delivers.
            TextView textview = (TextView) view;
            Spanned spanned = ( Spanned ) textview.getText();
            int nstart = spanned.getSpanStart(this);
            int nend = spanned.getSpanEnd(this);
            colorizeclicklistener.onColorizeClicked(textview.getText().subSequence(nstart,nend).toString());
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsColorizeCharsClickableSpan", "onClick", ex.getMessage(), 0, false, 3);
        }
    }

}
