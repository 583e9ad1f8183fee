/*
 * Holds one text layer's settings as public mutable fields with no logic. The fill, the shadow and
 * the edge each carry the same group of start color, end color, gradient and gradient percent;
 * shadow also has shadowx and shadowy.
 */
package com.garmera.creative.cls;

public class ClsText {

    public String string;
    public String fonttitle;
    public int font;
    public String fontpath;
    public int size;
    public int x;
    public int y;
    public int rotate;

    public int alignment;

    public int colorstart;
    public int colorend;

    public int gradient;
    public int gradientpercent;

    public int reflectionhorizontal;
    public int reflectionvertical;

    public int shadow;

    public int shadowcolorstart;
    public int shadowcolorend;

    public int shadowgradient;
    public int shadowgradientpercent;

    public int shadowx;
    public int shadowy;

    public int edge;

    public int edgecolorstart;
    public int edgecolorend;

    public int edgegradient;
    public int edgegradientpercent;

    public int edgefilter;

}
