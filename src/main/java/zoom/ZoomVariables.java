package zoom;

import android.widget.ImageView;

/**
 * Zoom state of an image view: scale, focus point and scale type.
 */
public final class ZoomVariables {

    /**
     * The scale of these ZoomVariables
     */
    private float scale;

    /**
     * The focus X of these ZoomVariables
     */
    private float focusX;

    /**
     * The focus Y of these ZoomVariables
     */
    private float focusY;

    /**
     * The ScaleType of these ZoomVariables
     */
    private ImageView.ScaleType scaleType;

    /**
     * Create a new ZoomVariables instance.
     *
     * @param scale     scale of the ZoomVariables
     * @param focusX    focus X of the ZoomVariables
     * @param focusY    focus Y of the ZoomVariables
     * @param scaleType ScaleType of the ZoomVariables
     */
    public ZoomVariables(float scale, float focusX, float focusY, ImageView.ScaleType scaleType) {
        this.scale = scale;
        this.focusX = focusX;
        this.focusY = focusY;
        this.scaleType = scaleType;
    }

    public float getScale() {
        return scale;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Compares all four fields. hashCode must use the same fields to stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof ZoomVariables)) return false;

        ZoomVariables other = (ZoomVariables) obj;

        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
        // Float.hashCode matches this.
        if (Float.compare(scale,other.scale) != 0) return false;

        if (Float.compare(focusX, other.focusX) != 0) return false;

        if (Float.compare(focusY,other.focusY) != 0) return false;

        // Identity comparison is enough for enum constants, and two null scale types are equal.
        return scaleType == other.scaleType;

    }

    @Override
    public int hashCode() {

        int result = Float.hashCode(scale);
        result = 31 * result + Float.hashCode(focusX);
        result = 31 * result + Float.hashCode(focusY);
        // A null scale type hashes to 0, matching equals, where two nulls are equal.
        result = 31 * result + (scaleType != null ? scaleType.hashCode() : 0);
        return result;

    }

    @Override
    public String toString() {

        return "ZoomVariables(scale=" + scale + ", focusX=" + focusX + ", focusY=" + focusY + ", scaleType=" + scaleType + ")";

    }

}
