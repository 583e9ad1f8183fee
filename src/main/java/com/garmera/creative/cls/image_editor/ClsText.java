/*
 * Holds the editable state of one text layer in an image editor: string, font, size, alignment,
 * fill colors, position, rotation, anchor, shadow and border. Position x and y and the shadow
 * offsets are kept inside min/max windows that have their own setters, and setting a bound
 * re-clamps the current value, so bounds must be in place before the value is set. Size, border,
 * shadow blur and the long-shadow value clamp against fixed class ranges instead. The increase and
 * decrease helpers step by 1 or 10 and always go through those clamping setters. clone builds a
 * new layer through newCopy and copies each property across, cloning font and rotation.
 */
package com.garmera.creative.cls.image_editor;

import android.content.Context;
import android.graphics.Color;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.font.ClsFont;

public class ClsText {

    /**
     * Alignment codes; set_alignment stores any int without checking, so only callers keep the
     * value within these three.
     */
    public static final int ALIGNMENT_CENTER = 0;
    public static final int ALIGNMENT_LEFT = 1;
    public static final int ALIGNMENT_RIGHT = 2;

    /**
     * Anchor codes; set_anchor stores the value unchecked, so staying within 0 to 8 is up to the
     * caller.
     */
    public static final int ANCHOR_CENTER = 0;
    public static final int ANCHOR_TOPLEFT = 1;
    public static final int ANCHOR_TOPCENTER = 2;
    public static final int ANCHOR_TOPRIGHT = 3;
    public static final int ANCHOR_CENTERLEFT = 4;
    public static final int ANCHOR_CENTERRIGHT = 5;
    public static final int ANCHOR_BOTTOMLEFT = 6;
    public static final int ANCHOR_BOTTOMCENTER = 7;
    public static final int ANCHOR_BOTTOMRIGHT = 8;

    /**
     * Shadow type codes; set_shadowtype accepts any int, so only these three are meaningful by
     * convention.
     */
    public static final int SHADOW_NONE = 0;
    public static final int SHADOW_BLUR = 1;
    public static final int SHADOW_LONG = 2;

    public static final int SHADOWBLUR_SCALE = 2;

    /**
     * Range enforced by set_border, so for example 150 is stored as 100 and -5 as 0.
     */
    private static final int BORDER_MIN = 0; //min border pixel
    private static final int BORDER_MAX = 100; //max border pixel
    private static final int BORDER_DEFAULT = 0; //default border pixel

    /**
     * Range enforced by set_size; a requested size of 0 is stored as 1, and 250 as 100.
     */
    private static final int SIZE_MIN = 1;  //min text size
    private static final int SIZE_MAX = 100; //max text size
    private static final int SIZE_DEFAULT = 10; //default text size

    /**
     * Range enforced by set_shadowblur; a big-step increase from 20 asks for 30 and is stored as
     * 25.
     */
    private static final int SHADOWBLUR_MIN = 1; //min shadow blur
    private static final int SHADOWBLUR_MAX = 25; //max shadow blur
    private static final int SHADOWBLUR_DEFAULT = 1; //default shadow blur

    /**
     * Range enforced by set_shadowlong; a big-step decrease from -175 asks for -185 and is stored
     * as -180.
     */
    private static final int SHADOWLONG_MIN = -180;
    private static final int SHADOWLONG_MAX = 180;
    private static final int SHADOWLONG_DEFAULT = 45;

    /**
     * ARGB hex string that the constructor parses with Color.parseColor for both shadow colors.
     */
    private static final String SHADOWCOLOR_DEFAULT = "#70000000";

    private String text;
    private ClsFont font;
    private int size;
    private int alignment;
    private int gradient;
    private int colorstart;
    private int colorend;
    private boolean colorinverted;
    /**
     * x is kept within [xmin, xmax] by set_x, and changing either bound re-clamps x immediately.
     */
    private int xmin;
    private int xmax;
    private int x;
    private int ymin;
    private int ymax;
    private int y;
    private ClsRotation rotation;
    private int anchor;
    private int shadowtype;
    private int shadowgradient;
    private int shadowcolorstart;
    private int shadowcolorend;
    private int shadowblur;
    /**
     * The shadow offsets follow the same min/max clamping scheme as x and y, through their own
     * setters.
     */
    private int shadowblurxmin;
    private int shadowblurxmax;
    private int shadowblurx;
    private int shadowblurymin;
    private int shadowblurymax;
    private int shadowblury;
    private int shadowlong;
    private int border;
    private int bordercolor;

