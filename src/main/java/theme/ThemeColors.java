/*
 * Resolves theme attributes to colors or color state lists, preferring a referenced color resource
 * over the raw attribute data, and mixes colors by alpha compositing with ColorUtils. The
 * OrDefault and resolve methods fall back to a default or null when the attribute is missing.
 * getThemeColorByName and getViewThemeColor use MaterialAttributes' throwing resolver instead.
 */
package theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import androidx.core.content.ContextCompat;

import com.google.android.material.resources.MaterialAttributes;

public abstract class ThemeColors {

    /**
     * The second argument to setAlphaComponent scales a's existing alpha by r out of 255; alpha 200 with r 128
     * gives 200*128/255 = 100 after integer division.
     */
    public static int withAlpha(int a, int r) {
        return ColorUtils.setAlphaComponent(a, r * Color.alpha(a) / 255);
    }

    public static int getThemeColorOrDefault(Context context, int themeResId, int defaultColor) {
        Integer color = resolveThemeColor(context, themeResId);
        return color != null ? color : defaultColor;
    }

    public static int getThemeColorByName(Context context, int defaultResId, String attributeName) {
        return resolveTypedValue(context, MaterialAttributes.resolveTypedValueOrThrow(context, defaultResId, attributeName));
    }

    public static int getViewThemeColor(View view, int defaultResId) {
        return resolveTypedValue(view.getContext(), MaterialAttributes.resolveTypedValueOrThrow(view, defaultResId));
    }

    public static int getViewThemeColorOrDefault(View view, int themeResId, int defaultColor) {
        return getThemeColorOrDefault(view.getContext(), themeResId, defaultColor);
    }

    /**
     * Returns null, not a color, when the context's theme does not define the attribute;
     * getThemeColorOrDefault turns that null into the default.
     */
    public static Integer resolveThemeColor(Context context, int themeResId) {
        TypedValue value = MaterialAttributes.resolve(context, themeResId);

        return value != null ? resolveTypedValue(context, value) : null;
    }

    /**
     * A literal color of 0 in the attribute data is treated like a missing value and yields null.
     */
    public static ColorStateList getThemeColorStateList(Context context, int themeResId) {
        TypedValue value = MaterialAttributes.resolve(context, themeResId);

        if (value == null) {
            return null;
        } else if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId);
        } else if (value.data != 0) {
            return ColorStateList.valueOf(value.data);
        } else {
            return null;
        }
    }

    public static boolean isLightColor(int color) {
        // A fully transparent color is never light. Otherwise the luminance must be strictly above 0.5.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5D;
    }

    /**
     * ColorUtils.compositeColors takes the foreground first, so the second argument, under, is
     * drawn on top of over.
     */
    public static int overlayColor(int over, int under) {
        return ColorUtils.compositeColors(under, over);
    }

    /**
     * Scales b's alpha by ratio and draws the result on top of a. With b opaque and ratio 0.25,
     * the alpha becomes round(63.75) = 64, so about a quarter of b shows over a. Ratio 0 leaves a
     * unchanged.
     */
    public static int blendColor(int a, int b, float ratio) {
        int c = ColorUtils.setAlphaComponent(b, Math.round(Color.alpha(b) * ratio));

        return overlayColor(a, c);
    }

    public static int blendThemeColors(View view, int themeResA, int themeResB, float ratio) {
        int colorA = getViewThemeColor(view, themeResA);
        int colorB = getViewThemeColor(view, themeResB);

        return blendColor(colorA, colorB, ratio);
    }

    /**
     * A nonzero resourceId means the attribute references a color resource, which is loaded.
     * Otherwise data holds the color value itself.
     */
    private static int resolveTypedValue(Context context, TypedValue value) {
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        } else {
            return value.data;
        }
    }
}
