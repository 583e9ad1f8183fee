/*
 * Stores ten integer image adjustments, each with a setter, a getter, an enabled test and
 * min/max/step getters that describe its allowed range. Some adjustments also offer a converted
 * value that turns the stored integer into the factor or size a filter takes; for example,
 * contrast -3 becomes 0.7f. The setters store whatever they are given, so keeping values inside
 * the min/max range is up to the caller, and the converted getters assume that range. All state
 * belongs to the instance and starts at zero, which every enabled test reads as off.
 */
package com.garmera.creative.cls.image_editor;

public class ClsEdit {

    /**
     * Every field starts at 0. Contrast, gamma, saturation and brightness use signed ranges
     * centred on 0. The other six start at their minimum.
     */
    private int contrast = 0;
    private int gamma = 0;
    private int brightness = 0;
    private int saturation = 0;
    private int pixelate = 0;
    private int hue = 0;
    private int sepia = 0;
    private int blur = 0;
    private int vignette = 0;
    private int emboss = 0;

    /**
     * Each MIN/MAX/STEP triple is only returned by the matching get_min, get_max and get_step
     * method; the setters do not check against it.
     */
    private static final int MIN_CONTRAST = -9;
    private static final int MAX_CONTRAST = 9;
    private static final int STEP_CONTRAST = 1;
    private static final int MIN_GAMMA = -9;
    private static final int MAX_GAMMA = 9;
    private static final int STEP_GAMMA = 1;
    private static final int MIN_SATURATION = -9;
    private static final int MAX_SATURATION = 9;
    private static final int STEP_SATURATION = 1;
    private static final int MIN_BRIGHTNESS = -128;
    private static final int MAX_BRIGHTNESS = 128;
    private static final int STEP_BRIGHTNESS = 1;
    private static final int MIN_HUE = 0;
    private static final int MAX_HUE = 360;
    private static final int STEP_HUE = 1;
    private static final int MIN_PIXELATE = 0;
    private static final int MAX_PIXELATE = 100;
    private static final int STEP_PIXELATE = 1;
    public static final int CONVERTEDPIXELATE_DISABLED = 1;
    private static final int MIN_SEPIA = 0;
    private static final int MAX_SEPIA = 10;
    private static final int STEP_SEPIA = 1;
    private static final int MIN_BLUR = 0;
    private static final int MAX_BLUR = 25;
    private static final int STEP_BLUR = 1;
    private static final int MIN_VIGNETTE = 0;
    private static final int MAX_VIGNETTE = 255;
    private static final int STEP_VIGNETTE = 1;
    private static final int MIN_EMBOSS = 0;
    private static final int MAX_EMBOSS = 40;
    private static final int STEP_EMBOSS = 1;

    public ClsEdit() {

    }

    /**
     * Signed adjustments count as enabled for any non-zero value, negative included. The unsigned
     * ones further down test for a value above zero instead.
     */
    public boolean contrast_enabled() {
        return (this.contrast != 0);
    }

    /**
     * Stored without clamping. Keep it within -9..9, or get_convertedcontrast falls back to 1.0f.
     */
    public void set_contrast(int contrast) {
        this.contrast = contrast;
    }

    public int get_contrast() {
        return this.contrast;
    }

    public int get_mincontrast() {
        return MIN_CONTRAST;
    }

    public int get_maxcontrast() {
        return MAX_CONTRAST;
    }

    public int get_stepcontrast() {
        return STEP_CONTRAST;
    }

    /**
     * Maps each step of -9..9 to a factor in tenths: -9 gives 0.1f, -3 gives 0.7f and 5 gives
     * 1.5f. Zero and any value outside the range hit the default and give 1.0f, the same as
     * contrast 0.
     */
    public float get_convertedcontrast() {

        float get_convertedcontrast = 1;

        switch (this.contrast) {
            case -9: get_convertedcontrast = 0.1f; break;
            case -8: get_convertedcontrast = 0.2f; break;
            case -7: get_convertedcontrast = 0.3f; break;
            case -6: get_convertedcontrast = 0.4f; break;
            case -5: get_convertedcontrast = 0.5f; break;
            case -4: get_convertedcontrast = 0.6f; break;
            case -3: get_convertedcontrast = 0.7f; break;
            case -2: get_convertedcontrast = 0.8f; break;
            case -1: get_convertedcontrast = 0.9f; break;
            case 1: get_convertedcontrast = 1.1f; break;
            case 2: get_convertedcontrast = 1.2f; break;
            case 3: get_convertedcontrast = 1.3f; break;
            case 4: get_convertedcontrast = 1.4f; break;
            case 5: get_convertedcontrast = 1.5f; break;
            case 6: get_convertedcontrast = 1.6f; break;
            case 7: get_convertedcontrast = 1.7f; break;
            case 8: get_convertedcontrast = 1.8f; break;
            case 9: get_convertedcontrast = 1.9f; break;
            default: get_convertedcontrast = 1.0f;
        }

        return get_convertedcontrast;
    }

