/*
 * Holds ten integer image adjustment values, each starting at 0, with setters, raw getters and
 * derived values that turn a slider integer into a float factor or a level. Fixed min, default and
 * max getters give slider bounds. A last group of is/get names delegates to the has and factor
 * methods, so both names always agree for the same stored value.
 */
package app.settings;

public class Adjustments {

    private int exposure = 0;
    private int saturation = 0;
    private int sharpness = 0;
    private int warmth = 0;
    private int tint = 0;
    private int vignette = 0;
    private int shadow = 0;
    private int highlight = 0;
    private int clarity = 0;
    private int grain = 0;

    // defaults and minimums
    public int getTintDefault() {return 0;}
    /**
     * With getSaturationMax this gives a range of -128 to 128; getSaturationFactor shows how a
     * value in it becomes a factor.
     */
    public int getSaturationMin() {return -128;}
    /**
     * Matches the lowest case in getExposureFactor, so the slider minimum -9 maps to 0.1.
     */
    public int getExposureMin() {return -9;}
    public int getGrainDefault() {return 0;}
    public int getShadowMin() {return -9;}
    public int getVignetteDefault() {return 0;}
    public int getClarityDefault() {return 0;}
    public int getHighlightMin() {return -9;}
    public int getSharpnessDefault() {return 0;}
    public int getWarmthDefault() {return 0;}

    // tint
    public int getTint(){return tint;}

    // warmth
    public int getWarmth(){return warmth;}

    // highlight
    public int getHighlightLevel()
    {
        // Thresholds are tested from highest down and the first match wins: 25 gives 6, 18 gives
        // 5, 12 gives 4 and 8 gives 3, while 5, 0 or any negative value falls through to 2.
        if(highlight > 20) return 6;

        if(highlight > 15) return 5;
        if(highlight > 10) return 4;
        if(highlight > 5) return 3;

        return 2;
    }
    public int getShadow(){return shadow;}

    // general unit factors
    public int getUnitFactor1(){return 1;}
    /**
     * Each factor returns 1, so multiplying or stepping by one of them leaves a value unchanged.
     */
    public int getUnitFactor2(){return 1;}
    public int getUnitFactor3(){return 1;}
    public int getUnitFactor4(){return 1;}
    public int getUnitFactor5(){return 1;}
    public int getUnitFactor6(){return 1;}
    public int getUnitFactor7(){return 1;}
    public int getUnitFactor8(){return 1;}
    public int getUnitFactor9(){return 1;}
    public int getUnitFactor10(){return 1;}

    // clarity
    public int getClarity(){return clarity;}

    // flags
    public boolean hasVignette(){return vignette > 0;}
    /**
     * The vignette flag above and the highlight, tint, shadow, grain and clarity flags count only
     * positive values as set, so a negative value reads as off; sharpness, warmth, exposure and
     * saturation test != 0 and treat negatives as on.
     */
    public boolean hasHighlight(){return highlight > 0;}
    public boolean hasTint(){return tint > 0;}
    public boolean hasSharpness(){return sharpness != 0;}
    public boolean hasWarmth(){return warmth != 0;}
    public boolean hasExposure(){return exposure != 0;}
    public boolean hasShadow(){return shadow > 0;}
    public boolean hasGrain(){return grain > 0;}
    public boolean hasSaturation(){return saturation != 0;}
    public boolean hasClarity(){return clarity > 0;}

    // setter
    public void setHighlight(int in){highlight = in;}
    /**
     * Setters store the value as given and apply none of the min or max getters, so keeping values
     * in range is left to the caller.
     */
    public void setSharpness(int in){sharpness = in;}
    public void setExposure(int in){exposure = in;}
    public void setGrain(int in){grain = in;}
    public void setSaturation(int in){saturation = in;}
    public void setVignette(int in){vignette = in;}
    public void setTint(int in){tint = in;}
    public void setWarmth(int in){warmth = in;}
    public void setShadow(int in){shadow = in;}
    public void setClarity(int in){clarity = in;}

    // getter
    public int getHighlight(){return highlight;}
    public int getSharpness(){return sharpness;}
    public int getExposure(){return exposure;}
    public int getGrain(){return grain;}
    public int getSaturation(){return saturation;}
    public int getVignette(){return vignette;}

