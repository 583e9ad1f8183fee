/*
 * Keeps the colour picker's state in a TimestampedPreferences file as strings: an alpha-slider
 * flag, a gradient-layout flag, a gradient mode, start and end colours, and a saved flag. Flags
 * are written as the integer resources booleantype_true or booleantype_false and read back by
 * comparing with booleantype_true. Getters fall back to a default when a key is missing, empty or
 * unparsable. Every method logs its own exceptions instead of throwing them. Separate helpers
 * paint a CardView and TextView with a colour, its #AARRGGBB text and a text colour that stays
 * readable on it.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;

import com.garmera.creative.R;

public class ColorPicker {
    /**
     * Used for every resource lookup and passed to the error logger.
     */
    private final Context context;
    /**
     * Stays null if the constructor's lookup fails; every later read or write then throws inside
     * its try block, logs, and falls back to its default.
     */
    private TimestampedPreferences prefs;


    public ColorPicker(Context context) {
        this.context = context;
        try {
            this.prefs = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_colorpicker_file));
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsColorPicker", "ClsColorPicker", e.getMessage(), 0, false, 3);}
    }


    /**
     * True only when a value is stored and parses to booleantype_true. A missing key gives false.
     * A non-number throws NumberFormatException, which is logged and also gives false.
     */
    public boolean isAlphaSliderEnabled() {
        try {
            String alphaslider_string = this.prefs.getString3(context.getResources().getString(R.string.sharedpreferences_colorpickeralphaslider_key));
            return !(alphaslider_string == null || alphaslider_string.isEmpty()) && Integer.parseInt(alphaslider_string) == context.getResources().getInteger(R.integer.booleantype_true);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsColorPicker", "get_alphaslider", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Returns the end colour as an ARGB int parsed from the decimal string that setColorEnd
     * writes; Color.BLACK, for example, is stored as -16777216. Missing or unparsable values give
     * Color.BLACK.
     */
    public int getColorEnd() {
        try {
            int return_colorinteger = Color.BLACK;

            String colorend_string = this.prefs.getString3(context.getResources().getString(R.string.sharedpreferences_colorpickercolorend_key));
            if (colorend_string != null && !colorend_string.isEmpty()) return_colorinteger = Integer.parseInt(colorend_string);

            return return_colorinteger;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsColorPicker", "set_colorstart", e.getMessage(), 0, false, 3);
            return Color.BLACK;
        }
    }

    /**
     * Same scheme as getColorEnd under the start colour key, also defaulting to Color.BLACK.
     */
    public int getColorStart() {
        try {
            int return_colorinteger = Color.BLACK;

            String colorstart_string = this.prefs.getString3(context.getResources().getString(R.string.sharedpreferences_colorpickercolorstart_key));
            // An empty string is treated like a missing key, so parseInt only ever sees non-empty
            // text.
            if (colorstart_string != null && !colorstart_string.isEmpty()) return_colorinteger = Integer.parseInt(colorstart_string);

            return return_colorinteger;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsColorPicker", "get_colorstart", e.getMessage(), 0, false, 3);
            return Color.BLACK;
        }
    }

    /**
     * The mode defaults to 0, which initializeColorLayout treats as a single colour and hides the
     * second colour layout.
     */
    public int getGradient() {
        try {
            int return_stringinteger = 0;

            String gradient_string = this.prefs.getString3(context.getResources().getString(R.string.sharedpreferences_colorpickergradient_key));
            if (gradient_string != null && !gradient_string.isEmpty()) return_stringinteger = Integer.parseInt(gradient_string);

            return return_stringinteger;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsColorPicker", "get_gradient", e.getMessage(), 0, false, 3);
            return 0;
        }
    }

    /**
     * Unlike the other flags this defaults to true: a missing or empty value returns true, and so
     * does an exception. Only a stored value other than booleantype_true gives false.
     */
    public boolean isGradientLayout() {
        try {
            String gradientlayout_string = this.prefs.getString3(context.getResources().getString(R.string.sharedpreferences_colorpickergradientlayout_key));
            return (gradientlayout_string == null || gradientlayout_string.isEmpty()) || Integer.parseInt(gradientlayout_string) == context.getResources().getInteger(R.integer.booleantype_true);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsColorPicker", "get_gradientlayout", e.getMessage(), 0, false, 3);
            return true;
        }
    }

    /**
     * Builds #AARRGGBB text from a colour int. Integer.toHexString drops leading zeros, so opaque
     * colours already give eight digits while transparent ones come out short. For example,
     * 0x000000FF gives "FF", which is padded to "#000000FF", and Color.BLACK (0xFF000000) gives
     * "#FF000000".
     */
    public String getHexColor(int color) {
        String return_hexcolor = "";

        try {
            return_hexcolor = Integer.toHexString(color).toUpperCase();
            // pad to eight hex digits (ARGB)
            switch (return_hexcolor.length()){
                case 1:
                    return_hexcolor = "0000000" + return_hexcolor;
                    break;
                case 2:
                    return_hexcolor = "000000" + return_hexcolor;
                    break;
                case 3:
                    return_hexcolor = "00000" + return_hexcolor;
                    break;
                case 4:
                    return_hexcolor = "0000" + return_hexcolor;
                    break;
                case 5:
                    return_hexcolor = "000" + return_hexcolor;
                    break;
                case 6:
                    return_hexcolor = "00" + return_hexcolor;
                    break;
                case 7:
                    return_hexcolor = "0" + return_hexcolor;
                    break;
                case 8:
                    break;
                default:
                    return_hexcolor = "00000000";
                    break;
            }

            return_hexcolor = "#" + return_hexcolor;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsColorPicker", "get_hexcolor", e.getMessage(), 0, false, 3);
        }

        return return_hexcolor;
    }

    /**
     * Same stored-and-true rule as isAlphaSliderEnabled, under the saved key, so a missing value
     * gives false.
     */
    public boolean isSaved() {
        try {
            String saved_string = this.prefs.getString3(context.getResources().getString(R.string.sharedpreferences_colorpickersaved_key));
            return !(saved_string == null || saved_string.isEmpty()) && Integer.parseInt(saved_string) == context.getResources().getInteger(R.integer.booleantype_true);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsColorPicker", "get_saved", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Applies both colours to their card and label. Any non-zero gradient shows secondcolorlayout
     * and zero hides it. The end colour is painted either way, even while its layout is hidden.
     */
    public void initializeColorLayout(int gradient, int colorstart, int colorend, CardView color1view, TextView color1text, RelativeLayout secondcolorlayout, CardView colorendview, TextView colorendtext) {
        try {
            if (gradient == 0) {
                secondcolorlayout.setVisibility(View.GONE);
            } else {
                secondcolorlayout.setVisibility(View.VISIBLE);
            }

            color1view.setCardBackgroundColor(colorstart);
            color1text.setText(getHexColor(colorstart));
            // Text turns white only when ColorUtils.calculateLuminance gives less than 0.5 and alpha is above 128, i.e.
            // the color is more than half opaque. Otherwise the text stays black.
            if (!(ColorUtils.calculateLuminance(colorstart) >= 0.5) && Color.alpha(colorstart) > 128) {
                color1text.setTextColor(Color.WHITE);
            } else {
                color1text.setTextColor(Color.BLACK);
            }

            colorendview.setCardBackgroundColor(colorend);
            colorendtext.setText(getHexColor(colorend));
            if (!(ColorUtils.calculateLuminance(colorend) >= 0.5) && Color.alpha(colorend) > 128) {
                colorendtext.setTextColor(Color.WHITE);
            } else {
                colorendtext.setTextColor(Color.BLACK);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsColorPicker", "initialize_colorlayout", e.getMessage(), 0, false, 3);

        }
    }

    /**
     * Single-colour version of initializeColorLayout: it paints only the start card and label,
     * using the same white-or-black text rule.
     */
    public void initializeColor(int colorstart, CardView color1view, TextView color1text) {
        try {
            color1view.setCardBackgroundColor(colorstart);
            color1text.setText(getHexColor(colorstart));
            if (!(ColorUtils.calculateLuminance(colorstart) >= 0.5) && Color.alpha(colorstart) > 128) {
                color1text.setTextColor(Color.WHITE);
            } else {
                color1text.setTextColor(Color.BLACK);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsColorPicker", "initialize_colorlayout", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Writes the same defaults the getters return for missing keys: alpha slider off, gradient
     * layout on, mode 0, both colours black, not saved. Each setter catches its own exceptions, so
     * one failed write does not stop the rest.
     */
    public void reset() {
        try {
            this.setAlphaSlider(false);
            this.setGradientLayout(true);
            this.setGradient(0);
            this.setColorStart(Color.BLACK);
            this.setColorEnd(Color.BLACK);
            this.setSaved(false);
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsColorPicker", "reset", e.getMessage(), 0, false, 3);}
    }

    /**
     * Stores the flag as the decimal string of booleantype_true or booleantype_false, the form
     * that isAlphaSliderEnabled compares against.
     */
    public void setAlphaSlider(boolean activate) {
        try {
            int booleantype_integer;
            if (activate) {
                booleantype_integer = context.getResources().getInteger(R.integer.booleantype_true);
            } else {
                booleantype_integer = context.getResources().getInteger(R.integer.booleantype_false);
            }

            this.prefs.putString(context.getResources().getString(R.string.sharedpreferences_colorpickeralphaslider_key), String.valueOf(booleantype_integer));
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsColorPicker", "set_alphaslider", e.getMessage(), 0, false, 3);}
    }

    /**
     * Colours are stored as signed decimal strings, so opaque colours are negative numbers;
     * getColorEnd parses them back with Integer.parseInt.
     */
    public void setColorEnd(int color) {
        try {
            this.prefs.putString(context.getResources().getString(R.string.sharedpreferences_colorpickercolorend_key), String.valueOf(color));
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsColorPicker", "set_colorend", e.getMessage(), 0, false, 3);}
    }

    public void setColorStart(int color) {
        try {
            this.prefs.putString(context.getResources().getString(R.string.sharedpreferences_colorpickercolorstart_key), String.valueOf(color));
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsColorPicker", "set_colorstart", e.getMessage(), 0, false, 3);}
    }

    public void setGradient(int gradient) {
        try {
            this.prefs.putString(context.getResources().getString(R.string.sharedpreferences_colorpickergradient_key), String.valueOf(gradient));
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsColorPicker", "get_gradient", e.getMessage(), 0, false, 3);}
    }

    /**
     * Same encoding as setAlphaSlider; isGradientLayout reads the value back.
     */
    public void setGradientLayout(boolean activate) {
        try {
            int booleantype_integer;
            if (activate) {
                booleantype_integer = context.getResources().getInteger(R.integer.booleantype_true);
            } else {
                booleantype_integer = context.getResources().getInteger(R.integer.booleantype_false);
            }

            this.prefs.putString(context.getResources().getString(R.string.sharedpreferences_colorpickergradientlayout_key), String.valueOf(booleantype_integer));
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsColorPicker", "set_gradientlayout", e.getMessage(), 0, false, 3);}
    }

    /**
     * Same encoding again; isSaved reads the value back.
     */
    public void setSaved(boolean activate) {
        try {
            int booleantype_integer;
            if (activate) {
                booleantype_integer = context.getResources().getInteger(R.integer.booleantype_true);
            } else {
                booleantype_integer = context.getResources().getInteger(R.integer.booleantype_false);
            }

            this.prefs.putString(context.getResources().getString(R.string.sharedpreferences_colorpickersaved_key), String.valueOf(booleantype_integer));
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsColorPicker", "set_saved", e.getMessage(), 0, false, 3);}
    }

    // The same calls under the other names the screens use.
    public void showColor(int colorstart, CardView color1view, TextView color1text) { initializeColor(colorstart, color1view, color1text); }
    public void setAlphaEnabled(boolean activate) { setAlphaSlider(activate); }
    public void setGradientEnabled(boolean activate) { setGradientLayout(activate); }
    public void setMode(int gradient) { setGradient(gradient); }
    /**
     * setInitialColor writes the start colour, while setColor writes the end colour.
     */
    public void setInitialColor(int color) { setColorStart(color); }
    public void setColor(int color) { setColorEnd(color); }
    /**
     * getColor reads the start colour, which is the key setInitialColor writes, not the end colour
     * that setColor writes.
     */
    public int getColor() { return getColorStart(); }
    public boolean isColorSelected() { return isSaved(); }
}
