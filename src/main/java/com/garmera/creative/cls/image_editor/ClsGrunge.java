/*
 * Holds the settings tied to an integer resource: a transparency percentage, emboss and hue
 * amounts, and a ClsRotation for orientation. A resource of 0 means none is chosen. The other
 * values follow the same min/max/step pattern as ClsEdit, and get_alphatransparency turns the
 * percentage into an alpha.
 */
package com.garmera.creative.cls.image_editor;

public class ClsGrunge {

    private int resource = 0;
    private int transparency = 0;
    private int emboss = 0;
    private int hue = 0;
    /**
     * Created once in the constructor and never replaced. get_rotation hands out this same object,
     * so changes made through it stay with this instance.
     */
    private final ClsRotation rotation;

    private static final int MIN_TRANSPARENCY = 0;
    private static final int MAX_TRANSPARENCY = 100;
    private static final int STEP_TRANSPARENCY = 1;
    private static final int MIN_HUE = 0;
    private static final int MAX_HUE = 360;
    private static final int STEP_HUE = 1;
    private static final int MIN_EMBOSS = 0;
    private static final int MAX_EMBOSS = 40;
    private static final int STEP_EMBOSS = 1;

    public ClsGrunge() {
        this.rotation = new ClsRotation();
    }

    public boolean resource_enabled() {
        return (this.resource != 0);
    }

    public void set_resource(int resource) {
        this.resource = resource;
    }

    public int get_resource() {
        return this.resource;
    }

    public void set_transparency(int transparency) {
        this.transparency = transparency;
    }

    public int get_transparency() {
        return this.transparency;
    }

    public int get_mintransparency() {
        return MIN_TRANSPARENCY;
    }

    public int get_maxtransparency() {
        return MAX_TRANSPARENCY;
    }

    public int get_steptransparency() {
        return STEP_TRANSPARENCY;
    }

    // Maps transparency percentage to an alpha value (0-255)
    public int get_alphatransparency() {
        // Inverts and scales the percentage using integer division: 0% gives 255 (opaque), 40%
        // gives 153, 33% gives 255 - 84 = 171 and 100% gives 0.
        return 255 - ((this.transparency * 255) / MAX_TRANSPARENCY);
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

    public float get_convertedemboss() {
        return ((float) this.emboss / 10f);
    }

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

    public ClsRotation get_rotation() {
        return this.rotation;
    }

}
