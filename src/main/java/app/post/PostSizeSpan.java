/*
 * Scales covered text by a ratio of its normal size.
 */
package app.post;

import android.text.style.RelativeSizeSpan;

public class PostSizeSpan extends RelativeSizeSpan {

    public PostSizeSpan(float ratio) {
        super(ratio);
    }

}