    /**
     * Used for the placeholder string in get_text, for cloning font and rotation, and for error
     * logging; get_text tolerates it being null.
     */
    private final Context context;

    /**
     * All position and shadow-offset bounds start at 0, so x, y and the shadow offsets stay pinned
     * at 0 until a caller widens their min/max windows.
     */
    public ClsText(Context context) {

        this.context = context;

        text = "";
        font = new ClsFont();
        size = ClsText.SIZE_DEFAULT;
        alignment = ALIGNMENT_CENTER;
        gradient = 0;
        colorstart = Color.BLACK;
        colorend = Color.BLACK;
        colorinverted = false;
        ymin = 0;
        ymax = 0;
        y = 0;
        xmin = 0;
        xmax = 0;
        x = 0;
        rotation = new ClsRotation();
        anchor = ANCHOR_CENTER;
        shadowtype = SHADOW_NONE;
        shadowgradient = 0;
        shadowcolorstart = Color.parseColor(ClsText.SHADOWCOLOR_DEFAULT);
        shadowcolorend = Color.parseColor(ClsText.SHADOWCOLOR_DEFAULT);
        shadowblur = ClsText.SHADOWBLUR_DEFAULT;
        shadowblurymin = 0;
        shadowblurymax = 0;
        shadowblury = 0;
        shadowblurxmin = 0;
        shadowblurxmax = 0;
        shadowblurx = 0;
        shadowlong = ClsText.SHADOWLONG_DEFAULT;
        border = ClsText.BORDER_DEFAULT;
        bordercolor = Color.BLACK;

    }

    /**
     * Copies through the setters, so order matters: min and max are copied before x, y and the
     * offsets, otherwise the new layer's zero bounds would clamp them. For example, a source x of
     * 50 within [0, 100] would become 0 if set_x ran before set_xmax.
     */
    @Override
    public ClsText clone(){

        ClsText rValue = newCopy(context);

        try{

            // get_text swaps in the placeholder string when text is empty and context is set, so
            // the stored text is copied directly to keep an empty layer empty.
            rValue.set_text(this.text);

            // A null font or rotation in the source becomes a fresh default object in the copy
            // rather than staying null.
            if (this.get_font() != null) {
                rValue.set_font(this.get_font().clone(context));
            }else{
                rValue.set_font(new ClsFont());
            }

            rValue.set_size(this.get_size());
            rValue.set_alignment(this.get_alignment());
            rValue.set_gradient(this.get_gradient());
            rValue.set_colorstart(this.get_colorstart());
            rValue.set_colorend(this.get_colorend());
            rValue.set_colorinverted(this.get_colorinverted());
            rValue.set_xmin(this.get_xmin());
            rValue.set_xmax(this.get_xmax());
            rValue.set_x(this.get_x());
            rValue.set_ymin(this.get_ymin());
            rValue.set_ymax(this.get_ymax());
            rValue.set_y(this.get_y());

            if (this.get_rotation() != null) {
                rValue.set_rotation(this.get_rotation().clone(context));
            } else {
                rValue.set_rotation(new ClsRotation());
            }

            // Passing false keeps the copied x and y; true would reset them to 0.
            rValue.set_anchor(this.get_anchor(), false);

            rValue.set_shadowtype(this.get_shadowtype());
            rValue.set_shadowgradient(this.get_shadowgradient());
            rValue.set_shadowcolorstart(this.get_shadowcolorstart());
            rValue.set_shadowcolorend(this.get_shadowcolorend());
            rValue.set_shadowblur(this.get_shadowblur());
            rValue.set_shadowblurxmin(this.get_shadowblurxmin());
            rValue.set_shadowblurxmax(this.get_shadowblurxmax());
            rValue.set_shadowblurx(this.get_shadowblurx());
            rValue.set_shadowblurymin(this.get_shadowblurymin());
            rValue.set_shadowblurymax(this.get_shadowblurymax());
            rValue.set_shadowblury(this.get_shadowblury());
            rValue.set_shadowlong(this.get_shadowlong());

            rValue.set_border(this.get_border());
            rValue.set_bordercolor(this.get_bordercolor());

        }catch(Exception e){
            // Any exception is logged and the partly filled copy is still returned, so callers
            // always get a non-null layer.
            new ClsError().add_error(context,"ClsText", "clone", e.getMessage(), 0, false, 3);
        }

        return rValue;

    }

