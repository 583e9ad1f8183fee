package app.settings;

public class Geometry {

    private int offset = 0;
    private int opacity = 0;
    private int radius = 0;
    private int strength = 0;
    /**
     * Final, and getRotation hands out this same instance, so changes made through it change this
     * Geometry. RotationState.copy gives an independent instance.
     */
    private final RotationState rotation = new RotationState();

    // defaults
    public int getDefault1(){return 0;}
    public int getDefault2(){return 0;}
    public int getDefault3(){return 0;}

    // values
    public boolean hasRadius(){return radius > 0;}
    /**
     * Turns a 0-100 opacity into an inverted 0-255 value. Multiplying before the integer divide
     * keeps precision: 40 gives 255 - 102 = 153, 0 gives 255 and 100 gives 0.
     */
    public int getInvertedOpacity(){return 255 - (opacity * 255/ 100);}
    /**
     * A radius of 25 gives 2.5.
     */
    public float getRadiusFloat(){return radius / 10f;}
    public int getRadius(){return radius;}
    public int getStrength(){return strength;}
    public int getStrengthMax(){return 40;}
    public int getAngleMax(){return 360;}
    public int getOpacityMax(){return 100;}
    public int getOffset(){return offset;}
    public RotationState getRotation(){return rotation;}

    // general unit factors
    public int getFactor1(){return 1;}
    public int getFactor2(){return 1;}
    public int getFactor3(){return 1;}

    public int getOpacity(){return opacity;}

    // flags
    public boolean hasStrength(){return strength > 0;}
    public boolean hasOffset(){return offset != 0;}

    // setter
    public void setRadius(int in){radius = in;}
    public void setStrength(int in){strength = in;}
    public void setOffset(int in){offset = in;}
    public void setOpacity(int in){opacity = in;}

    // the grunge effect tab's names: transparency is the opacity, emboss the radius, hue the strength
    public int getTransparency(){return opacity;}
    public void setTransparency(int in){opacity = in;}
    public int getTransparencyMin(){return getDefault1();}
    public int getTransparencyStep(){return getFactor1();}
    public int getTransparencyMax(){return getOpacityMax();}
    public int getEmboss(){return radius;}
    public void setEmboss(int in){radius = in;}
    public int getEmbossMin(){return getDefault2();}
    public int getEmbossStep(){return getFactor2();}
    public int getEmbossMax(){return getStrengthMax();}
    public int getHue(){return strength;}
    public void setHue(int in){strength = in;}
    public int getHueMin(){return getDefault3();}
    public int getHueStep(){return getFactor3();}
    public int getHueMax(){return getAngleMax();}
}
