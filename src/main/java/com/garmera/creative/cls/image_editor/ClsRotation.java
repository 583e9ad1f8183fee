/*
 * Tracks an orientation as a rotation in degrees, plus horizontal and vertical reflection flags
 * stored as 1 (off) or -1 (on). rotate_left and rotate_right step the rotation by 90 degrees
 * through -180, -90, 0, 90 and 180. clone copies all three fields into a new object. The
 * camel-case methods at the end read and write the same three fields under other names.
 */
package com.garmera.creative.cls.image_editor;

import android.content.Context;

import com.garmera.creative.cls.ClsError;

public class ClsRotation {

    private int rotation = 0;
    private int reflectionhorizontal = ClsRotation.REFLECTION_DISABLED;
    private int reflectionvertical = ClsRotation.REFLECTION_DISABLED;

    /**
     * Reflections are stored as signs, and getScaleX and getScaleY return these signs unchanged.
     */
    public static final int REFLECTION_DISABLED = 1;
    public static final int REFLECTION_ENABLED = -1;

    public ClsRotation() {

    }

    /**
     * The Context is used only to log a failure. If one occurs, the partly filled clone is still
     * returned.
     */
    public ClsRotation clone(Context context) {

        ClsRotation clone = new ClsRotation();

        try {

            clone.set_rotation(this.rotation);
            clone.set_reflectionhorizontal(this.reflectionhorizontal);
            clone.set_reflectionvertical(this.reflectionvertical);

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsRotation", "clone", e.getMessage(), 0, false, 3);
        }

        return clone;
    }

    public void rotate_left(Context context) {

        try {
            // Turning left subtracts 90 and wraps: 0 goes to -90, then to -180, then -180 wraps to
            // 90, and 90 returns to 0. 180 goes to 90, so rotate_left never produces 180. Any
            // value outside the five cases is left as it is.
            switch (this.get_rotation()) {
                case 0: this.set_rotation(-90); break;
                case -90: this.set_rotation(-180); break;
                case -180: this.set_rotation(90); break;
                case 90: this.set_rotation(0); break;
                case 180: this.set_rotation(90); break;
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsRotation", "rotate_left", e.getMessage(), 0, false, 3);
        }
    }

    public void rotate_right(Context context) {

        try {
            // Turning right adds 90 and wraps: 0 goes to 90, then to 180, then 180 wraps to -90,
            // and -90 returns to 0. -180 goes to -90, so rotate_right never produces -180.
            switch (this.get_rotation()) {
                case 0: this.set_rotation(90); break;
                case -90: this.set_rotation(0); break;
                case -180: this.set_rotation(-90); break;
                case 90: this.set_rotation(180); break;
                case 180: this.set_rotation(-90); break;
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsRotation", "rotate_right", e.getMessage(), 0, false, 3);
        }
    }

    public void set_rotation(int rotation) {
        this.rotation = rotation;
    }

    public int get_rotation() {
        return this.rotation;
    }

    public void set_reflectionhorizontal(int reflectionhorizontal) {
        this.reflectionhorizontal = reflectionhorizontal;
    }

    public int get_reflectionhorizontal() {
        return this.reflectionhorizontal;
    }

    public void set_reflectionvertical(int reflectionvertical) {
        this.reflectionvertical = reflectionvertical;
    }

    public int get_reflectionvertical() {
        return this.reflectionvertical;
    }


    // the names the mockup, frame and image editors' text layers call
    public int getRotation() { return get_rotation(); }
    public void setRotation(int value) { set_rotation(value); }
    public int getScaleX() { return get_reflectionhorizontal(); }
    public int getScaleY() { return get_reflectionvertical(); }
    public int getAxisX() { return get_reflectionhorizontal(); }
    public void setAxisX(int value) { set_reflectionhorizontal(value); }
    public int getAxisY() { return get_reflectionvertical(); }
    public void setAxisY(int value) { set_reflectionvertical(value); }
    public int getHorizontalFlip() { return get_reflectionhorizontal(); }
    public void setHorizontalFlip(int value) { set_reflectionhorizontal(value); }
    public int getVerticalFlip() { return get_reflectionvertical(); }
    public void setVerticalFlip(int value) { set_reflectionvertical(value); }
    /**
     * getReflection and setReflection act on the vertical flag, the same field as getVerticalFlip.
     */
    public int getReflection() { return get_reflectionvertical(); }
    public void setReflection(int value) { set_reflectionvertical(value); }
    public void rotateLeft(Context context) { rotate_left(context); }
    public void rotateRight(Context context) { rotate_right(context); }

}