    /**
     * The empty layer clone() fills; a subclass answers its own type.
     */
    protected ClsText newCopy(Context context){ return new ClsText(context); }

    /**
     * Returns the stored text, or the localized placeholder when the stored text is empty and a
     * context is present; with a null context an empty string comes back as is.
     */
    public String get_text(){

        String rValue = text;

        if(text.isEmpty()){

            if(context != null){
                rValue = context.getResources().getString(R.string.enter_text);
            }

        }

        return rValue;

    }

    /**
     * Re-applies set_x so x moves into the new window; for example, with x at 5, raising xmin to
     * 20 makes x 20.
     */
    public void set_xmin(int value){
        this.xmin = value;
        this.set_x(get_x());
    }

    public void set_xmax(int value){
        this.xmax = value;
        this.set_x(get_x());
    }

    /**
     * Clamps into [xmin, xmax]: with bounds 0 and 100, a request of 130 stores 100 and -4 stores
     * 0.
     */
    public void set_x(int value){

        if(value < this.get_xmin())
            value = this.get_xmin();
        else if (value > this.get_xmax())
            value = this.get_xmax();

        this.x = value;
    }

    /**
     * Steps by 10 or 1 and lets set_x clamp; with x at 95 and xmax 100, a big step lands on 100,
     * not 105.
     */
    public void increase_x(boolean big_step){
        int value = this.get_x();
        if(big_step){
            value = value + 10;
        }else{
            value = value + 1;
        }
        this.set_x(value);
    }

    /**
     * Steps down by 10 or 1; set_x stops the result at xmin.
     */
    public void decrease_x(boolean big_step){
        int value = this.get_x();
        if(big_step) {
            value = value - 10;
        }else{
            value = value - 1;
        }
        this.set_x(value);
    }

    /**
     * Re-applies set_y so the current y is pulled into the changed window.
     */
    public void set_ymin(int value){
        this.ymin = value;
        this.set_y(get_y());
    }

    public void set_ymax(int value){
        this.ymax = value;
        this.set_y(get_y());
    }

    /**
     * Clamps into [ymin, ymax] the same way set_x does for x.
     */
    public void set_y(int value){

        if(value < this.get_ymin())
            value = this.get_ymin();
        else if (value > this.get_ymax())
            value = this.get_ymax();

        this.y = value;
    }

    /**
     * Steps by 10 or 1; set_y caps the result at ymax.
     */
    public void increase_y(boolean big_step){
        int value = this.get_y();
        if(big_step){
            value = value + 10;
        }else{
            value = value + 1;
        }
        this.set_y(value);
    }

    /**
     * Steps down by 10 or 1; set_y stops the result at ymin.
     */
    public void decrease_y(boolean big_step){
        int value = this.get_y();
        if(big_step) {
            value = value - 10;
        }else{
            value = value - 1;
        }
        this.set_y(value);
    }


    /**
     * When center is true, x and y are reset to 0 through the clamping setters, so a window that
     * excludes 0 gives the nearest bound instead; for example, with ymin 10, y becomes 10.
     */
    public void set_anchor(int value, boolean center){
        this.anchor = value;
        if(center){
            set_x(0); set_y(0);
        }
    }

