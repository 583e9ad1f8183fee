/*
 * These tests share state with the colour picker screen through ClsColorPicker. Each test writes
 * the starting colour and flags, then builds the ColorPicker activity, which shows them. It types
 * into the screen's fields, clicks a menu item, and reads the same object back to see what was
 * saved. The data must be set before each activity is built. The saved flag is cleared before each
 * later screen, so a true value proves that this screen saved. The second test checks that the
 * gradient-layout flag decides whether the four gradient buttons are shown.
 */
package com.garmera.creative.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsColorPicker;
import com.garmera.creative.utility.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The colour picker screen edits the colour its caller stored (ClsColorPicker, as the template sheets do) and saves it back. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    /**
     * This is the application context handed to every ClsColorPicker the tests create.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void type(EditText field, String text) {
        // cleared (the field keeps its '#') and typed one character at a time, as a user does
        field.setText("");
        // substring(1) drops the argument's leading '#', so "#00FF00" is typed as 0, 0, F, F, 0,
        // 0. Any text passed in must start with a character to drop, or its first digit is lost.
        for (char c : text.substring(1).toCharArray()) field.append(String.valueOf(c));
    }

    @Test
    public void editsASolidColourThenAGradientAndSavesThem() {
        ClsColorPicker data = new ClsColorPicker(context);
        // reset clears anything stored earlier before the values below are set.
        data.reset();
        data.set_colorstart(Color.RED);
        data.set_gradient(0);

        ColorPicker screen = Robolectric.buildActivity(ColorPicker.class).setup().get();
        // Color.RED is shown as eight hex digits including alpha: 0xFFFF0000 becomes "#FFFF0000".
        assertEquals("#FFFF0000", ((EditText) screen.findViewById(R.id.edittextcolorold_colorpicker)).getText().toString());
        // Only six digits are typed, without alpha; the saved value equals Color.GREEN
        // (0xFF00FF00), so full alpha ends up in the stored colour.
        type(screen.findViewById(R.id.edittextcolornew_colorpicker), "#00FF00");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertTrue(screen.isFinishing());
        assertTrue(data.get_saved());
        assertEquals(Color.GREEN, data.get_colorstart());
        assertEquals(0, data.get_gradient());

        // The flag is cleared so that the next true from get_saved can only come from this
        // screen's save.
        data.set_saved(false);
        ColorPicker gradient = Robolectric.buildActivity(ColorPicker.class).setup().get();
        // After this click the stored gradient reads 2, which ties the vertical button to the
        // value 2.
        gradient.findViewById(R.id.button_vertical).performClick();
        // Eight digits with alpha FF are typed: "#FF0000FF" equals Color.BLUE and "#FFFFFF00"
        // equals Color.YELLOW.
        type(gradient.findViewById(R.id.edittextviewgradientstart_colorpicker), "#FF0000FF");
        type(gradient.findViewById(R.id.edittextviewgradientend_colorpicker), "#FFFFFF00");
        shadowOf(gradient).clickMenuItem(R.id.action_save);
        assertTrue(data.get_saved());
        assertEquals(2, data.get_gradient());
        assertEquals(Color.BLUE, data.get_colorstart());
        assertEquals(Color.YELLOW, data.get_colorend());

        // cancel leaves what was stored
        data.set_saved(false);
        ColorPicker cancelled = Robolectric.buildActivity(ColorPicker.class).setup().get();
        type(cancelled.findViewById(R.id.edittextcolornew_colorpicker), "#000000");
        // Black was typed but the edit is cancelled, so colorstart keeps BLUE from the previous
        // save.
        shadowOf(cancelled).clickMenuItem(R.id.action_cancel);
        assertTrue(cancelled.isFinishing());
        assertFalse(data.get_saved());
        assertEquals(Color.BLUE, data.get_colorstart());
    }

    @Test
    public void hidesTheGradientButtonsWhenTheTemplateAllowsNoGradient() {
        ClsColorPicker data = new ClsColorPicker(context);
        data.reset();
        data.set_colorstart(Color.RED);
        data.set_gradient(0);
        data.set_gradientlayout(false);

        ColorPicker screen = Robolectric.buildActivity(ColorPicker.class).setup().get();
        // isShown is false when the view or any ancestor is not visible, so this holds whether the
        // buttons or their container are hidden.
        assertFalse(screen.findViewById(R.id.button_horizontal).isShown());
        assertFalse(screen.findViewById(R.id.button_vertical).isShown());
        assertFalse(screen.findViewById(R.id.button_diagonal).isShown());
        assertFalse(screen.findViewById(R.id.button_radial).isShown());

        // The flag is set before the next screen is built, because the check below runs on the
        // newly built screen.
        data.set_gradientlayout(true);
        ColorPicker allowed = Robolectric.buildActivity(ColorPicker.class).setup().get();
        assertTrue(allowed.findViewById(R.id.button_horizontal).isShown());
        assertTrue(allowed.findViewById(R.id.button_radial).isShown());
    }
}
