/*
 * Stand-in for andcolorpicker's HSLColorPickerSeekBar (the andcolorpicker library is not served by
 * the registry): a ColorSeekBar for one HSL component of an IntegerHSLColor, chosen in the layout
 * with app:hslMode="hue" (0..360, the default), "saturation" or "lightness" (0..100).
 */
package codes.side.andcolorpicker.hsl;

import android.content.Context;
import android.util.AttributeSet;

import codes.side.andcolorpicker.model.IntegerHSLColor;
import codes.side.andcolorpicker.view.picker.ColorSeekBar;

public class HSLColorPickerSeekBar extends ColorSeekBar<IntegerHSLColor> {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private final Mode mode;

    public HSLColorPickerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.of(attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "hslMode")));
    }

    private HSLColorPickerSeekBar(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs, mode == Mode.HUE ? 360 : 100, new IntegerHSLColor());
        this.mode = mode;
    }

    @Override
    protected int readProgress(IntegerHSLColor color) {
        switch (mode) {
            case SATURATION:
                return Math.round(color.getFloatS() * 100f);
            case LIGHTNESS:
                return Math.round(color.getFloatL() * 100f);
            default:
                return Math.round(color.getFloatH());
        }
    }

    @Override
    protected void writeProgress(IntegerHSLColor color, int progress) {
        switch (mode) {
            case SATURATION:
                color.setFloatS(progress / 100f);
                break;
            case LIGHTNESS:
                color.setFloatL(progress / 100f);
                break;
            default:
                color.setFloatH(progress);
        }
    }

    private enum Mode {
        HUE, SATURATION, LIGHTNESS;

        /** The layout's value, by name or by its index as an enum attribute gives it. */
        static Mode of(String value) {
            if ("saturation".equals(value) || "1".equals(value)) {
                return SATURATION;
            }
            if ("lightness".equals(value) || "2".equals(value)) {
                return LIGHTNESS;
            }
            return HUE;
        }
    }
}