    /**
     * Maps -9..9 to 0.1..1.9 in steps of 0.1, the same as 1 + exposure / 10 on that range: -4
     * gives 0.6 and 3 gives 1.3. Zero and any value outside -9..9 hit the default and give 1.
     */
    public float getExposureFactor()
    {
        switch (exposure)
        {
            case -9: return 0.1f;
            case -8: return 0.2f;
            case -7: return 0.3f;
            case -6: return 0.4f;
            case -5: return 0.5f;
            case -4: return 0.6f;
            case -3: return 0.7f;
            case -2: return 0.8f;
            case -1: return 0.9f;
            case 9: return 1.9f;
            case 8: return 1.8f;
            case 7: return 1.7f;
            case 6: return 1.6f;
            case 5: return 1.5f;
            case 4: return 1.4f;
            case 3: return 1.3f;
            case 2: return 1.2f;
            case 1: return 1.1f;
            default: return 1f;
        }
    }

    /**
     * A grain of 9, the getGrainMax bound, gives 0.9; float division keeps the fraction that int
     * division would drop.
     */
    public float getGrainAmount()
    {
        return grain / 10f;
    }

    /**
     * Shadow 40, the getShadowMax bound, gives 4.0, and 5 gives 0.5.
     */
    public float getShadowAmount()
    {
        return shadow / 10f;
    }

    /**
     * Shifts by 10 before dividing, so 0 gives 1.0, 5 gives 1.5 and -10 gives 0.0; unlike the
     * switch-based factors, this is linear with no cut-off.
     */
    public float getSaturationFactor()
    {
        return (saturation + 10) / 10f;
    }

    /**
     * Same table as getExposureFactor applied to warmth: -9..9 map to 0.1..1.9, so 7 gives 1.7,
     * and every other value, 0 included, gives 1.
     */
    public float getWarmthFactor()
    {
        switch (warmth)
        {
            case -9: return 0.1f;
            case -8: return 0.2f;
            case -7: return 0.3f;
            case -6: return 0.4f;
            case -5: return 0.5f;
            case -4: return 0.6f;
            case -3: return 0.7f;
            case -2: return 0.8f;
            case -1: return 0.9f;
            case 9: return 1.9f;
            case 8: return 1.8f;
            case 7: return 1.7f;
            case 6: return 1.6f;
            case 5: return 1.5f;
            case 4: return 1.4f;
            case 3: return 1.3f;
            case 2: return 1.2f;
            case 1: return 1.1f;
            default: return 1f;
        }
    }

    // max
    public int getShadowMax(){return 40;}
    public int getSaturationMax(){return 128;}
    public int getAngleMax(){return 360;}
    public int getTintMax(){return 9;}
    public int getWarmthMax(){return 25;}
    public int getPercentMax(){return 100;}
    public int getScaleMax(){return 10;}
    public int getGrainMax(){return 9;}
    public int getClarityMax(){return 9;}
    public int getChannelMax(){return 255;}

    // the names the edit fragment's render steps call
    public boolean isExposureEnabled(){return hasExposure();}
    /**
     * Each of these forwards to a method above, so changing a has or factor method changes the
     * matching name here too.
     */
    public float getExposureLevel(){return getExposureFactor();}
    public boolean isSaturationEnabled(){return hasSaturation();}
    public float getSaturationLevel(){return getSaturationFactor();}
    public boolean isSharpnessEnabled(){return hasSharpness();}
    public boolean isWarmthEnabled(){return hasWarmth();}
    public float getWarmthLevel(){return getWarmthFactor();}
    public boolean isTintEnabled(){return hasTint();}
    public boolean isVignetteEnabled(){return hasVignette();}
    public boolean isShadowEnabled(){return hasShadow();}
    public float getShadowLevel(){return getShadowAmount();}
    public boolean isHighlightEnabled(){return hasHighlight();}
    public int getHighlightScale(){return getHighlightLevel();}
    public boolean isClarityEnabled(){return hasClarity();}
    public boolean isGrainEnabled(){return hasGrain();}
    public float getGrainLevel(){return getGrainAmount();}
}
