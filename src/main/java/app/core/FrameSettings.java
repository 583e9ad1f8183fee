/*
 * Holds the editable settings of one frame: border, corner radius, background colors, gradient,
 * image, blur and size, the shadow, the notch and an optional text layer. Ranged values are kept
 * inside their bounds by their setters, and each bound setter re-applies the current value so it
 * is clamped into the new range. The increase and decrease methods step a value by 10 when their
 * flag is true and by 1 otherwise, then pass the result through the same setter. cloneFrame sets
 * bounds before values, so no value is cut by the clone's zero defaults.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import app.settings.ColorSettings;

public class FrameSettings {

    /**
     * Border width runs from 0 to borderWidthMax; the maximum goes through
     * RoundingUtility.roundToMultiple with 5 when set.
     */
    private int borderWidthMax;
    private int borderWidth;
    /**
     * Corner radius runs from 0 to cornerRadiusMax, whose setter also passes it through
     * RoundingUtility.roundToMultiple with 5.
     */
    private int cornerRadiusMax;
    private int cornerRadius;
    private int borderColor;
    /**
     * Passed through RoundingUtility.roundToMultiple with 10 on set, but never clamped.
     */
    private int backgroundSize;
    private int backgroundGradient;
    private int backgroundColorStart;
    private int backgroundColorEnd;
    private Uri imageUriValue;
    /**
     * Background blur strength; the setter stores any value, while the min, max and step getters
     * report a 0 to 25 range with step 1.
     */
    private int backgroundBlur;

    private int shadowType;
    private int shadowGradient;
    private int shadowColorStart;
    private int shadowColorEnd;
    /**
     * Shadow blur radius, kept between 1 and 25 by its setter.
     */
    private int blurRadius;
    /**
     * Shadow offsets are clamped to their min and max pairs; all bounds start at 0.
     */
    private int shadowOffsetXMin;
    private int shadowOffsetXMax;
    private int shadowOffsetX;
    private int shadowOffsetYMin;
    private int shadowOffsetYMax;
    private int shadowOffsetY;
    /**
     * Shadow angle, kept between -180 and 180; it starts at 45.
     */
    private int angle;

    private int notchType;
    private int notchSizeMin;
    private int notchSizeMax;
    private int notchSize;
    private int notchOffsetXMin;
    private int notchOffsetXMax;
    private int notchOffsetX;
    /**
     * The notch Y offset has only an upper bound field; its lower bound is fixed at 0 in
     * setNotchOffsetY.
     */
    private int notchOffsetYMax;
    private int notchOffsetY;
    /**
     * Optional text layer; cloneFrame copies it with ColorSettings.clone.
     */
    private ColorSettings textLayer;

    /**
     * Every range starts as 0 to 0, so a border, corner, offset or notch value set before its
     * bounds is pulled to 0. For example, setShadowOffsetX(30) on a new object stores 0 until
     * setShadowOffsetXMax raises the bound and the value is set again.
     */
    public FrameSettings() {

        borderWidthMax = 0;
        borderWidth = 0;
        cornerRadiusMax = 0;
        cornerRadius = 0;
        borderColor = Color.BLACK;
        backgroundSize = 0;
        backgroundGradient = 0;
        backgroundColorStart = Color.BLACK;

        backgroundColorEnd = Color.BLACK;
        imageUriValue = null;
        backgroundBlur = 0;

        shadowType = 0;
        shadowGradient = 0;
        // Default shadow colors, the same ones resetShadow applies.
        shadowColorStart = Color.parseColor("#70000000");
        shadowColorEnd = Color.parseColor("#70000000");
        // Starts at the lowest value setBlurRadius allows.
        blurRadius = 1;
        shadowOffsetXMin = 0;
        shadowOffsetXMax = 0;
        shadowOffsetX = 0;
        shadowOffsetYMin = 0;
        shadowOffsetYMax = 0;
        shadowOffsetY = 0;
        angle = 45;

        notchType = 0;
        notchSizeMin = 0;
        notchSizeMax = 0;
        notchSize = 0;
        notchOffsetXMin = 0;
        notchOffsetXMax = 0;
        notchOffsetX = 0;
        notchOffsetYMax = 0;
        notchOffsetY = 0;
        textLayer = null;
    }

    public int getShadowType() {
        return shadowType;
    }

    /**
     * Fixed slider values for the background blur; setBackgroundBlur itself does not enforce them.
     */
    public int getBackgroundBlurStep() {
        return 1;
    }

    public int getMaxBackgroundBlur() {
        return 25;
    }

    public int getMinBackgroundBlur() {
        return 0;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public int getShadowOffsetX() {
        return shadowOffsetX;
    }

    public int getShadowOffsetXMin() {
        return shadowOffsetXMin;
    }

    public int getShadowOffsetXMax() {
        return shadowOffsetXMax;
    }

    public int getShadowOffsetY() {
        return shadowOffsetY;
    }

    public int getShadowOffsetYMin() {
        return shadowOffsetYMin;
    }

    public int getShadowOffsetYMax() {
        return shadowOffsetYMax;
    }

    public int getAngle() {
        return angle;
    }

    public int getShadowGradient() {
        return shadowGradient;
    }

    public int getShadowColorStart() {
        return shadowColorStart;
    }

    public int getShadowColorEnd() {
        return shadowColorEnd;
    }

    public void setShadowType(int value) {
        shadowType = value;
    }

    public void setShadowGradient(int value) {
        shadowGradient = value;
    }

    public void setShadowColorStart(int value) {
        shadowColorStart = value;
    }

    public void setShadowColorEnd(int value) {
        shadowColorEnd = value;
    }

    /**
     * Clamps into 1 to 25: 0 becomes 1 and 30 becomes 25.
     */
    public void setBlurRadius(int value) {
        if(value < 1) {
            value = 1;
        } else if(value > 25) {
            value = 25;
        }

        blurRadius = value;
    }

    /**
     * The minimum is checked first, so if the bounds cross, a value below the minimum becomes the
     * minimum and any other value above the maximum becomes the maximum. For example, with min 10
     * and max 5, 7 gives 10 and 20 gives 5.
     */
    public void setShadowOffsetX(int value) {
        if(value < getShadowOffsetXMin()) {
            value = getShadowOffsetXMin();
        } else if(value > getShadowOffsetXMax()) {
            value = getShadowOffsetXMax();
        }

        shadowOffsetX = value;
    }

    /**
     * Re-applies the current shadow offset X so it is clamped into the new range.
     */
    public void setShadowOffsetXMin(int value) {
        shadowOffsetXMin = value;
        setShadowOffsetX(getShadowOffsetX());
    }

    /**
     * Example: an offset of 40 becomes 25 when the maximum is lowered to 25, and raising the
     * maximum again does not restore 40.
     */
    public void setShadowOffsetXMax(int value) {
        shadowOffsetXMax = value;
        setShadowOffsetX(getShadowOffsetX());
    }

    public void setShadowOffsetY(int valueY) {
        if(valueY < getShadowOffsetYMin()) {
            valueY = getShadowOffsetYMin();
        } else if(valueY > getShadowOffsetYMax()) {
            valueY = getShadowOffsetYMax();
        }

        shadowOffsetY = valueY;
    }

    /**
     * The Y bounds behave like the X bounds: changing either one re-clamps the stored offset at
     * once.
     */
    public void setShadowOffsetYMin(int valueY) {
        shadowOffsetYMin = valueY;
        setShadowOffsetY(getShadowOffsetY());
    }

    public void setShadowOffsetYMax(int valueY) {
        shadowOffsetYMax = valueY;
        setShadowOffsetY(getShadowOffsetY());
    }

    /**
     * Hard limits with no wrap-around: 175 plus 10 gives 185, which is stored as 180.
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
     * Same thresholds as getBlurLevel, but backgroundBlur is never clamped: 0 or a negative value
     * gives 2, and any value above 20 gives 6.
     */
    public int getBackgroundBlurLevel() {
        if(backgroundBlur > 20) {
            return 6;
        } else if(backgroundBlur > 15) {
            return 5;
        } else if(backgroundBlur > 10) {
            return 4;
        } else if(backgroundBlur > 5) {
            return 3;
        } else  {
            return 2;
        }
    }

    /**
     * Maps blurRadius, which the setter keeps in 1 to 25, into five levels: 1 to 5 give 2, 6 to 10
     * give 3, 11 to 15 give 4, 16 to 20 give 5, and 21 to 25 give 6. For example, 12 gives 4.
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

    public int getNotchType() {
        return  notchType;
    }

    public void setNotchType(int value) {
        notchType = value;
    }

    public int getNotchSize() {
        return notchSize;
    }

    public int getNotchSizeMin() {
        return notchSizeMin;
    }

    public int getNotchSizeMax() {
        return notchSizeMax;
    }

    /**
     * The notch size bounds re-clamp the stored size the same way the shadow offset bounds do.
     */
    public void setNotchSizeMin(int value) {
        notchSizeMin = value;
        setNotchSize(getNotchSize());
    }

    public void setNotchSizeMax(int value) {
        notchSizeMax = value;
        setNotchSize(getNotchSize());
    }

    /**
     * Same crossed-bounds rule as setShadowOffsetX.
     */
    public void setNotchSize(int value) {
        if(value < getNotchSizeMin()) {
            value = getNotchSizeMin();
        } else if(value > getNotchSizeMax()) {
            value = getNotchSizeMax();
        }

        notchSize = value;
    }

    public void setNotchOffsetX(int value) {
        if(value < getNotchOffsetXMin()) {
            value = getNotchOffsetXMin();
        } else if(value > getNotchOffsetXMax()) {
            value = getNotchOffsetXMax();
        }

        notchOffsetX = value;
    }

    public void setNotchOffsetXMin(int value) {
        notchOffsetXMin = value;
        setNotchOffsetX(getNotchOffsetX());
    }

    public void setNotchOffsetXMax(int value) {
        notchOffsetXMax = value;
        setNotchOffsetX(getNotchOffsetX());
    }

    public int getNotchOffsetX() {
        return notchOffsetX;
    }

    public int getNotchOffsetXMin() {
        return notchOffsetXMin;
    }

    public int getNotchOffsetXMax() {
        return notchOffsetXMax;
    }

    public int getNotchOffsetYMax() {
        return  notchOffsetYMax;
    }

    /**
     * Lowering this maximum re-clamps the stored Y offset at once: 30 with a new maximum of 20
     * becomes 20.
     */
    public void setNotchOffsetYMax(int value) {
        notchOffsetYMax = value;
        setNotchOffsetY(getNotchOffsetY());
    }

    public int getNotchOffsetY() {
        return notchOffsetY;
    }

    /**
     * The lower bound is always 0; the upper bound is notchOffsetYMax.
     */
    public void setNotchOffsetY(int value) {
        if(value < 0) {
            value = 0;
        } else if(value > getNotchOffsetYMax()) {
            value = getNotchOffsetYMax();
        }

        notchOffsetY = value;
    }

    public ColorSettings getTextLayer() {
        return textLayer;
    }

    public void setTextLayer(ColorSettings value) {
        textLayer = value;
    }

    /**
     * A negative blur counts as no blur, the same as 0.
     */
    public boolean hasBackgroundBlur() {
        return (backgroundBlur > 0);
    }

    /**
     * The value passes through RoundingUtility.roundToMultiple with 5, and the current width is
     * then re-clamped against the result.
     */
    public void setBorderWidthMax(int value) {
        borderWidthMax = RoundingUtility.roundToMultiple(value,5);
        setBorderWidth(getBorderWidth());
    }

    public int getBorderWidthMax() {
        return borderWidthMax;
    }

    /**
     * Steps by 10 or 1 and clamps into 0 to borderWidthMax. A width of 95 with a maximum of 100
     * and the flag set gives 105, which is stored as 100.
     */
    public void increaseBorderWidth(boolean x) {
        int value = getBorderWidth();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setBorderWidth(value);
    }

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

    /**
     * Same rounding and re-clamping as setBorderWidthMax, applied to the corner radius.
     */
    public void setCornerRadiusMax(int value) {
        cornerRadiusMax = RoundingUtility.roundToMultiple(value,5);
        setCornerRadius(getCornerRadius());
    }

    public int getCornerRadiusMax() {
        return cornerRadiusMax;
    }

    public void setCornerRadius(int value) {
        if(value < 0) {
            value = 0;
        } else if(value > cornerRadiusMax) {
            value = cornerRadiusMax;
        }

        cornerRadius = value;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Stored as given; only the level getter and hasBackgroundBlur interpret it.
     */
    public void setBackgroundBlur(int value) {
        backgroundBlur = value;
    }

    public int getBackgroundBlur() {
        return backgroundBlur;
    }

    public void setBorderColor(int value) {
        borderColor = value;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBackgroundSize(int value) {
        backgroundSize = RoundingUtility.roundToMultiple(value,10);
    }

    public int getBackgroundSize() {
        return backgroundSize;
    }

    public void setBackgroundGradient(int value) {
        backgroundGradient = value;
    }

    public int getBackgroundGradient() {
        return backgroundGradient;
    }

    public void setBackgroundColorStart(int value) {
        backgroundColorStart = value;
    }

    public int getBackgroundColorStart() {
        return backgroundColorStart;
    }

    public void setBackgroundColorEnd(int value) {
        backgroundColorEnd = value;
    }

    public int getBackgroundColorEnd() {
        return backgroundColorEnd;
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

    public boolean hasCornerRadius() {
        if(cornerRadius > 0) {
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

    /**
     * Stepping below 0 stops at 0: a width of 4 with the flag set gives -6, which is stored as 0.
     */
    public void decreaseBorderWidth(boolean x) {
        int value = getBorderWidth();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setBorderWidth(value);
    }

    public void decreaseCornerRadius(boolean x) {
        int value = getCornerRadius();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setCornerRadius(value);
    }

    public void increaseCornerRadius(boolean x) {
        int value = getCornerRadius();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setCornerRadius(value);
    }

    public void decreaseNotchSize(boolean x) {
        int value = getNotchSize();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setNotchSize(value);
    }

    public void increaseNotchSize(boolean x) {
        int value = getNotchSize();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setNotchSize(value);
    }

    public void increaseNotchOffsetX(boolean x) {
        int value = getNotchOffsetX();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setNotchOffsetX(value);
    }

    public void decreaseNotchOffsetX(boolean x) {
        int value = getNotchOffsetX();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setNotchOffsetX(value);
    }

    public void increaseNotchOffsetY(boolean x) {
        int value = getNotchOffsetY();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setNotchOffsetY(value);
    }

    /**
     * The Y offset floor is 0, so stepping down from 5 by 10 stops at 0.
     */
    public void decreaseNotchOffsetY(boolean x) {
        int value = getNotchOffsetY();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setNotchOffsetY(value);
    }

    public void increaseShadowOffsetY(boolean x) {
        int value = getShadowOffsetY();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setShadowOffsetY(value);
    }

    public void decreaseShadowOffsetY(boolean x) {
        int value = getShadowOffsetY();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setShadowOffsetY(value);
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

    /**
     * An angle of -175 stepped down by 10 gives -185, which is stored as -180.
     */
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

    /**
     * The blur radius cannot go below 1: 8 stepped down by 10 gives -2, which is stored as 1.
     */
    public void decreaseBlurRadius(boolean x) {
        int value = getBlurRadius();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setBlurRadius(value);
    }

    public void increaseShadowOffsetX(boolean x) {
        int value = getShadowOffsetX();

        if(x) {
            value += 10;
        } else {
            value += 1;
        }

        setShadowOffsetX(value);
    }

    public void decreaseShadowOffsetX(boolean x) {
        int value = getShadowOffsetX();

        if(x) {
            value -= 10;
        } else {
            value -= 1;
        }

        setShadowOffsetX(value);
    }

    /**
     * Values go through the setters, so the shadow offsets X and Y are clamped to their current
     * ranges. Borders, corner radius, the notch and the background are left unchanged.
     */
    public void resetShadow() {
        setShadowType(0);
        setShadowGradient(0);
        setShadowColorStart(Color.parseColor("#70000000"));
        setShadowColorEnd(Color.parseColor("#70000000"));
        setBlurRadius(1);
        setShadowOffsetX(0);
        setShadowOffsetY(0);
        setAngle(45);
    }

    /**
     * Builds a new object and copies each setting through the setters. For each ranged value the
     * bounds are copied before the value, and the minimum before the maximum, because a new
     * object's ranges are 0 to 0. Any exception is logged and the partly filled clone is still
     * returned. The image Uri object is shared rather than copied.
     */
    public FrameSettings cloneFrame(Context context) {

        FrameSettings clone = new FrameSettings();

        try {
            // The border maximum comes first because setBorderWidth on the clone clamps against
            // it; a width of 40 copied before a maximum of 50 would be stored as 0.
            clone.setBorderWidthMax(getBorderWidthMax());
            clone.setBorderWidth(getBorderWidth());
            clone.setCornerRadiusMax(getCornerRadiusMax());
            clone.setCornerRadius(getCornerRadius());
            clone.setBorderColor(getBorderColor());
            clone.setBackgroundSize(getBackgroundSize());
            clone.setBackgroundGradient(getBackgroundGradient());
            clone.setBackgroundColorStart(getBackgroundColorStart());

            clone.setBackgroundColorEnd(getBackgroundColorEnd());
            clone.setImageUri(getImageUri());
            clone.setBackgroundBlur(getBackgroundBlur());

            clone.setShadowType(getShadowType());
            clone.setShadowGradient(getShadowGradient());
            clone.setShadowColorStart(getShadowColorStart());
            clone.setShadowColorEnd(getShadowColorEnd());
            clone.setBlurRadius(getBlurRadius());
            clone.setShadowOffsetXMin(getShadowOffsetXMin());
            clone.setShadowOffsetXMax(getShadowOffsetXMax());
            // With both bounds in place, the source offset is stored unchanged whenever it lies
            // inside the source range.
            clone.setShadowOffsetX(getShadowOffsetX());
            clone.setShadowOffsetYMin(getShadowOffsetYMin());
            clone.setShadowOffsetYMax(getShadowOffsetYMax());
            clone.setShadowOffsetY(getShadowOffsetY());
            clone.setAngle(getAngle());

            clone.setNotchType(getNotchType());
            clone.setNotchSizeMin(getNotchSizeMin());
            clone.setNotchSizeMax(getNotchSizeMax());
            clone.setNotchSize(getNotchSize());
            clone.setNotchOffsetXMin(getNotchOffsetXMin());
            clone.setNotchOffsetXMax(getNotchOffsetXMax());
            clone.setNotchOffsetX(getNotchOffsetX());
            // The Y offset needs only its maximum copied; its minimum is fixed at 0.
            clone.setNotchOffsetYMax(getNotchOffsetYMax());
            clone.setNotchOffsetY(getNotchOffsetY());
            if(getTextLayer() != null) {
                // The text layer gets its own copy, so later edits to it do not reach this frame.
                clone.setTextLayer(getTextLayer().clone());
            } else {
                clone.setTextLayer(null);
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFrame", "clone", ex.getMessage(), 0,false,3);
        }

        return clone;
    }
}
