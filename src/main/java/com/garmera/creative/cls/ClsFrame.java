/*
 * Holds the editable settings of a frame: border, corner radius, background colours, image and
 * blur, shadow, notch and an optional text. It keeps each bounded value inside its range. Bounded
 * values come in groups: a max (and sometimes min) setter stores the limit and then re-applies the
 * value setter, so the current value is pulled back inside whenever a limit changes. The increase_
 * and decrease_ methods step by 1, or by 10 when maxmin is true, and always go through the
 * clamping setter. clone copies every field through these setters, so each limit must be copied
 * before the value it bounds.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.garmera.creative.cls.image_editor.ClsText;

public class ClsFrame {

    /**
     * Upper limit for border; set_border clamps into 0..bordermax, so while this is 0 the border
     * stays 0.
     */
    private int bordermax;
    private int border;
    /**
     * Upper limit for corner, which set_corner clamps into 0..cornermax the same way.
     */
    private int cornermax;
    private int corner;
    private int bordercolor;
    private int backgroundsize;
    private int backgroundgradient;
    private int backgroundcolorstart;
    private int backgroundcolorend;
    /**
     * Null means no background image; backgroundimage_enabled tests exactly this.
     */
    private Uri backgroundimage;
    /**
     * Stored as given by its setter; the 0..25 range with step 1 is only offered to callers
     * through the min, max and step getters.
     */
    private int backgroundblur;
    /**
     * Meant to hold SHADOW_NONE, SHADOW_BLUR or SHADOW_LONG, but set_shadowtype accepts any int.
     */
    private int shadowtype;
    private int shadowgradient;
    private int shadowcolorstart;
    private int shadowcolorend;
    /**
     * Kept in 1..25 by set_shadowblur, so it is never 0; get_scaledshadowblur turns it into a
     * value from 2 to 6.
     */
    private int shadowblur;
    /**
     * Offset bounded by shadowblurxmin..shadowblurxmax; all three start at 0, so the offset is
     * pinned at 0 until the limits are set.
     */
    private int shadowblurxmin;
    private int shadowblurxmax;
    private int shadowblurx;
    /**
     * Vertical counterpart of the x offset group, with its own min and max.
     */
    private int shadowblurymin;
    private int shadowblurymax;
    private int shadowblury;
    /**
     * Clamped to -180..180 by set_shadowlong; starts at 45.
     */
    private int shadowlong;
    /**
     * Meant to hold one of the NOTCH_ constants; the setter does not check it.
     */
    private int notchtype;
    /**
     * notchsize is bounded by notchsizemin..notchsizemax.
     */
    private int notchsizemin;
    private int notchsizemax;
    private int notchsize;
    /**
     * notchx is bounded by notchxmin..notchxmax.
     */
    private int notchxmin;
    private int notchxmax;
    private int notchx;
    /**
     * notchy has only an upper limit; its lower bound is the literal 0 in set_notchy.
     */
    private int notchymax;
    private int notchy;
    /**
     * Null means no text; clone passes a non-null text through ClsText.clone.
     */
    private ClsText text;

    /**
     * Lower bounds used by the clamping setters and by the _enabled tests.
     */
    private static final int BORDER_MIN = 0;
    private static final int CORNER_MIN = 0;
    private static final int BACKGROUNDBLUR_MIN = 0;
    private static final int BACKGROUNDBLUR_MAX = 25;
    private static final int BACKGROUNDBLUR_STEP = 1;
    private static final int SHADOWBLUR_MIN = 1;
    private static final int SHADOWBLUR_MAX = 25;
    private static final int SHADOWLONG_MIN = -180;
    private static final int SHADOWLONG_MAX = 180;
    private static final int NOTCHY_MIN = 0;

    /**
     * Values for notchtype.
     */
    public static final int NOTCH_NONE = 0;
    public static final int NOTCH_ROUNDED = 1;
    public static final int NOTCH_OVAL = 2;
    public static final int NOTCH_DROP = 3;
    public static final int NOTCH_SQUARE = 4;

    /**
     * Values for shadowtype; reset_shadow restores SHADOW_NONE.
     */
    public static final int SHADOW_NONE = 0;
    public static final int SHADOW_BLUR = 1;
    public static final int SHADOW_LONG = 2;

    private static final int BORDER_DEFAULT = 0;
    private static final int CORNER_DEFAULT = 0;
    private static final int BACKGROUNDBLUR_DEFAULT = 0;
    private static final int SHADOWBLUR_DEFAULT = 1;
    private static final int SHADOWLONG_DEFAULT = 45;
    private static final String SHADOWCOLOR_DEFAULT = "#70000000";
    private static final int NOTCHSIZE_DEFAULT = 0;
    private static final int BACKGROUNDSIZE_DEFAULT = 0;
    /**
     * Multiples passed to ClsRoundMultiple.round by set_bordermax, set_cornermax and
     * set_backgroundsize.
     */
    private static final int BORDER_ROUND = 5;
    private static final int CORNER_ROUND = 5;
    private static final int BACKGROUNDSIZE_ROUND = 10;

    /**
     * Starts every limit at 0, so border, corner, shadow offsets and notch values stay at 0 until
     * their max setters run. shadowblur starts at 1, its lowest allowed value. shadowlong starts
     * at 45. These match SHADOWBLUR_DEFAULT and SHADOWLONG_DEFAULT.
     */
    public ClsFrame() {
        this.bordermax = 0;
        this.border = 0;
        this.cornermax = 0;
        this.corner = 0;
        this.bordercolor = Color.BLACK;
        this.backgroundsize = 0;
        this.backgroundgradient = 0;
        this.backgroundcolorstart = Color.BLACK;
        this.backgroundcolorend = Color.BLACK;
        this.backgroundimage = null;
        this.backgroundblur = 0;
        this.shadowtype = 0;
        this.shadowgradient = 0;
        this.shadowcolorstart = Color.parseColor(SHADOWCOLOR_DEFAULT);
        this.shadowcolorend = Color.parseColor(SHADOWCOLOR_DEFAULT);
        this.shadowblur = 1;
        this.shadowblurxmin = 0;
        this.shadowblurxmax = 0;
        this.shadowblurx = 0;
        this.shadowblurymin = 0;
        this.shadowblurymax = 0;
        this.shadowblury = 0;
        this.shadowlong = 45;
        this.notchtype = 0;
        this.notchsizemin = 0;
        this.notchsizemax = 0;
        this.notchsize = 0;
        this.notchxmin = 0;
        this.notchxmax = 0;
        this.notchx = 0;
        this.notchymax = 0;
        this.notchy = 0;
        this.text = null;
    }

    /**
     * Builds a new frame and copies each field through its setter, setting each max or min before
     * the value it bounds. The new frame's limits are 0, so copying border 30 before bordermax 50
     * would clamp the border to 0. If any step throws, the error goes to ClsError and the partly
     * filled copy is still returned, with constructor defaults in the fields not yet reached.
     */
    public ClsFrame clone(Context context) {

        ClsFrame clsframe = new ClsFrame();

        try {

            clsframe.set_bordermax(get_bordermax());
            clsframe.set_border(get_border());
            clsframe.set_cornermax(get_cornermax());
            clsframe.set_corner(get_corner());
            clsframe.set_bordercolor(get_bordercolor());
            clsframe.set_backgroundsize(get_backgroundsize());
            clsframe.set_backgroundgradient(get_backgroundgradient());
            clsframe.set_backgroundcolorstart(get_backgroundcolorstart());
            clsframe.set_backgroundcolorend(get_backgroundcolorend());
            clsframe.set_backgroundimage(get_backgroundimage());
            clsframe.set_backgroundblur(get_backgroundblur());
            clsframe.set_shadowtype(get_shadowtype());
            clsframe.set_shadowgradient(get_shadowgradient());
            clsframe.set_shadowcolorstart(get_shadowcolorstart());
            clsframe.set_shadowcolorend(get_shadowcolorend());
            clsframe.set_shadowblur(get_shadowblur());
            clsframe.set_shadowblurxmin(get_shadowblurxmin());
            clsframe.set_shadowblurxmax(get_shadowblurxmax());
            clsframe.set_shadowblurx(get_shadowblurx());
            clsframe.set_shadowblurymin(get_shadowblurymin());
            clsframe.set_shadowblurymax(get_shadowblurymax());
            clsframe.set_shadowblury(get_shadowblury());
            clsframe.set_shadowlong(get_shadowlong());
            clsframe.set_notchtype(get_notchtype());
            clsframe.set_notchsizemin(get_notchsizemin());
            clsframe.set_notchsizemax(get_notchsizemax());
            clsframe.set_notchsize(get_notchsize());
            clsframe.set_notchxmin(get_notchxmin());
            clsframe.set_notchxmax(get_notchxmax());
            clsframe.set_notchx(get_notchx());
            clsframe.set_notchymax(get_notchymax());
            clsframe.set_notchy(get_notchy());

            // A null text stays null; otherwise the copy receives the result of ClsText's clone.
            if (this.get_text() != null) {
                clsframe.set_text(this.get_text().clone());
            } else {
                clsframe.set_text(null);
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFrame", "clone", e.getMessage(), 0, false, 3);
        }

        return clsframe;

    }

    public int get_bordermax() {
        return this.bordermax;
    }

    /**
     * Stores the limit after ClsRoundMultiple.round with BORDER_ROUND. It then re-applies the
     * current border, so the border is pulled down when the new limit is lower: border 30 becomes
     * 20 when the stored limit is 20.
     */
    public void set_bordermax(int bordermax) {
        this.bordermax = ClsRoundMultiple.round(bordermax, BORDER_ROUND);
        this.set_border(this.get_border());
    }

    public int get_border() {
        return this.border;
    }

    /**
     * Clamps into BORDER_MIN..bordermax. The lower check runs first, so a negative input is always
     * stored as 0 even if bordermax were negative.
     */
    public void set_border(int border) {
        if (border < BORDER_MIN) {
            border = BORDER_MIN;
        } else if (border > this.bordermax) {
            border = this.bordermax;
        }
        this.border = border;
    }

    /**
     * Steps by 10 when maxmin is true, otherwise by 1, then clamps through set_border. With border
     * 95 and bordermax 100, the large step gives 105, which is stored as 100.
     */
    public void increase_border(boolean maxmin) {
        int border = this.get_border();
        if (maxmin) {
            border += 10;
        } else {
            border++;
        }
        this.set_border(border);
    }

    /**
     * Mirror of increase_border; going below zero stops at 0, so border 4 minus 10 is stored as 0.
     */
    public void decrease_border(boolean maxmin) {
        int border = this.get_border();
        if (maxmin) {
            border -= 10;
        } else {
            border--;
        }
        this.set_border(border);
    }

    public int get_cornermax() {
        return this.cornermax;
    }

    /**
     * Works like set_bordermax for the corner limit: it rounds with CORNER_ROUND, then re-clamps
     * the current corner.
     */
    public void set_cornermax(int cornermax) {
        this.cornermax = ClsRoundMultiple.round(cornermax, CORNER_ROUND);
        this.set_corner(this.get_corner());
    }

    public int get_corner() {
        return this.corner;
    }

    /**
     * Clamps into CORNER_MIN..cornermax, checking the lower bound first.
     */
    public void set_corner(int corner) {
        if (corner < CORNER_MIN) {
            corner = CORNER_MIN;
        } else if (corner > this.cornermax) {
            corner = this.cornermax;
        }
        this.corner = corner;
    }

    /**
     * Same stepping as the border methods, bounded by set_corner.
     */
    public void increase_corner(boolean maxmin) {
        int corner = this.get_corner();
        if (maxmin) {
            corner += 10;
        } else {
            corner++;
        }
        this.set_corner(corner);
    }

    public void decrease_corner(boolean maxmin) {
        int corner = this.get_corner();
        if (maxmin) {
            corner -= 10;
        } else {
            corner--;
        }
        this.set_corner(corner);
    }

    public int get_bordercolor() {
        return this.bordercolor;
    }

    public void set_bordercolor(int bordercolor) {
        this.bordercolor = bordercolor;
    }

    public int get_backgroundsize() {
        return this.backgroundsize;
    }

    /**
     * Stored only after ClsRoundMultiple.round with BACKGROUNDSIZE_ROUND; there is no min or max
     * check.
     */
    public void set_backgroundsize(int backgroundsize) {
        this.backgroundsize = ClsRoundMultiple.round(backgroundsize, BACKGROUNDSIZE_ROUND);
    }

    public int get_backgroundgradient() {
        return this.backgroundgradient;
    }

    public void set_backgroundgradient(int backgroundgradient) {
        this.backgroundgradient = backgroundgradient;
    }

    public int get_backgroundcolorstart() {
        return this.backgroundcolorstart;
    }

    public void set_backgroundcolorstart(int backgroundcolorstart) {
        this.backgroundcolorstart = backgroundcolorstart;
    }

    public int get_backgroundcolorend() {
        return this.backgroundcolorend;
    }

    public void set_backgroundcolorend(int backgroundcolorend) {
        this.backgroundcolorend = backgroundcolorend;
    }


    public Uri get_backgroundimage() {
        return this.backgroundimage;
    }

    public void set_backgroundimage(Uri backgroundimage) {
        this.backgroundimage = backgroundimage;
    }

    public int get_backgroundblur() {
        return this.backgroundblur;
    }

    /**
     * Stored as given; callers read the allowed range from the three getters below, not from a
     * check here.
     */
    public void set_backgroundblur(int backgroundblur) {
        this.backgroundblur = backgroundblur;
    }

    /**
     * Return the constant range 0..25 and step 1, the same for every frame.
     */
    public int get_backgroundblurmin() {
        return ClsFrame.BACKGROUNDBLUR_MIN;
    }

    public int get_backgroundblurmax() {
        return ClsFrame.BACKGROUNDBLUR_MAX;
    }

    public int get_backgroundblurstep() {
        return ClsFrame.BACKGROUNDBLUR_STEP;
    }

    public int get_shadowtype() {
        return this.shadowtype;
    }

    public void set_shadowtype(int shadowtype) {
        this.shadowtype = shadowtype;
    }

    public int get_shadowgradient() {
        return this.shadowgradient;
    }

    public void set_shadowgradient(int shadowgradient) {
        this.shadowgradient = shadowgradient;
    }

    public int get_shadowcolorstart() {
        return this.shadowcolorstart;
    }

    public void set_shadowcolorstart(int shadowcolorstart) {
        this.shadowcolorstart = shadowcolorstart;
    }

    public int get_shadowcolorend() {
        return this.shadowcolorend;
    }

    public void set_shadowcolorend(int shadowcolorend) {
        this.shadowcolorend = shadowcolorend;
    }

    public int get_shadowblur() {
        return this.shadowblur;
    }

    /**
     * Clamps into 1..25, so 0 or a negative input becomes 1, and 40 becomes 25.
     */
    public void set_shadowblur(int shadowblur) {

        if (shadowblur < ClsFrame.SHADOWBLUR_MIN) {
            shadowblur = ClsFrame.SHADOWBLUR_MIN;
        } else if (shadowblur > ClsFrame.SHADOWBLUR_MAX) {
            shadowblur = ClsFrame.SHADOWBLUR_MAX;
        }

        this.shadowblur = shadowblur;

    }

    /**
     * From shadowblur 20, the large step gives 30, which is stored as 25; stepping down from 1
     * stays at 1.
     */
    public void increase_shadowblur(boolean maxmin) {
        int shadowblur = this.get_shadowblur();
        if (maxmin) {
            shadowblur += 10;
        } else {
            shadowblur++;
        }
        this.set_shadowblur(shadowblur);
    }

    public void decrease_shadowblur(boolean maxmin) {
        int shadowblur = this.get_shadowblur();
        if (maxmin) {
            shadowblur -= 10;
        } else {
            shadowblur--;
        }
        this.set_shadowblur(shadowblur);
    }

    public int get_shadowblurxmin() {
        return this.shadowblurxmin;
    }

    /**
     * Changing either x limit re-applies the current offset so it moves inside the new range: x 8
     * becomes 5 after the max drops to 5.
     */
    public void set_shadowblurxmin(int shadowblurxmin) {
        this.shadowblurxmin = shadowblurxmin;
        this.set_shadowblurx(this.get_shadowblurx());
    }

    public int get_shadowblurxmax() {
        return this.shadowblurxmax;
    }

    public void set_shadowblurxmax(int shadowblurxmax) {
        this.shadowblurxmax = shadowblurxmax;
        this.set_shadowblurx(this.get_shadowblurx());
    }

    public int get_shadowblurx() {
        return this.shadowblurx;
    }

    /**
     * Checks the lower limit first: a value below shadowblurxmin takes the min, and only otherwise
     * is a value above shadowblurxmax cut to the max.
     */
    public void set_shadowblurx(int shadowblurx) {
        if (shadowblurx < this.get_shadowblurxmin()) {
            shadowblurx = this.get_shadowblurxmin();
        } else if (shadowblurx > this.get_shadowblurxmax()) {
            shadowblurx = this.get_shadowblurxmax();
        }

        this.shadowblurx = shadowblurx;
    }

    public void increase_shadowblurx(boolean maxmin) {
        int shadowblurx = this.get_shadowblurx();
        if (maxmin) {
            shadowblurx += 10;
        } else {
            shadowblurx++;
        }
        this.set_shadowblurx(shadowblurx);
    }

    public void decrease_shadowblurx(boolean maxmin) {
        int shadowblurx = this.get_shadowblurx();
        if (maxmin) {
            shadowblurx -= 10;
        } else {
            shadowblurx--;
        }
        this.set_shadowblurx(shadowblurx);
    }

    public int get_shadowblurymin() {
        return this.shadowblurymin;
    }

    /**
     * Same re-clamping as the x limits, applied to shadowblury.
     */
    public void set_shadowblurymin(int shadowblurymin) {
        this.shadowblurymin = shadowblurymin;
        this.set_shadowblury(this.get_shadowblury());
    }

    public int get_shadowblurymax() {
        return this.shadowblurymax;
    }

    public void set_shadowblurymax(int shadowblurymax) {
        this.shadowblurymax = shadowblurymax;
        this.set_shadowblury(this.get_shadowblury());
    }

    public int get_shadowblury() {
        return this.shadowblury;
    }

    /**
     * Same two-sided clamp as set_shadowblurx, using the y limits.
     */
    public void set_shadowblury(int shadowblury) {
        if (shadowblury < this.get_shadowblurymin()) {
            shadowblury = this.get_shadowblurymin();
        } else if (shadowblury > this.get_shadowblurymax()) {
            shadowblury = this.get_shadowblurymax();
        }
        this.shadowblury = shadowblury;
    }

    public void increase_shadowblury(boolean maxmin) {
        int shadowblury = this.get_shadowblury();
        if (maxmin) {
            shadowblury += 10;
        } else {
            shadowblury++;
        }
        this.set_shadowblury(shadowblury);
    }

    public void decrease_shadowblury(boolean maxmin) {
        int shadowblury = this.get_shadowblury();
        if (maxmin) {
            shadowblury -= 10;
        } else {
            shadowblury--;
        }
        this.set_shadowblury(shadowblury);
    }

    public int get_shadowlong() {
        return this.shadowlong;
    }

    /**
     * Clamps into -180..180 without wrapping: 175 plus a large step gives 185, which is stored as
     * 180, not -175.
     */
    public void set_shadowlong(int shadowlong) {

        if (shadowlong < ClsFrame.SHADOWLONG_MIN) {
            shadowlong = ClsFrame.SHADOWLONG_MIN;
        } else if (shadowlong > ClsFrame.SHADOWLONG_MAX) {
            shadowlong = ClsFrame.SHADOWLONG_MAX;
        }

        this.shadowlong = shadowlong;

    }

    public void increase_shadowlong(boolean maxmin) {
        int shadowlong = this.get_shadowlong();
        if (maxmin) {
            shadowlong += 10;
        } else {
            shadowlong++;
        }
        this.set_shadowlong(shadowlong);
    }

    public void decrease_shadowlong(boolean maxmin) {
        int shadowlong = this.get_shadowlong();
        if (maxmin) {
            shadowlong -= 10;
        } else {
            shadowlong--;
        }
        set_shadowlong(shadowlong);
    }

    public int get_notchtype() {
        return this.notchtype;
    }

    public void set_notchtype(int notchtype) {
        this.notchtype = notchtype;
    }

    public int get_notchsizemin() {
        return this.notchsizemin;
    }

    /**
     * Either notch size limit re-applies the current size so it stays inside
     * notchsizemin..notchsizemax.
     */
    public void set_notchsizemin(int notchsizemin) {
        this.notchsizemin = notchsizemin;
        this.set_notchsize(this.get_notchsize());
    }

    public int get_notchsizemax() {
        return this.notchsizemax;
    }

    public void set_notchsizemax(int notchsizemax) {
        this.notchsizemax = notchsizemax;
        this.set_notchsize(this.get_notchsize());
    }

    public int get_notchsize() {
        return this.notchsize;
    }

    /**
     * Lower limit first, then upper, as in the other bounded setters.
     */
    public void set_notchsize(int notchsize) {

        if (notchsize < this.get_notchsizemin()) {
            notchsize = this.get_notchsizemin();
        } else if (notchsize > this.get_notchsizemax()) {
            notchsize = this.get_notchsizemax();
        }

        this.notchsize = notchsize;
    }

    public void increase_notchsize(boolean maxmin) {
        int notchsize = this.get_notchsize();
        if (maxmin) {
            notchsize += 10;
        } else {
            notchsize++;
        }
        this.set_notchsize(notchsize);
    }

    public void decrease_notchsize(boolean maxmin) {
        int notchsize= this.get_notchsize();
        if (maxmin) {
            notchsize -= 10;
        } else {
            notchsize--;
        }
        this.set_notchsize(notchsize);
    }

    public int get_notchxmin() {
        return this.notchxmin;
    }

    /**
     * Either x limit re-clamps the current notchx.
     */
    public void set_notchxmin(int notchxmin) {
        this.notchxmin = notchxmin;
        this.set_notchx(this.get_notchx());
    }

    public int get_notchxmax() {
        return this.notchxmax;
    }

    public void set_notchxmax(int notchxmax) {
        this.notchxmax = notchxmax;
        this.set_notchx(this.get_notchx());
    }

    public int get_notchx() {
        return this.notchx;
    }

    public void set_notchx(int notchx) {

        if (notchx < this.get_notchxmin()) {
            notchx = this.get_notchxmin();
        } else if (notchx > this.get_notchxmax()) {
            notchx = this.get_notchxmax();
        }

        this.notchx = notchx;
    }

    public void increase_notchx(boolean maxmin) {
        int notchx = this.get_notchx();
        if (maxmin) {
            notchx += 10;
        } else {
            notchx++;
        }
        this.set_notchx(notchx);
    }

    public void decrease_notchx(boolean maxmin) {
        int notchx = this.get_notchx();
        if (maxmin) {
            notchx -= 10;
        } else {
            notchx--;
        }
        this.set_notchx(notchx);
    }

    public int get_notchymax() {
        return this.notchymax;
    }

    /**
     * Only an upper limit exists for notchy; setting it pulls notchy down if needed.
     */
    public void set_notchymax(int notchymax) {
        this.notchymax = notchymax;
        this.set_notchy(this.get_notchy());
    }

    public int get_notchy() {
        return this.notchy;
    }

    /**
     * Clamps into 0..notchymax.
     */
    public void set_notchy(int notchy) {

        if (notchy < 0) {
            notchy = 0;
        } else if (notchy > this.get_notchymax()) {
            notchy = this.get_notchymax();
        }

        this.notchy = notchy;
    }

    public void increase_notchy(boolean maxmin) {
        int notchy = this.get_notchy();
        if (maxmin) {
            notchy += 10;
        } else {
            notchy++;
        }
        this.set_notchy(notchy);
    }

    public void decrease_notchy(boolean maxmin) {
        int notchy = this.get_notchy();
        if (maxmin) {
            notchy -= 10;
        } else {
            notchy--;
        }
        this.set_notchy(notchy);
    }

    /**
     * Restores the shadow defaults but leaves the x and y limits as they are. The offsets are set
     * to 0 through the clamping setters, so they end at the nearest limit when 0 lies outside the
     * range: shadowblurxmin 4 leaves x at 4.
     */
    public void reset_shadow() {
        this.set_shadowtype(ClsFrame.SHADOW_NONE);
        this.set_shadowgradient(0);
        this.set_shadowcolorstart(Color.parseColor(SHADOWCOLOR_DEFAULT));
        this.set_shadowcolorend(Color.parseColor(SHADOWCOLOR_DEFAULT));
        this.set_shadowblur(ClsFrame.SHADOWBLUR_DEFAULT);
        this.set_shadowblurx(0);
        this.set_shadowblury(0);
        this.set_shadowlong(ClsFrame.SHADOWLONG_DEFAULT);
    }

    /**
     * Each _enabled test means strictly above the minimum or non-null, so a border of 0 counts as
     * off.
     */
    public boolean border_enabled() {
        return (this.get_border() > ClsFrame.BORDER_MIN);
    }

    public boolean corner_enabled() {
        return (this.get_corner() > ClsFrame.CORNER_MIN);
    }

    public boolean backgroundimage_enabled() {
        return (this.get_backgroundimage() != null);
    }

    public boolean backgroundblur_enabled() {
        return (this.get_backgroundblur() > ClsFrame.BACKGROUNDBLUR_MIN);
    }

    public ClsText get_text() {
        return this.text;
    }

    public void set_text(ClsText text) {
        this.text = text;
    }

    /**
     * Maps shadowblur into bands: up to 5 gives 2, 6–10 gives 3, 11–15 gives 4, 16–20 gives 5, and
     * above 20 gives 6. The clamped range 1..25 therefore always yields 2..6. For example, blur 12
     * passes only the > 10 test and returns 4.
     */
    public int get_scaledshadowblur() {

        int scalevalue = 2;
        int shadowblur = this.get_shadowblur();

        if (shadowblur > 20) {
            scalevalue = 6;
        } else if (shadowblur > 15) {
            scalevalue = 5;
        } else if (shadowblur > 10) {
            scalevalue = 4;
        } else if (shadowblur > 5) {
            scalevalue = 3;
        }

        return scalevalue;

    }

    /**
     * Same bands as get_scaledshadowblur, applied to backgroundblur. That value is not clamped, so
     * any value up to 5, including negatives, returns 2.
     */
    public int get_scaledbackgroundblur() {

        int scalevalue = 2;
        int backgroundblur = this.get_backgroundblur();

        if (backgroundblur > 20) {
            scalevalue = 6;
        } else if (backgroundblur > 15) {
            scalevalue = 5;
        } else if (backgroundblur > 10) {
            scalevalue = 4;
        } else if (backgroundblur > 5) {
            scalevalue = 3;
        }

        return scalevalue;

    }

}
