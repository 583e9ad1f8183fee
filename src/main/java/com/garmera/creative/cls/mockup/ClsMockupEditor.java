/*
 * Holds the background settings of a mockup editor (gradient flag, two colors, an optional image
 * Uri and a blur level) plus an optional text layer. clone copies the settings into a new
 * instance, and get_scaledbackgroundblur maps the blur level onto a small band of values.
 */
package com.garmera.creative.cls.mockup;

import android.content.Context;
import android.net.Uri;

import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.image_editor.ClsText;

public class ClsMockupEditor {

    private int backgroundgradient = 0;
    private int backgroundcolorstart = -16777216;
    private int backgroundcolorend = -16777216;
    private Uri backgroundimage = null;
    /**
     * Blur starts at the minimum, 0, so backgroundblur_enabled is false until a positive level is
     * set.
     */
    private int backgroundblur = BACKGROUNDBLUR_DEFAULT;
    private ClsText text = null;

    public static final int SHADOW_NONE = 0;
    public static final int SHADOW_BLUR = 1;
    public static final int SHADOW_LONG = 2;

    /**
     * Bounds and step for the blur level, exposed through getters. set_backgroundblur does not
     * clamp to them.
     */
    private static final int BACKGROUNDBLUR_MIN = 0;
    private static final int BACKGROUNDBLUR_MAX = 25;
    private static final int BACKGROUNDBLUR_STEP = 1;
    private static final int BACKGROUNDBLUR_DEFAULT = BACKGROUNDBLUR_MIN;

    public ClsMockupEditor() {

    }

    /**
     * Copies every setting into a new editor. The image Uri is passed as the same reference, while
     * the text goes through ClsText.clone. If an exception occurs, it is logged and the partly
     * filled copy is still returned.
     */
    public ClsMockupEditor clone(Context context) {

        ClsMockupEditor mockupeditor = new ClsMockupEditor();

        try {

            mockupeditor.set_backgroundgradient(get_backgroundgradient());
            mockupeditor.set_backgroundcolorstart(get_backgroundcolorstart());
            mockupeditor.set_backgroundcolorend(get_backgroundcolorend());
            mockupeditor.set_backgroundimage(get_backgroundimage());
            mockupeditor.set_backgroundblur(get_backgroundblur());
            mockupeditor.set_text(get_text() != null ? get_text().clone() : null);

        } catch (Exception err) {
            new ClsError().add_error(context, "ClsMockupEditor", "clone", err.getMessage(), 0,  false, 3);
        }

        return mockupeditor;
    }

    public void set_backgroundgradient(int value) {
        backgroundgradient = value;
    }

    public int get_backgroundgradient() {
        return backgroundgradient;
    }

    public void set_backgroundcolorstart(int value) {
        backgroundcolorstart = value;
    }

    public int get_backgroundcolorstart() {
        return backgroundcolorstart;
    }

    public void set_backgroundcolorend(int value) {
        backgroundcolorend = value;
    }

    public int get_backgroundcolorend() {
        return backgroundcolorend;
    }

    public void set_backgroundimage(Uri uri) {
        backgroundimage = uri;
    }

    public Uri get_backgroundimage() {
        return backgroundimage;
    }

    public boolean backgroundimage_enabled() {
        return (backgroundimage != null);
    }

    public void set_backgroundblur(int value) {
        backgroundblur = value;
    }

    public int get_backgroundblur() {
        return backgroundblur;
    }

    public boolean backgroundblur_enabled() {
        return (backgroundblur > BACKGROUNDBLUR_MIN);
    }

    public int get_backgroundblurmin() {
        return BACKGROUNDBLUR_MIN;
    }

    public int get_backgroundblurmax() {
        return BACKGROUNDBLUR_MAX;
    }

    public int get_backgroundblurstep() {
        return BACKGROUNDBLUR_STEP;
    }

    /**
     * Maps the blur level to 2 through 6 in bands of five: 0–5 gives 2, 6–10 gives 3, 11–15 gives
     * 4, 16–20 gives 5, and above 20 gives 6. For example, a level of 12 passes the >10 test but
     * not >15, so it returns 4.
     */
    public int get_scaledbackgroundblur() {

        if (backgroundblur > 20) {
            return 6;
        } else if (backgroundblur > 15) {
            return 5;
        } else if (backgroundblur > 10) {
            return 4;
        } else if (backgroundblur > 5) {
            return 3;
        } else {
            return 2;
        }

    }

    public void set_text(ClsText obj) {
        text = obj;
    }

    public ClsText get_text() { return text; }

}