    public boolean gamma_enabled() {
        return (this.gamma != 0);
    }

    public void set_gamma(int gamma) {
        this.gamma = gamma;
    }

    public int get_gamma() {
        return this.gamma;
    }

    public int get_mingamma() {
        return MIN_GAMMA;
    }

    public int get_maxgamma() {
        return MAX_GAMMA;
    }

    public int get_stepgamma() {
        return STEP_GAMMA;
    }

    /**
     * Uses the same tenths scale as contrast, computed as (gamma + 10) / 10: -9 gives 0.1f, 0
     * gives 1.0f and 9 gives 1.9f. There is no fallback as in the contrast switch, so an
     * out-of-range 15 gives 2.5f and -10 gives 0.0f.
     */
    public float get_convertedgamma() { return ((float) (this.gamma + 10) / 10); }

    public boolean saturation_enabled() {
        return (this.saturation != 0);
    }

    public void set_saturation(int saturation) {
        this.saturation = saturation;
    }

    public int get_saturation() {
        return this.saturation;
    }

    public int get_minsaturation() {
        return MIN_SATURATION;
    }

    public int get_maxsaturation() {
        return MAX_SATURATION;
    }

    public int get_stepsaturation() {
        return STEP_SATURATION;
    }

    /**
     * Uses the same table as get_convertedcontrast: -9..9 map to 0.1f..1.9f in steps of 0.1f, and
     * 0 or anything out of range gives 1.0f.
     */
    public float get_convertedsaturation() {

        float get_convertedsaturation = 1;

        switch (this.saturation) {
            case -9: get_convertedsaturation = 0.1f; break;
            case -8: get_convertedsaturation = 0.2f; break;
            case -7: get_convertedsaturation = 0.3f; break;
            case -6: get_convertedsaturation = 0.4f; break;
            case -5: get_convertedsaturation = 0.5f; break;
            case -4: get_convertedsaturation = 0.6f; break;
            case -3: get_convertedsaturation = 0.7f; break;
            case -2: get_convertedsaturation = 0.8f; break;
            case -1: get_convertedsaturation = 0.9f; break;
            case 1: get_convertedsaturation = 1.1f; break;
            case 2: get_convertedsaturation = 1.2f; break;
            case 3: get_convertedsaturation = 1.3f; break;
            case 4: get_convertedsaturation = 1.4f; break;
            case 5: get_convertedsaturation = 1.5f; break;
            case 6: get_convertedsaturation = 1.6f; break;
            case 7: get_convertedsaturation = 1.7f; break;
            case 8: get_convertedsaturation = 1.8f; break;
            case 9: get_convertedsaturation = 1.9f; break;
            default: get_convertedsaturation = 1.0f;
        }

        return get_convertedsaturation;
    }

    /**
     * Brightness has no converted getter, so callers get the raw value in -128..128.
     */
    public boolean brightness_enabled() {
        return (this.brightness != 0);
    }

    public void set_brightness(int brightness) {
        this.brightness = brightness;
    }

    public int get_brightness() {
        return this.brightness;
    }

    public int get_minbrightness() {
        return MIN_BRIGHTNESS;
    }

    public int get_maxbrightness() {
        return MAX_BRIGHTNESS;
    }

    public int get_stepbrightness() {
        return STEP_BRIGHTNESS;
    }

    /**
     * Hue, pixelate, sepia, blur, vignette and emboss count as enabled only when above zero, so a
     * negative value reads as off.
     */
    public boolean hue_enabled() {
        return (this.hue > 0);
    }