    /**
     * Goes through set_shadowblur, so stepping down from 1 stays at 1 and stepping up from 24 by
     * 10 stops at 25.
     */
    public void increase_shadowblur(boolean big_step){
        int value = this.get_shadowblur();
        if(big_step){
            value = value + 10;
        }else{
            value = value + 1;
        }
        this.set_shadowblur(value);
    }

    public void decrease_shadowblur(boolean big_step){
        int value = this.get_shadowblur();
        if(big_step) {
            value = value - 10;
        }else{
            value = value - 1;
        }
        this.set_shadowblur(value);
    }

    /**
     * Re-applies set_shadowblurx so the current offset is pulled into the new window.
     */
    public void set_shadowblurxmin(int value){
        this.shadowblurxmin = value;
        this.set_shadowblurx(get_shadowblurx());
    }

    public void set_shadowblurxmax(int value){
        this.shadowblurxmax = value;
        this.set_shadowblurx(get_shadowblurx());
    }

    /**
     * Clamps into [shadowblurxmin, shadowblurxmax], which both start at 0, so the offset stays 0
     * until the bounds are set.
     */
    public void set_shadowblurx(int value){
        if(value < this.get_shadowblurxmin())
            value = this.get_shadowblurxmin();
        else if (value > this.get_shadowblurxmax())
            value = this.get_shadowblurxmax();
        this.shadowblurx = value;
    }

    public void increase_shadowblurx(boolean big_step){
        int value = this.get_shadowblurx();
        if(big_step){
            value = value + 10;
        }else{
            value = value + 1;
        }
        this.set_shadowblurx(value);
    }

    public void decrease_shadowblurx(boolean big_step){
        int value = this.get_shadowblurx();
        if(big_step) {
            value = value - 10;
        }else{
            value = value - 1;
        }
        this.set_shadowblurx(value);
    }

    /**
     * Re-applies set_shadowblury so the current offset is pulled into the new window.
     */
    public void set_shadowblurymin(int value){
        this.shadowblurymin = value;
        this.set_shadowblury(get_shadowblury());
    }

    public void set_shadowblurymax(int value){
        this.shadowblurymax = value;
        this.set_shadowblury(get_shadowblury());
    }

    /**
     * Clamps into [shadowblurymin, shadowblurymax], following the same rule as the horizontal
     * offset.
     */
    public void set_shadowblury(int value){
        if(value < this.get_shadowblurymin())
            value = this.get_shadowblurymin();
        else if (value > this.get_shadowblurymax())
            value = this.get_shadowblurymax();
        this.shadowblury = value;
    }

    public void increase_shadowblury(boolean big_step){
        int value = this.get_shadowblury();
        if(big_step){
            value = value + 10;
        }else{
            value = value + 1;
        }
        this.set_shadowblury(value);
    }

    public void decrease_shadowblury(boolean big_step){
        int value = this.get_shadowblury();
        if(big_step) {
            value = value - 10;
        }else{
            value = value - 1;
        }
        this.set_shadowblury(value);
    }

    /**
     * Goes through set_shadowlong, so a big step up from 175 stops at 180.
     */
    public void increase_shadowlong(boolean big_step){
        int value = this.get_shadowlong();
        if(big_step){
            value = value + 10;
        }else{
            value = value + 1;
        }
        this.set_shadowlong(value);
    }

    public void decrease_shadowlong(boolean big_step){
        int value = this.get_shadowlong();
        if(big_step) {
            value = value - 10;
        }else{
            value = value - 1;
        }
        this.set_shadowlong(value);
    }

    /**
     * Goes through set_border, so stepping down from 0 stays at 0 and a big step up from 95 stops
     * at 100.
     */
    public void increase_border(boolean big_step){
        int value = this.get_border();
        if(big_step){
            value = value + 10;
        }else{
            value = value + 1;
        }
        this.set_border(value);
    }

    public void decrease_border(boolean big_step){
        int value = this.get_border();
        if(big_step) {
            value = value - 10;
        }else{
            value = value - 1;
        }
        this.set_border(value);
    }

    /**
     * Because set_border never stores below 0, this is true exactly when a nonzero border width
     * has been set.
     */
    public boolean border_enabled(){
        return (border > 0);
    }

