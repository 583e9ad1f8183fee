/*
 * Holds four integer image settings (texture, transparency, emboss and hue), all starting at 0,
 * plus one RotationState created with the object. It exposes them under two sets of names along
 * with slider bounds. Both name sets read and write the same fields, so a value set through one is
 * seen through the other.
 */
package app.settings;

public class Geometry {

    private int texture = 0;
    private int transparency = 0;
    private int emboss = 0;
    private int hue = 0;
    /**
     * Final and returned by reference from getRotation, so rotate and reflect calls on the
     * returned object change this Geometry's state.
     */
    private final RotationState rotation = new RotationState();

    // defaults
    public int getDefault1(){return 0;}
    public int getDefault2(){return 0;}
    public int getDefault3(){return 0;}

    // values
    public boolean hasEmboss(){return emboss > 0;}
    /**
     * Turns a 0-100 transparency into an inverted 0-255 alpha. Multiplying before the integer
     * divide keeps precision: 40 gives 255 - 102 = 153, 0 gives 255 and 100 gives 0.
     */
    public int getAlpha(){return 255 - (transparency * 255/ 100);}
    /**
     * An emboss of 25 gives 2.5.
     */
    public float getEmbossIntensity(){return emboss / 10f;}
    public int getEmbossLevel(){return emboss;}
    public int getHueAngle(){return hue;}
    public int getEmbossLevelMax(){return 40;}
    public int getAngleMax(){return 360;}
    public int getPercentMax(){return 100;}
    public int getTexture(){return texture;}
    public RotationState getRotation(){return rotation;}

    // general unit factors
    public int getFactor1(){return 1;}
    public int getFactor2(){return 1;}
    public int getFactor3(){return 1;}

    public int getTransparencyPercent(){return transparency;}

    // flags
    public boolean hasHue(){return hue > 0;}
    /**
     * Texture counts as set when it is nonzero, negative included, while hasHue above needs a
     * positive hue.
     */
    public boolean hasTexture(){return texture != 0;}

    // setter
    public void setEmbossLevel(int in){emboss = in;}
    public void setHueAngle(int in){hue = in;}
    public void setTexture(int in){texture = in;}
    public void setTransparencyPercent(int in){transparency = in;}

    // the grunge effect tab's names for the same values, with the slider bounds
    public int getTransparency(){return transparency;}
    public void setTransparency(int in){transparency = in;}
    /**
     * Bounds come from the shared default, factor and max getters: transparency runs 0 to 100,
     * emboss 0 to 40 and hue 0 to 360, each in steps of 1.
     */
    public int getTransparencyMin(){return getDefault1();}
    public int getTransparencyStep(){return getFactor1();}
    public int getTransparencyMax(){return getPercentMax();}
    public int getEmboss(){return emboss;}
    public void setEmboss(int in){emboss = in;}
    public int getEmbossMin(){return getDefault2();}
    public int getEmbossStep(){return getFactor2();}
    public int getEmbossMax(){return getEmbossLevelMax();}
    public int getHue(){return hue;}
    public void setHue(int in){hue = in;}
    public int getHueMin(){return getDefault3();}
    public int getHueStep(){return getFactor3();}
    public int getHueMax(){return getAngleMax();}
}
