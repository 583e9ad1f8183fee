/*
 * Picks an accent color from a Palette, falling back to the app's primary color when there is no
 * palette or extraction fails.
 */
package app.core;

import android.content.Context;

import com.garmera.creative.R;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

public abstract class PaletteUtility {

    public static int getMainColor(Context context, Palette palette) {
        int primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
        int color = primaryColor;
        try {
            if (palette != null) {
                color = palette.getDominantColor(color);
                // A swatch is rejected when it is light (luminance above 0.5) or equals the
                // primary color. A white dominant (luminance 1.0) moves on to vibrant, then muted,
                // and the last step takes the dominant color as is, even if it is light.
                if (ColorUtils.calculateLuminance(color) > 0.5 || color == primaryColor) {
                    color = palette.getVibrantColor(primaryColor);
                    if (ColorUtils.calculateLuminance(color) > 0.5 || color == primaryColor) {
                        color = palette.getMutedColor(primaryColor);
                        if (ColorUtils.calculateLuminance(color) > 0.5 || color == primaryColor) {
                            color = palette.getDominantColor(primaryColor);
                        }
                    }
                }
            }
        } catch(Exception e) {
            new ErrorLogger().logError(context, "ClsPaletteUtility", "get_maincolor", e.getMessage(), 0, false, 3);
        }

        return color;
    }

}