    //getter
    public int get_alignment(){return alignment;}

    public int get_anchor(){return anchor;}

    public int get_border(){return border;}

    public int get_bordercolor(){return bordercolor;}

    public int get_colorend(){return colorend;}

    public boolean get_colorinverted(){return colorinverted;}

    public int get_colorstart(){return colorstart;}

    public ClsFont get_font(){return font;}

    public int get_gradient(){return gradient;}

    public ClsRotation get_rotation(){return rotation;}

    public int get_shadowblur(){return shadowblur;}

    public int get_shadowblurx(){return shadowblurx;}

    public int get_shadowblurxmax(){return shadowblurxmax;}

    public int get_shadowblurxmin(){return shadowblurxmin;}

    public int get_shadowblury(){return shadowblury;}

    public int get_shadowblurymax(){return shadowblurymax;}

    public int get_shadowblurymin(){return shadowblurymin;}

    public int get_shadowcolorend(){return shadowcolorend;}

    public int get_shadowcolorstart(){return shadowcolorstart;}

    public int get_shadowgradient(){return shadowgradient;}

    public int get_shadowlong(){return shadowlong;}

    public int get_shadowtype(){return shadowtype;}

    public int get_size(){return size;}

    public int get_x(){return x;}

    public int get_xmax(){return xmax;}

    public int get_xmin(){return xmin;}

    public int get_y(){return y;}

    public int get_ymax(){return ymax;}

    public int get_ymin(){return ymin;}

    //setter
    public void set_alignment(int value){ alignment = value; }

    /**
     * Clamps into the fixed border range before storing.
     */
    public void set_border(int value){
        if(value < ClsText.BORDER_MIN)
            value = ClsText.BORDER_MIN;
        else if(value > ClsText.BORDER_MAX)
            value = ClsText.BORDER_MAX;
        this.border = value;
    }

    public void set_bordercolor(int value){ this.bordercolor = value; }

    public void set_colorend(int value){ colorend = value; }

    public void set_colorinverted(boolean value){ colorinverted = value; }

    public void set_colorstart(int value){ colorstart = value; }

    /**
     * Stores the given reference as is; clone passes a cloned font so layers do not share one.
     */
    public void set_font(ClsFont value){ font = value; }

    public void set_gradient(int value){ gradient = value; }

    /**
     * Stores the given reference as is; clone passes a cloned rotation for the same reason.
     */
    public void set_rotation(ClsRotation value){ rotation = value; }

    /**
     * Clamps into the fixed shadow-blur range, so the value is never below 1.
     */
    public void set_shadowblur(int value){
        if(value < ClsText.SHADOWBLUR_MIN)
            value = ClsText.SHADOWBLUR_MIN;
        else if(value > ClsText.SHADOWBLUR_MAX)
            value = ClsText.SHADOWBLUR_MAX;
        this.shadowblur = value;
    }

    public void set_shadowcolorend(int value){ shadowcolorend = value; }

    public void set_shadowcolorstart(int value){ shadowcolorstart = value; }

    public void set_shadowgradient(int value){ shadowgradient = value; }

    /**
     * Clamps into the fixed range from -180 to 180.
     */
    public void set_shadowlong(int value){
        if(value < ClsText.SHADOWLONG_MIN)
            value = ClsText.SHADOWLONG_MIN;
        else if(value > ClsText.SHADOWLONG_MAX)
            value = ClsText.SHADOWLONG_MAX;
        this.shadowlong = value;
    }

    public void set_shadowtype(int value){ shadowtype = value; }

    /**
     * Clamps into the fixed size range, so size is never below 1.
     */
    public void set_size(int value){
        if(value < ClsText.SIZE_MIN)
            value = ClsText.SIZE_MIN;
        else if(value > ClsText.SIZE_MAX)
            value = ClsText.SIZE_MAX;
        this.size = value;
    }

    /**
     * Stores the value unchanged; storing an empty string makes get_text answer with the
     * placeholder while a context is set.
     */
    public void set_text(String value){ text = value; }

}
