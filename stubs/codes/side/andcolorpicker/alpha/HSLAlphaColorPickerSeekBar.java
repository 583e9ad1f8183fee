/*
 * Stand-in for andcolorpicker's HSLAlphaColorPickerSeekBar (the andcolorpicker library is not
 * served by the registry): a ColorSeekBar for the alpha (0..255) of an IntegerHSLColor.
 */
package codes.side.andcolorpicker.alpha;

import android.content.Context;
import android.util.AttributeSet;

import codes.side.andcolorpicker.model.IntegerHSLColor;
import codes.side.andcolorpicker.view.picker.ColorSeekBar;

public class HSLAlphaColorPickerSeekBar extends ColorSeekBar<IntegerHSLColor> {

    public HSLAlphaColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 255, new IntegerHSLColor());
    }

    @Override
    protected int readProgress(IntegerHSLColor color) {
        return color.getIntA();
    }

    @Override
    protected void writeProgress(IntegerHSLColor color, int progress) {
        color.setIntA(progress);
    }
}
