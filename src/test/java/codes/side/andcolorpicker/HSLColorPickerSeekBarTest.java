package codes.side.andcolorpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import app.colorpicker.ColorPickerBottomSheet;
import app.core.ColorPicker;

import com.garmera.creative.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The colour sheet's hue, saturation and lightness bars each move their own part of the colour. */
@RunWith(RobolectricTestRunner.class)
public class HSLColorPickerSeekBarTest {

    private static void pick(Dialog dialog, int bar, int progress) {
        SeekBar seekBar = dialog.findViewById(bar);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    @Test
    public void eachBarEditsItsOwnComponent() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ColorPicker prefs = new ColorPicker(activity);
        prefs.reset();
        prefs.setColorStart(Color.RED);
        ColorPickerBottomSheet sheet = new ColorPickerBottomSheet();
        sheet.show(activity.getSupportFragmentManager(), "colour");
        ShadowLooper.idleMainLooper();
        Dialog dialog = sheet.getDialog();
        EditText colour = dialog.findViewById(R.id.edittextcolor_colorpicker);

        pick(dialog, R.id.colorpickerseekbar_hue, 120);
        assertEquals(prefs.getHexColor(Color.GREEN), colour.getText().toString());
        pick(dialog, R.id.colorpickerseekbar_saturation, 0);
        assertEquals(prefs.getHexColor(Color.rgb(128, 128, 128)), colour.getText().toString());
        pick(dialog, R.id.colorpickerseekbar_lightness, 100);
        assertEquals(prefs.getHexColor(Color.WHITE), colour.getText().toString());
    }
}
