package app.mockup2;

import app.core.ErrorLogger;
import app.settings.ColorSettings;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

public class MockupEditor {
    private int gradient;
    private int colorStart;
    private int colorEnd;
    private Uri image;
    private int blurRadius;
    private ColorSettings textLayer;

    public MockupEditor() {
        this.gradient = 0;
        this.colorStart = Color.BLACK;
        this.colorEnd = Color.BLACK;
        this.image = null;
        this.blurRadius = 0;
        this.textLayer = null;
    }

    /**
     * The Uri is shared. The text layer is cloned, so edits on the copy's text layer leave the
     * original alone. If a step throws, the copy keeps defaults for the remaining fields.
     */
    public MockupEditor copy(Context context) {
        MockupEditor copy = new MockupEditor();

        try {
            copy.setBackgroundGradient(this.getBackgroundGradient());
            copy.setBackgroundColorStart(this.getBackgroundColorStart());
            copy.setBackgroundColorEnd(this.getBackgroundColorEnd());
            copy.setImage(this.getImage());
            copy.setBackgroundBlur(this.getBackgroundBlur());

            if (this.getTextLayer() != null) { copy.setTextLayer(this.getTextLayer().clone()); }
            else { copy.setTextLayer(null);}
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMockupEditor", "clone", e.getMessage(), 0, false, 3);
        }

        return copy;
    }

    public int getZeroValue() {
        return 0;
    }

    public int getOneValue() {
        return 1;
    }

    /**
     * Fixed upper bound of 25 for the background blur.
     */
    public int getMaxBackgroundBlur() {
        return 25;
    }

    public boolean hasBackgroundBlur() {
        return this.blurRadius > 0;
    }

    public boolean hasImage() {
        return this.image != null;
    }

    public int getBackgroundGradient() {
        return this.gradient;
    }

    public int getBackgroundColorStart() {
        return this.colorStart;
    }

    public int getBackgroundColorEnd() {
        return this.colorEnd;
    }

    public Uri getImage() {
        return this.image;
    }

    public int getBackgroundBlur() {
        return this.blurRadius;
    }

    /**
     * Groups the blur radius in steps of five. Radii up to 5, including 0 and negatives, give 2.
     * 6–10 give 3, 11–15 give 4, 16–20 give 5, and above 20 gives 6. For example, 12 gives 4.
     */
    public int getBackgroundBlurLevel() {
        if (this.blurRadius > 20) { return 6; }
        else if (this.blurRadius > 15) { return 5; }
        else if (this.blurRadius > 10) { return 4; }
        else if (this.blurRadius > 5) { return 3; }
        else { return 2; }
    }

    public ColorSettings getTextLayer() { return this.textLayer; }

    public void setBackgroundGradient(int gradient) {
        this.gradient = gradient;
    }

    public void setBackgroundColorStart(int colorStart) {
        this.colorStart = colorStart;
    }

    public void setBackgroundColorEnd(int colorEnd) {
        this.colorEnd = colorEnd;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    public void setBackgroundBlur(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setTextLayer(ColorSettings textLayer) {
        this.textLayer = textLayer;
    }

    // The names the editor screens call, each on the field that holds it: the background's
    // gradient type in gradient, its two colours in colorStart and colorEnd, its image in image,
    // its blur in blurRadius, the text layer in textLayer.
    public int getGradient() { return getBackgroundGradient(); }
    public int getGradientOrientation() { return getBackgroundGradient(); }
    public int getColorStart() { return getBackgroundColorStart(); }
    public int getGradientColor1() { return getBackgroundColorStart(); }
    public int getColorEnd() { return getBackgroundColorEnd(); }
    public int getGradientColor2() { return getBackgroundColorEnd(); }
    public Uri getBackgroundImageUri() { return getImage(); }
    public boolean hasBackgroundImage() { return hasImage(); }
    public boolean isBlurEnabled() { return hasBackgroundBlur(); }
    public int getBlurRadius() { return getBackgroundBlur(); }
    public int getBlurScale() { return getBackgroundBlurLevel(); }
    public int getBlurMin() { return getZeroValue(); }
    public int getBlurStep() { return getOneValue(); }
    public int getBlurMax() { return getMaxBackgroundBlur(); }
    public ColorSettings getSelectedText() { return getTextLayer(); }    public void setGradient(int gradient) { setBackgroundGradient(gradient); }
    public void setColorStart(int color) { setBackgroundColorStart(color); }
    public void setColorEnd(int color) { setBackgroundColorEnd(color); }
}