    public void set_hue(int hue) {
        this.hue = hue;
    }

    public int get_hue() {
        return this.hue;
    }

    public int get_minhue() {
        return MIN_HUE;
    }

    public int get_maxhue() {
        return MAX_HUE;
    }

    public int get_stephue() {
        return STEP_HUE;
    }

    public boolean pixelate_enabled() {
        return (this.pixelate > 0);
    }

    public void set_pixelate(int pixelate) {
        this.pixelate = pixelate;
    }

    public int get_pixelate() {
        return this.pixelate;
    }

    public int get_minpixelate() {
        return MIN_PIXELATE;
    }

    public int get_maxpixelate() {
        return MAX_PIXELATE;
    }

    public int get_steppixelate() {
        return STEP_PIXELATE;
    }

    // Higher pixelate values give smaller block sizes
    public int get_convertedpixelate() {
        // Inverts the 0..100 setting into 110..10: 0 gives 110, 60 gives 50 and 100 gives 10.
        // While the input stays in range, the result never drops below 10.
        return (110 - this.pixelate);
    }

    public boolean sepia_enabled() {
        return (this.sepia > 0);
    }

    public void set_sepia(int sepia) {
        this.sepia = sepia;
    }

    public int get_sepia() {
        return this.sepia;
    }

    public int get_minsepia() {
        return MIN_SEPIA;
    }

    public int get_maxsepia() {
        return MAX_SEPIA;
    }

    public int get_stepsepia() {
        return STEP_SEPIA;
    }

    /**
     * Expresses the 0..10 setting in tenths, giving 0.0f..1.0f; sepia 7 gives 0.7f.
     */
    public float get_convertedsepia() { return ((float) this.sepia / 10f); }

    public boolean blur_enabled() {
        return (this.blur > 0);
    }

    public void set_blur(int blur) {
        this.blur = blur;
    }

    public int get_blur() {
        return this.blur;
    }

    public int get_minblur() {
        return MIN_BLUR;
    }

    public int get_maxblur() {
        return MAX_BLUR;
    }

    public int get_stepblur() {
        return STEP_BLUR;
    }

    /**
     * Sorts the 0..25 setting into five levels: 0-5 gives 2, 6-10 gives 3, 11-15 gives 4, 16-20
     * gives 5 and 21-25 gives 6. Blur 0 also yields 2, so only blur_enabled shows that blur is
     * off. Values above 25 still give 6.
     */
    public int get_scaledblur() {

        int get_scaledblur = 0;

        // Thresholds are tested from the top down, so a value lands in the first bucket whose
        // lower bound it exceeds; for example, 16 fails > 20 and passes > 15.
        if (this.blur > 20) {
            get_scaledblur = 6;
        } else if (this.blur > 15) {
            get_scaledblur = 5;
        } else if (this.blur > 10) {
            get_scaledblur = 4;
        } else if (this.blur > 5) {
            get_scaledblur = 3;
        } else {
            get_scaledblur = 2;
        }

        return get_scaledblur;
    }

    /**
     * Vignette keeps only its raw 0..255 value and has no converted form here.
     */
    public boolean vignette_enabled() {
        return (this.vignette > 0);
    }

    public void set_vignette(int vignette) {
        this.vignette = vignette;
    }

    public int get_vignette() {
        return this.vignette;
    }

    public int get_minvignette() {
        return MIN_VIGNETTE;
    }

    public int get_maxvignette() {
        return MAX_VIGNETTE;
    }

    public int get_stepvignette() {
        return STEP_VIGNETTE;
    }

    public boolean emboss_enabled() {
        return (this.emboss > 0);
    }

    public void set_emboss(int emboss) {
        this.emboss = emboss;
    }

    public int get_emboss() {
        return this.emboss;
    }

    public int get_minemboss() {
        return MIN_EMBOSS;
    }

    public int get_maxemboss() {
        return MAX_EMBOSS;
    }

    public int get_stepemboss() {
        return STEP_EMBOSS;
    }

    /**
     * Expresses the 0..40 setting in tenths, giving 0.0f..4.0f; emboss 15 gives 1.5f. ClsGrunge
     * converts its emboss the same way.
     */
    public float get_convertedemboss() {
        return ((float) this.emboss / 10f);
    }

}
