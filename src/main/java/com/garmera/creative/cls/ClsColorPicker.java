/*
 * Persists the color picker's state in a ClsSharedPreferences file named by a string resource: an
 * alpha-slider flag, a gradient-layout flag, a gradient code, start and end colors and a saved
 * flag. Flags are stored as the integer resources booleantype_true or booleantype_false, and ints
 * as String.valueOf text read back with Integer.parseInt. Each getter returns its default when the
 * entry is missing, empty or not a number, and parse failures are logged through ClsError. The
 * class also formats colors as "#AARRGGBB" and fills card and text view pairs with a color, its
 * hex text and a readable text color.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;

import com.garmera.creative.R;

public class ClsColorPicker {

    private final Context context;

    /**
     * Null if the constructor fails; every accessor then throws inside its try, so getters return
     * their defaults and setters store nothing.
     */
    private ClsSharedPreferences sharedpreferences;

    /**
     * Gradient codes stored by set_gradient and read by ClsBitmapUtility.add_gradientpaint to pick
     * a shader.
     */
    public static final int GRADIENT_NONE = 0;
    public static final int GRADIENT_HORIZONTAL = 1;
    public static final int GRADIENT_VERTICAL = 2;
    public static final int GRADIENT_DIAGONAL = 3;
    public static final int GRADIENT_RADIAL = 4;

    public ClsColorPicker(Context context) {

        this.context = context;

        try {

            // Every instance passes the same resource-named file to ClsSharedPreferences.
            sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_colorpicker_file));

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "ClsColorPicker", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Default state: no alpha slider, gradient layout on, no gradient, opaque black at both ends,
     * and not saved; each setter writes its own entry.
     */
    public void reset() {

        try {

            set_alphaslider(false);
            set_gradientlayout(true);
            set_gradient(GRADIENT_NONE);
            set_colorstart(0xff000000);
            set_colorend(0xff000000);
            set_saved(false);

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "reset", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Defaults to false; returns true only when the stored number equals booleantype_true, so any
     * other number also reads as false.
     */
    public boolean get_alphaslider() {

        boolean returnvalue = false;

        try {

            // A non-numeric entry makes parseInt throw NumberFormatException, which is logged and
            // leaves the default.
            String booleantype = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_colorpickeralphaslider_key));

            if (booleantype != null) {

                if (!(booleantype.isEmpty())) {

                    if (Integer.parseInt(booleantype) == context.getResources().getInteger(R.integer.booleantype_true)) {
                        returnvalue = true;
                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "get_alphaslider", e.getMessage(), 0, false, 3);
        }

        return returnvalue;

    }

    public void set_alphaslider(boolean isalphaslider) {

        try {

            int booleantype;
            if (isalphaslider) {
                booleantype = context.getResources().getInteger(R.integer.booleantype_true);
            } else {
                booleantype = context.getResources().getInteger(R.integer.booleantype_false);
            }

            // Stored as the decimal text of the resource integer, not as "true" or "false".
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_colorpickeralphaslider_key), String.valueOf(booleantype));

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "set_alphaslider", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * The default is reversed here: a missing or empty entry reads as true, and only a stored
     * number other than booleantype_true gives false; text that fails to parse also keeps true.
     */
    public boolean get_gradientlayout() {

        boolean returnvalue = true;

        try {

            String booleantype = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_colorpickergradientlayout_key));

            if (booleantype != null) {

                if (!(booleantype.isEmpty())) {

                    if (Integer.parseInt(booleantype) != context.getResources().getInteger(R.integer.booleantype_true)) {
                        returnvalue = false;
                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "get_gradientlayout", e.getMessage(), 0, false, 3);
        }

        return returnvalue;

    }

    public void set_gradientlayout(boolean isgradientlayout) {

        try {

            int booleantype;
            if (isgradientlayout) {
                booleantype = context.getResources().getInteger(R.integer.booleantype_true);
            } else {
                booleantype = context.getResources().getInteger(R.integer.booleantype_false);
            }

            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_colorpickergradientlayout_key), String.valueOf(booleantype));

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "set_gradientlayout", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * The stored number is returned unchecked, so a value outside the GRADIENT_ codes passes
     * straight through to callers.
     */
    public int get_gradient() {

        int returnvalue = GRADIENT_NONE;

        try {

            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_colorpickergradient_key));

            if (value != null) {

                if (!(value.isEmpty())) {
                    // For example, GRADIENT_RADIAL is stored as "4" and read back as 4.
                    returnvalue = Integer.parseInt(value);
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "get_gradient", e.getMessage(), 0, false, 3);
        }

        return returnvalue;

    }

    /**
     * There is no range check: any int is stored as it is.
     */
    public void set_gradient(int value) {

        try {

            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_colorpickergradient_key), String.valueOf(value));

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "get_gradient", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Defaults to opaque black. Colors with alpha 0xFF are negative ints: 0xff000000 is stored as
     * "-16777216", which parseInt reads back to the same value.
     */
    public int get_colorstart() {

        int returnvalue = 0xff000000;

        try {

            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_colorpickercolorstart_key));

            if (value != null) {

                if (!(value.isEmpty())) {
                    returnvalue = Integer.parseInt(value);
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "get_colorstart", e.getMessage(), 0, false, 3);
        }

        return returnvalue;
    }

    public void set_colorstart(int value) {

        try {

            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_colorpickercolorstart_key), String.valueOf(value));

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "set_colorstart", e.getMessage(), 0, false, 3);
        }

    }

    public int get_colorend() {

        int returnvalue = 0xff000000;

        try {

            String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_colorpickercolorend_key));

            if (value != null) {

                if (!(value.isEmpty())) {
                    // Parsed the same way as get_colorstart, also defaulting to opaque black.
                    returnvalue = Integer.parseInt(value);
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "set_colorstart", e.getMessage(), 0, false, 3);
        }

        return returnvalue;

    }

    public void set_colorend(int value) {

        try {

            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_colorpickercolorend_key), String.valueOf(value));

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "set_colorend", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Follows the same rule as get_alphaslider: the default is false, and only booleantype_true
     * gives true.
     */
    public boolean get_saved() {

        boolean returnvalue = false;

        try {

            String booleantype = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_colorpickersaved_key));

            if (booleantype != null) {

                if (!(booleantype.isEmpty())) {

                    if (Integer.parseInt(booleantype) == context.getResources().getInteger(R.integer.booleantype_true)) {
                        returnvalue = true;
                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "get_saved", e.getMessage(), 0, false, 3);
        }

        return returnvalue;

    }

    public void set_saved(boolean issaved) {

        try {

            int booleantype;
            if (issaved) {
                booleantype = context.getResources().getInteger(R.integer.booleantype_true);
            } else {
                booleantype = context.getResources().getInteger(R.integer.booleantype_false);
            }

            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_colorpickersaved_key), String.valueOf(booleantype));

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "set_saved", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * toHexString prints the int as unsigned hex without leading zeros, so the cases left-pad it
     * to eight digits: 0xFF00FF00 gives "#FF00FF00", and 0x000000FF gives "FF", padded to
     * "#000000FF".
     */
    public String get_hexcolor(int intvalue) {

        String returnvalue = "";

        try {

            returnvalue = Integer.toHexString(intvalue).toUpperCase();

            switch (returnvalue.length()) {

                case 1:
                    returnvalue = "0000000" + returnvalue;
                    break;

                case 2:
                    returnvalue = "000000" + returnvalue;
                    break;

                case 3:
                    returnvalue = "00000" + returnvalue;
                    break;

                case 4:
                    returnvalue = "0000" + returnvalue;
                    break;

                case 5:
                    returnvalue = "000" + returnvalue;
                    break;

                case 6:
                    returnvalue = "00" + returnvalue;
                    break;

                case 7:
                    returnvalue = "0" + returnvalue;
                    break;

                // Eight digits means the top nibble of alpha is nonzero, so no padding is needed.
                case 8:
                    break;

                default:
                    returnvalue = "00000000";
                    break;

            }

            // The "#" prefix makes a nine-character result whenever no exception occurs.
            returnvalue = "#" + returnvalue;

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "get_hexcolor", e.getMessage(), 0, false, 3);
        }

        return returnvalue;

    }

    public void initialize_colorlayout(int value, CardView cardview, TextView textview) {

        try {

            cardview.setCardBackgroundColor(value);

            textview.setText(get_hexcolor(value));

            // Uses black text when the color is light (luminance at least 0.5) or at least half
            // transparent (alpha 128 or less), otherwise white: opaque 0xFF000000 gets white text,
            // while 0x80000000, with alpha 128, gets black.
            if (ColorUtils.calculateLuminance(value) >= 0.5 || Color.alpha(value) <= 128) {
                textview.setTextColor(0xFF000000);
            } else {
                textview.setTextColor(0xFFFFFFFF);
            }


        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "initialize_colorlayout", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Gradient variant: the switch row shows only when a gradient is chosen, and both cards follow
     * the single-color rule for text color.
     */
    public void initialize_colorlayout(int gradientlayout, int colorgradientstart, int colorgradientend, CardView cardviewstart, TextView textviewstart, RelativeLayout relativeswitch, CardView cardviewend, TextView textviewend) {

        try {

            if (gradientlayout == ClsColorPicker.GRADIENT_NONE) {

                // GONE removes the row from the layout as well as hiding it.
                relativeswitch.setVisibility(View.GONE);

            } else {

                relativeswitch.setVisibility(View.VISIBLE);

            }

            cardviewstart.setCardBackgroundColor(colorgradientstart);

            textviewstart.setText(get_hexcolor(colorgradientstart));

            // Applies the same contrast rule as the single-color overload to the start color; the
            // same rule is repeated below for the end color.
            if (ColorUtils.calculateLuminance(colorgradientstart) >= 0.5 || Color.alpha(colorgradientstart) <= 128) {
                textviewstart.setTextColor(0xFF000000);
            } else {
                textviewstart.setTextColor(0xFFFFFFFF);
            }

            cardviewend.setCardBackgroundColor(colorgradientend);

            textviewend.setText(get_hexcolor(colorgradientend));

            if (ColorUtils.calculateLuminance(colorgradientend) >= 0.5 || Color.alpha(colorgradientend) <= 128) {
                textviewend.setTextColor(0xFF000000);
            } else {
                textviewend.setTextColor(0xFFFFFFFF);
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorPicker", "initialize_colorlayout", e.getMessage(), 0, false, 3);
        }

    }

}
