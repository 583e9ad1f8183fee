/*
 * Stand-in for andcolorpicker's PickerGroup (the andcolorpicker library is not served by the
 * registry): joins several seek bars to one colour. All registered bars share one colour object,
 * each bar editing its own component, and the group's listeners hear every bar.
 */
package codes.side.andcolorpicker.group;

import codes.side.andcolorpicker.model.Color;
import codes.side.andcolorpicker.view.picker.ColorSeekBar;

import java.util.ArrayList;
import java.util.List;

public class PickerGroup<C extends Color> {

    private final List<ColorSeekBar<C>> pickers = new ArrayList<>();
    private final List<ColorSeekBar.OnColorPickListener> listeners = new ArrayList<>();
    private C color;

    public void registerPicker(ColorSeekBar<C> picker) {
        pickers.add(picker);
        if (color == null) {
            color = picker.getPickedColor();
        } else {
            picker.setPickedColor(color);
        }
        picker.addListener(new ColorSeekBar.OnColorPickListener() {
            @Override
            public void onColorPicking(ColorSeekBar p, Color c, int value, boolean fromUser) {
                for (ColorSeekBar.OnColorPickListener l : new ArrayList<>(listeners)) {
                    l.onColorPicking(p, c, value, fromUser);
                }
            }

            @Override
            public void onColorChanged(ColorSeekBar p, Color c, int value) {
                for (ColorSeekBar.OnColorPickListener l : new ArrayList<>(listeners)) {
                    l.onColorChanged(p, c, value);
                }
            }

            @Override
            public void onColorPicked(ColorSeekBar p, Color c, int value, boolean fromUser) {
                for (ColorSeekBar.OnColorPickListener l : new ArrayList<>(listeners)) {
                    l.onColorPicked(p, c, value, fromUser);
                }
            }
        });
    }

    /** Gives every bar this colour (shared, not copied) and moves their thumbs to it. */
    public void setColor(C color) {
        this.color = color;
        for (ColorSeekBar<C> picker : pickers) {
            picker.setPickedColor(color);
        }
    }

    public void addListener(ColorSeekBar.OnColorPickListener listener) {
        listeners.add(listener);
    }
}
