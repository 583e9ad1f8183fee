/*
 * Stand-in for andcolorpicker's ColorSeekBar (the andcolorpicker library is not served by the
 * registry): a SeekBar whose progress is one component of its picked colour. Moving the thumb
 * writes the component into the colour and tells the listeners: onColorPicking while the user
 * drags, onColorPicked (fromUser true) when the user lets go or changes it without a drag, and
 * onColorChanged on every change; a colour set in code only moves the thumb and calls
 * onColorChanged.
 */
package codes.side.andcolorpicker.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import codes.side.andcolorpicker.model.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class ColorSeekBar<C extends Color> extends AppCompatSeekBar {

    private final List<OnColorPickListener> listeners = new ArrayList<>();
    private C pickedColor;
    private boolean tracking;

    protected ColorSeekBar(Context context, AttributeSet attrs, int max, C color) {
        super(context, attrs);
        setMax(max);
        pickedColor = color;
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    writeProgress(pickedColor, progress);
                    for (OnColorPickListener l : new ArrayList<>(listeners)) {
                        l.onColorPicking(ColorSeekBar.this, pickedColor, progress, true);
                        if (!tracking) {
                            l.onColorPicked(ColorSeekBar.this, pickedColor, progress, true);
                        }
                    }
                }
                for (OnColorPickListener l : new ArrayList<>(listeners)) {
                    l.onColorChanged(ColorSeekBar.this, pickedColor, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                for (OnColorPickListener l : new ArrayList<>(listeners)) {
                    l.onColorPicked(ColorSeekBar.this, pickedColor, getProgress(), true);
                }
            }
        });
    }

    /** The component of the colour that this bar shows, as a progress value. */
    protected abstract int readProgress(C color);

    /** Writes a progress value into the colour's component. */
    protected abstract void writeProgress(C color, int progress);

    public C getPickedColor() {
        return pickedColor;
    }

    public void setPickedColor(C color) {
        pickedColor = color;
        setProgress(readProgress(color));
    }

    public void addListener(OnColorPickListener listener) {
        listeners.add(listener);
    }

    public interface OnColorPickListener {
        void onColorPicking(ColorSeekBar picker, Color color, int value, boolean fromUser);

        void onColorChanged(ColorSeekBar picker, Color color, int value);

        void onColorPicked(ColorSeekBar picker, Color color, int value, boolean fromUser);
    }
}
