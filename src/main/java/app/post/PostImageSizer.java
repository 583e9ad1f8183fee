/*
 * Computes display dimensions for an image: the given size is shrunk in proportion to fit the
 * inner width of focusView, then scaled by imageSize percent, and the results are read back
 * through the getters. With a null focusView the size is returned unchanged. Any exception leaves
 * the input size in place after logging.
 */
package app.post;

import android.app.Activity;
import android.view.View;

import app.core.ErrorLogger;

public class PostImageSizer {

    private int width;
    private int height;

    public PostImageSizer(Activity activity, int width, int height, int imageSize, View focusView) {

        this.width = width;
        this.height = height;

        try {

            if(focusView != null) {

                // Inner width leaves out horizontal padding. Zero or less, as for a view not yet
                // laid out, skips fitting.
                int layout_width = focusView.getWidth() - (focusView.getPaddingLeft() + focusView.getPaddingRight());

                if(layout_width > 0) {

                    if (width > layout_width) {

                        // Scale is a percent: width 800 fitted into a layout width of 400 gives
                        // 50.0, so height 600 becomes 300 and width becomes 400.
                        double scale = ((layout_width * 100) / (double) width);
                        this.height = (int) ((height * scale) / 100);
                        this.width = layout_width;

                    }
                    else {
                        this.width = width;
                        this.height = height;
                    }

                }
                else {
                    this.width = width;
                    this.height = height;
                }

                // imageSize is a percent applied after fitting, with the result truncated: 50
                // turns 400x200 into 200x100.
                this.width = (this.width * imageSize)/100;
                this.height = (this.height * imageSize)/100;

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsPostImageResize", "ClsPostImageResize", e.getMessage(), 0, false, 3);
        }

    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
