/*
 * Builds a themed Context for a view from its XML attributes and default style. The overlay named
 * by materialThemeOverlay is wrapped around the given context. Then any extra overlay attributes,
 * and finally the tag's android:theme or theme, are applied on top with force, so later ones
 * override earlier ones. When no materialThemeOverlay is found, or the context is already a
 * wrapper with that same theme, the original context is returned and neither the extra overlays
 * nor the tag theme are applied.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ThemeOverlays {

    private static final int[] themeAttrs = {
            android.R.attr.theme,
            R.attr.theme
    };

    private static final int[] overlayAttrs = {
            R.attr.materialThemeOverlay
    };

    // Prefers android:theme and falls back to the second theme attribute
    private static int readThemeOverlay(Context context, AttributeSet attrs) {

        // Reads from attrs only, with no default style, so these values come only from the tag
        // itself. Index 0 is android:theme and index 1 is R.attr.theme, following the order
        // of themeAttrs.
        TypedArray array = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = array.getResourceId(0, 0);
        int overlayId = array.getResourceId(1, 0);
        array.recycle();
        return themeId != 0 ? themeId : overlayId;

    }

    private static int[] readAttributes(Context context, AttributeSet attrs, int[] attrIds, int defStyleAttrs, int defStyleRes) {

        // A zero in the output means the attribute was not set or holds no resource. An empty
        // attrIds gives an empty array without reading anything.
        int[] output = new int[attrIds.length];

        if (attrIds.length>0) {

            TypedArray array = context.obtainStyledAttributes(attrs, attrIds, defStyleAttrs, defStyleRes);

            for (int i=0; i<attrIds.length; i++) {

                output[i] = array.getResourceId(i, 0);

            }
            array.recycle();
        }

        return output;

    }

    private static int readOverlayThemeId(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        // overlayAttrs has a single entry, so index 0 is always materialThemeOverlay.
        return readAttributes(context, set, overlayAttrs, defStyleAttr, defStyleRes)[0];
    }

    public static Context wrapContext(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {

        // Passes no extra overlay attributes, so only materialThemeOverlay and the tag theme can
        // apply.
        return wrapContextWithOverlays(context, set, defStyleAttr, defStyleRes, new int[0]);

    }

    public static Context wrapContextWithOverlays(Context context, AttributeSet set, int defStyleAttr, int defStyleRes, int[] additionalOverlayAttrs) {

        Context themeContext = context;

        int themeOverlayId = readOverlayThemeId(context, set, defStyleAttr, defStyleRes);
        // Skip wrapping when the context already carries this overlay
        boolean alreadyAppliedThemeOverlay = (context instanceof ContextThemeWrapper) && themeOverlayId == ((ContextThemeWrapper)context).getThemeResId();
        if (themeOverlayId != 0 && !alreadyAppliedThemeOverlay) {

            themeContext = new ContextThemeWrapper(context, themeOverlayId);

            // These values are read through the original context, not the new wrapper.
            int[] overlays = readAttributes(context, set, additionalOverlayAttrs, defStyleAttr, defStyleRes);
            for (int overlay : overlays) {

                if (overlay != 0) {

                    themeContext.getTheme().applyStyle(overlay, true);

                }
            }

            int themeOverlayAttrOverlay = readThemeOverlay(context, set);
            if (themeOverlayAttrOverlay != 0) {

                themeContext.getTheme().applyStyle(themeOverlayAttrOverlay, true);

            }
        }
        return themeContext;
    }

}
