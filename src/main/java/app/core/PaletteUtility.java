package app.core;

import android.content.Context;

import com.garmera.creative.R;

import compat.DrawableUtil;
import graphics.ColorUtils;
import palette.ColorPalette;

public abstract class PaletteUtility {

    /**
     * Returns the first palette color (primary, then secondary, then tertiary) whose luminance is
     * at most 0.5 and which differs from the app primary color. If none qualifies, the palette's
     * primary is returned. With a null palette the app primary is returned. After an exception,
     * whatever color was last reached is returned.
     */
    public static int getMainColor(Context context, ColorPalette palette) {
        int primaryColor = DrawableUtil.getColor(context, R.color.colorPrimary);
        int color = primaryColor;
        try {
            if (palette != null) {
                color = palette.getPrimaryColor(color);
                if (ColorUtils.calculateLuminance(color) > 0.5 || color == primaryColor) {
                    color = palette.getSecondaryColor(primaryColor);
                    if (ColorUtils.calculateLuminance(color) > 0.5 || color == primaryColor) {
                        color = palette.getTertiaryColor(primaryColor);
                        if (ColorUtils.calculateLuminance(color) > 0.5 || color == primaryColor) {
                            color = palette.getPrimaryColor(primaryColor);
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
