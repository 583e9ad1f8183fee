package app.mockup2;

import app.core.ErrorLogger;
import app.settings.ColorSettings;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

public class MockupEditor {
    private int offset;
    private int fillColor;
    private int strokeColor;
    private Uri image;
    private int layers;
    private ColorSettings layer;

    public MockupEditor() {
        this.offset = 0;
        this.fillColor = Color.BLACK;
        this.strokeColor = Color.BLACK;
        this.image = null;
        this.layers = 0;
        this.layer = null;
    }

    /**
     * The Uri is shared. The layer settings are cloned, so edits on the copy's layer leave the
     * original alone. If a step throws, the copy keeps defaults for the remaining fields.
     */
    public MockupEditor copy(Context context) {
        MockupEditor copy = new MockupEditor();

        try {
            copy.setOffset(this.getOffset());
            copy.setFillColor(this.getFillColor());
            copy.setStrokeColor(this.getStrokeColor());
            copy.setImage(this.getImage());
            copy.setLayers(this.getLayers());

            if (this.getLayer() != null) { copy.setLayer(this.getLayer().clone()); }
            else { copy.setLayer(null);}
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
     * Fixed upper bound of 25 layers.
     */
    public int getMaxLayers() {
        return 25;
    }

    public boolean hasLayers() {
        return this.layers > 0;
    }

    public boolean hasImage() {
        return this.image != null;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public Uri getImage() {
        return this.image;
    }

    public int getLayers() {
        return this.layers;
    }

    /**
     * Groups the layer count in steps of five. Counts up to 5, including 0 and negatives, give 2.
     * 6–10 give 3, 11–15 give 4, 16–20 give 5, and above 20 gives 6. For example, 12 layers give
     * 4.
     */
    public int getLayerCountBucket() {
        if (this.layers > 20) { return 6; }
        else if (this.layers > 15) { return 5; }
        else if (this.layers > 10) { return 4; }
        else if (this.layers > 5) { return 3; }
        else { return 2; }
    }

    public ColorSettings getLayer() { return this.layer; }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    public void setLayers(int layers) {
        this.layers = layers;
    }

    public void setLayer(ColorSettings layer) {
        this.layer = layer;
    }

    // The names the editor screens call, each on the field that holds it: the background's
    // gradient type in offset, its two colours in fillColor and strokeColor, its image in image,
    // its blur in layers, the text layer in layer.
    public int getGradient() { return getOffset(); }
    public int getGradientOffset() { return getOffset(); }
    public int getColorStart() { return getFillColor(); }
    public int getGradientColor1() { return getFillColor(); }
    public int getColorEnd() { return getStrokeColor(); }
    public int getGradientColor2() { return getStrokeColor(); }
    public Uri getBackgroundImageUri() { return getImage(); }
    public boolean hasBackgroundImage() { return hasImage(); }
    public boolean isBlurEnabled() { return hasLayers(); }
    public int getBlurRadius() { return getLayers(); }
    public int getBlurScale() { return getLayerCountBucket(); }
    public int getLayersMin() { return getZeroValue(); }
    public int getLayersStep() { return getOneValue(); }
    public int getLayersMax() { return getMaxLayers(); }
    public ColorSettings getSelectedText() { return getLayer(); }    public void setGradient(int gradient) { setOffset(gradient); }
    public void setColorStart(int color) { setFillColor(color); }
    public void setColorEnd(int color) { setStrokeColor(color); }
}
