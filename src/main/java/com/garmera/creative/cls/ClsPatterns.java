/*
 * Plain data holder with sixteen public int fields and no behavior; each field starts at zero, and
 * callers read and write it directly.
 */
package com.garmera.creative.cls;

public class ClsPatterns {

    public int trasparent;
    public int resource;
    public int gradient;
    public int colorstart;
    public int colorend;
    public int gradientpercent;
    public int rotate;
    public int reflectionhorizontal;
    public int reflectionvertical;
    public int shadowx;
    public int shadowy;
    public int shadowgradient;
    public int shadowcolorstart;
    public int shadowcolorend;
    public int shadowgradientpercent;
    public int shadow;
}
