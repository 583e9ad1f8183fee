/*
 * Picks a color from an image palette that is not too light. It tries the dominant, then the
 * vibrant, then the muted swatch, rejecting any with luminance above 0.5 or equal to colorPrimary.
 * If all three are rejected, it uses the dominant swatch anyway. A null palette or an exception
 * yields colorPrimary.
 */
package com.garmera.creative.cls;

import android.content.Context;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.garmera.creative.R;

public class ClsPaletteUtility {

    //get the main color from the palette.
    public static int get_maincolor(Context context, Palette palette) {

        // colorPrimary is both the default passed to each swatch getter and the marker that a
        // swatch was missing.
        int colorprimary = context.getResources().getColor(R.color.colorPrimary);
        int color = colorprimary;

        try {

            if (palette != null) {

                color = palette.getDominantColor(colorprimary);

                if (ColorUtils.calculateLuminance(color) > 0.5 || color == colorprimary) {

                    color = palette.getVibrantColor(colorprimary);

                    if (ColorUtils.calculateLuminance(color) > 0.5 || color == colorprimary) {

                        color = palette.getMutedColor(colorprimary);

                        if (ColorUtils.calculateLuminance(color) > 0.5 || color == colorprimary) {

                            // Last resort: the dominant color is taken even if it is light or
                            // equals colorPrimary.
                            color = palette.getDominantColor(colorprimary);
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPaletteUtility", "get_maincolor", e.getMessage(), 0, false, 3);
        }

        return color;
    }
}
