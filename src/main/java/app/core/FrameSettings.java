package app.core;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import app.settings.ColorSettings;

/**
 * Holds frame drawing values. Many values are clamped to a [min, max] range, and changing a bound
 * clamps the current value again.
 */
public class FrameSettings {

    private int borderWidthMax;
    private int borderWidth;
    private int shadowSizeMax;
    private int shadowSize;
    private int borderColor;
    private int cornerRadius;
    private int paddingLeft;
    private int paddingTop;
    private int fillColor;
    private Uri imageUriValue;
    private int shadowBlur;

    private int opacity;
    private int glowColor;
    private int shadowColor;
    private int highlightColor;
    private int blurRadius;
    private int rotationMin;
    private int rotationMax;
    private int rotation;
    private int offsetXMin;
    private int offsetXMax;
    private int offsetX;
    private int angle;

    private int marginRight;
    private int offsetYMin;
    private int offsetYMax;
    private int offsetY;
    private int translateXMin;
    private int translateXMax;
    private int translateX;
    private int zoomMax;
    private int zoom;
    private ColorSettings decoration;

    public FrameSettings() {

        // Every min and max starts at 0, so the clamped values stay 0 until their ranges are set.
        borderWidthMax = 0;
        borderWidth = 0;
        shadowSizeMax = 0;
        shadowSize = 0;
        borderColor = Color.BLACK;
        cornerRadius = 0;
        paddingLeft = 0;
        paddingTop = Color.BLACK;

        fillColor = Color.BLACK;
        imageUriValue = null;
        shadowBlur = 0;

        opacity = 0;
        glowColor = 0;
        shadowColor = Color.parseColor("#70000000");
        highlightColor = Color.parseColor("#70000000");
        // 1 matches the lower bound enforced by setBlurRadius.
        blurRadius = 1;
        rotationMin = 0;
        rotationMax = 0;
        rotation = 0;
        offsetXMin = 0;
        offsetXMax = 0;
        offsetX = 0;
        // 45 lies within the [-180, 180] range of setAngle.
        angle = 45;

        marginRight = 0;
        offsetYMin = 0;
        offsetYMax = 0;
        offsetY = 0;
        translateXMin = 0;
        translateXMax = 0;
        translateX = 0;
        zoomMax = 0;
        zoom = 0;
        decoration = null;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getMinOpacity() {
        return 1;
    }

    public int getMaxBlurRadius() {
        return 25;
    }

    public int getMinBlurRadius() {
        return 0;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotationMin() {
        return rotationMin;
    }

    public int getRotationMax() {
        return rotationMax;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetXMin() {
        return offsetXMin;
    }

    public int getOffsetXMax() {
        return offsetXMax;
    }

    public int getAngle() {
        return angle;
    }

    public int getGlowColor() {
        return glowColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setOpacity(int value) {
        opacity = value;
    }

    public void setGlowColor(int value) {
        glowColor = value;
    }

    public void setShadowColor(int value) {
        shadowColor = value;
    }

    public void setHighlightColor(int value) {
        highlightColor = value;
    }

    /**
     * Blur radius is kept in [1, 25]; 0 becomes 1 and 40 becomes 25.
     */
    public void setBlurRadius(int value) {
        if(value < 1) {
            value = 1;
        } else if(value > 25) {
            value = 25;
        }

        blurRadius = value;
    }

    public void setRotation(int value) {
        if(value < getRotationMin()) {
            value = getRotationMin();
        } else if(value > getRotationMax()) {
            value = getRotationMax();
        }

        rotation = value;
    }

    /**
     * Re-applies the current rotation so it is clamped into the new range.
     */
    public void setRotationMin(int value) {
        rotationMin = value;
        setRotation(getRotation());
    }

    public void setRotationMax(int value) {
        rotationMax = value;
        setRotation(getRotation());
    }

    public void setOffsetX(int valueX) {
        if(valueX < getOffsetXMin()) {
            valueX = getOffsetXMin();
        } else if(valueX > getOffsetXMax()) {
            valueX = getOffsetXMax();
        }

        offsetX = valueX;
    }

    public void setOffsetXMin(int valueX) {
        offsetXMin = valueX;
        setOffsetX(getOffsetX());
    }

    public void setOffsetXMax(int valueX) {
        offsetXMax = valueX;
        setOffsetX(getOffsetX());
    }

    /**
     * Clamped, not wrapped: increasing by 10 from 175 gives 180, not -175.
     */
    public void setAngle(int value) {
        if(value < -180) {
            value = -180;
        } else if(value > 180) {
            value = 180;
        }

        angle = value;
    }

    /**
     * Same thresholds as getBlurLevel, but shadowBlur is never clamped: 0 or a negative value
     * gives 2, and any value above 20 gives 6.
     */
    public int getShadowBlurLevel() {
        if(shadowBlur > 20) {
            return 6;
        } else if(shadowBlur > 15) {
            return 5;
        } else if(shadowBlur > 10) {
            return 4;
        } else if(shadowBlur > 5) {
            return 3;
        } else  {
            return 2;
        }
    }

    /**
     * Maps radius 1-5 to 2, 6-10 to 3, 11-15 to 4, 16-20 to 5 and 21-25 to 6; for example 12 gives
     * 4.
     */
    public int getBlurLevel() {
        if(blurRadius > 20) {
            return 6;
        } else if(blurRadius > 15) {
            return 5;
        } else if(blurRadius > 10) {
            return 4;
        } else if(blurRadius > 5) {
            return 3;
        } else  {
            return 2;
        }
    }

    public int getMarginRight() {
        return  marginRight;
    }

    public void setMarginRight(int value) {
        marginRight = value;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetYMin() {
        return offsetYMin;
    }

    public int getOffsetYMax() {
        return offsetYMax;
    }

    public void setOffsetYMin(int value) {
        offsetYMin = value;
        setOffsetY(getOffsetY());
    }

    public void setOffsetYMax(int value) {
        offsetYMax = value;
        setOffsetY(getOffsetY());
    }

    public void setOffsetY(int value) {
        if(value < getOffsetYMin()) {
            value = getOffsetYMin();
        } else if(value > getOffsetYMax()) {
            value = getOffsetYMax();
        }

        offsetY = value;
    }

    public void setTranslateX(int value) {
        if(value < getTranslateXMin()) {
            value = getTranslateXMin();
        } else if(value > getTranslateXMax()) {
            value = getTranslateXMax();
        }

        translateX = value;
    }

    public void setTranslateXMin(int value) {
        translateXMin = value;
        setTranslateX(getTranslateX());
    }

    public void setTranslateXMax(int value) {
        translateXMax = value;
        setTranslateX(getTranslateX());
    }

    public int getTranslateX() {
        return translateX;
    }

    public int getTranslateXMin() {
        return translateXMin;
    }

    public int getTranslateXMax() {
        return translateXMax;
    }

    public int getZoomMax() {
        return  zoomMax;
    }

    public void setZoomMax(int value) {
        zoomMax = value;
        setZoom(getZoom());
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * The lower bound is always 0; the upper bound is zoomMax.
     */
    public void setZoom(int value) {
        if(value < 0) {
            value = 0;
        } else if(value > getZoomMax()) {
            value = getZoomMax();
        }

        zoom = value;
    }

    public ColorSettings getDecoration() {
        return decoration;
    }

    public void setDecoration(ColorSettings value) {
        decoration = value;
    }

    public boolean hasShadowBlur() {
        return (shadowBlur > 0);
    }

    public void setBorderWidthMax(int value) {
        // The max is passed through RoundingUtility.roundToMultiple with 5, then the current width
        // is clamped to the result.
        borderWidthMax = RoundingUtility.roundToMultiple(value,5);
        setBorderWidth(getBorderWidth());
    }

    public int getBorderWidthMax() {
        return borderWidthMax;
    }

    public void increaseMarginRight(boolean x) {
        int value = getBorderWidth();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setBorderWidth(value);
    }

    /**
     * Kept in [0, borderWidthMax]. A negative value becomes 0 before it is compared with the max.
     */
    public void setBorderWidth(int value) {
        if(value < 0) {
            value = 0;
        } else if(value > borderWidthMax) {
            value = borderWidthMax;
        }

        borderWidth = value;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setShadowSizeMax(int value) {
        shadowSizeMax = RoundingUtility.roundToMultiple(value,5);
        setShadowSize(getShadowSize());
    }

    public int getShadowSizeMax() {
        return shadowSizeMax;
    }

    public void setShadowSize(int value) {
        if(value < 0) {
            value = 0;
        } else if(value > shadowSizeMax) {
            value = shadowSizeMax;
        }

        shadowSize = value;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public void setShadowBlur(int value) {
        shadowBlur = value;
    }

    public int getShadowBlur() {
        return shadowBlur;
    }

    public void setBorderColor(int value) {
        borderColor = value;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setCornerRadius(int value) {
        cornerRadius = RoundingUtility.roundToMultiple(value,10);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setPaddingLeft(int valueLeft) {
        paddingLeft = valueLeft;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingTop(int valueTop) {
        paddingTop = valueTop;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setFillColor(int value) {
        fillColor = value;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setImageUri(Uri value) {
        imageUriValue = value;
    }

    public Uri getImageUri() {
        return imageUriValue;
    }

    public boolean hasBorderWidth() {
        if(borderWidth > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasShadowSize() {
        if(shadowSize > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasImageUri() {
        if(imageUriValue != null) {
            return  true;
        } else {
            return false;
        }
    }

    public void decreaseMarginRight(boolean x) {
        int value = getBorderWidth();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setBorderWidth(value);
    }

    public void decreaseShadowSize(boolean x) {
        int value = getShadowSize();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setShadowSize(value);
    }

    /**
     * Steps of 10 when x is true, otherwise 1. The setter clamps the result, so a step can end
     * short at a bound.
     */
    public void increaseShadowSize(boolean x) {
        int value = getShadowSize();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setShadowSize(value);
    }

    public void decreaseOffsetY(boolean x) {
        int value = getOffsetY();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setOffsetY(value);
    }

    public void increaseOffsetY(boolean x) {
        int value = getOffsetY();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setOffsetY(value);
    }

    public void increaseTranslateX(boolean x) {
        int value = getTranslateX();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setTranslateX(value);
    }

    public void decreaseTranslateX(boolean x) {
        int value = getTranslateX();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setTranslateX(value);
    }

    public void increaseZoom(boolean x) {
        int value = getZoom();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setZoom(value);
    }

    public void decreaseZoom(boolean x) {
        int value = getZoom();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setZoom(value);
    }

    public void increaseOffsetX(boolean x) {
        int value = getOffsetX();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setOffsetX(value);
    }

    public void decreaseOffsetX(boolean x) {
        int value = getOffsetX();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setOffsetX(value);
    }

    public void increaseAngle(boolean x) {
        int value = getAngle();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setAngle(value);
    }

    public void decreaseAngle(boolean x) {
        int value = getAngle();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setAngle(value);
    }

    public void increaseBlurRadius(boolean x) {
        int value = getBlurRadius();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setBlurRadius(value);
    }

    public void decreaseBlurRadius(boolean x) {
        int value = getBlurRadius();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setBlurRadius(value);
    }

    public void increaseRotation(boolean x) {
        int value = getRotation();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setRotation(value);
    }

    public void decreaseRotation(boolean x) {
        int value = getRotation();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setRotation(value);
    }

    /**
     * Values go through the setters, so rotation and offsetX are clamped to their current ranges.
     * Borders, shadow size, offsets on Y, translation, zoom and padding are left unchanged.
     */
    public void resetDefaults() {
        setOpacity(0);
        setGlowColor(0);
        setShadowColor(Color.parseColor("#70000000"));
        setHighlightColor(Color.parseColor("#70000000"));
        setBlurRadius(1);
        setRotation(0);
        setOffsetX(0);
        setAngle(45);
    }

    public FrameSettings cloneFrame(Context context) {

        FrameSettings clone = new FrameSettings();

        try {
            // Order matters: each max, or min and max, is copied before its value. The fresh clone
            // has every bound at 0, so copying a value first would clamp it to 0. For example, a
            // border width of 30 copied before its max would become 0.
            clone.setBorderWidthMax(getBorderWidthMax());
            clone.setBorderWidth(getBorderWidth());
            clone.setShadowSizeMax(getShadowSizeMax());
            clone.setShadowSize(getShadowSize());
            clone.setBorderColor(getBorderColor());
            clone.setCornerRadius(getCornerRadius());
            clone.setPaddingLeft(getPaddingLeft());
            clone.setPaddingTop(getPaddingTop());

            clone.setFillColor(getFillColor());
            // The Uri reference is shared, not copied.
            clone.setImageUri(getImageUri());
            clone.setShadowBlur(getShadowBlur());

            clone.setOpacity(getOpacity());
            clone.setGlowColor(getGlowColor());
            clone.setShadowColor(getShadowColor());
            clone.setHighlightColor(getHighlightColor());
            clone.setBlurRadius(getBlurRadius());
            clone.setRotationMin(getRotationMin());
            clone.setRotationMax(getRotationMax());
            clone.setRotation(getRotation());
            clone.setOffsetXMin(getOffsetXMin());
            clone.setOffsetXMax(getOffsetXMax());
            clone.setOffsetX(getOffsetX());
            clone.setAngle(getAngle());

            clone.setMarginRight(getMarginRight());
            clone.setOffsetYMin(getOffsetYMin());
            clone.setOffsetYMax(getOffsetYMax());
            clone.setOffsetY(getOffsetY());
            clone.setTranslateXMin(getTranslateXMin());
            clone.setTranslateXMax(getTranslateXMax());
            clone.setTranslateX(getTranslateX());
            clone.setZoomMax(getZoomMax());
            clone.setZoom(getZoom());
            if(getDecoration() != null) {
                // The decoration gets its own copy, so later edits to it do not reach this frame.
                clone.setDecoration(getDecoration().clone());
            } else {
                clone.setDecoration(null);
            }
        } catch (Exception ex) {
            // If a step throws, the clone is still returned with only the values copied before the
            // failure.
            new ErrorLogger().logError(context, "ClsFrame", "clone", ex.getMessage(), 0,false,3);
        }

        return clone;
    }
}
