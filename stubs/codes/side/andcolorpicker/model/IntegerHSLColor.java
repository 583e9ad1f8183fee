/*
 * Stand-in for andcolorpicker's IntegerHSLColor (the andcolorpicker library is not served by the
 * registry): a colour held as whole numbers, hue 0..360, saturation and lightness 0..100 (percent)
 * and alpha 0..255. The float accessors give saturation and lightness as 0..1 fractions. A new
 * colour is opaque black.
 */
package codes.side.andcolorpicker.model;

public class IntegerHSLColor implements Color {

    private int h;
    private int s;
    private int l;
    private int a = 255;

    private static int clamp(float value, int max) {
        return Math.max(0, Math.min(max, Math.round(value)));
    }

    public float getFloatH() {
        return h;
    }

    public void setFloatH(float hue) {
        h = clamp(hue, 360);
    }

    public float getFloatS() {
        return s / 100f;
    }

    public void setFloatS(float saturation) {
        s = clamp(saturation * 100f, 100);
    }

    public float getFloatL() {
        return l / 100f;
    }

    public void setFloatL(float lightness) {
        l = clamp(lightness * 100f, 100);
    }

    public int getIntA() {
        return a;
    }

    public void setIntA(int alpha) {
        a = clamp(alpha, 255);
    }
}
