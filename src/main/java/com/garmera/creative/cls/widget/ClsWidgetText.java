/*
 * Models one editable text layer: its string, font, size, colours, placement, rotation,
 * reflection, shadow and border, with range clamps on size, border, shadow blur and long-shadow
 * angle. The increase_ and decrease_ helpers read the current value, step it by 1, or by 10 on a
 * long press, and hand it back through the setter, so clamping applies wherever that setter has
 * one. writeToParcel and the Parcel constructor share a fixed field order that must stay aligned
 * when a field is added. A restored copy carries no Context, which changes what get_text returns.
 */
package com.garmera.creative.cls.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.font.ClsFont;

public class ClsWidgetText implements Parcelable {

    public static final int ALIGNMENT_CENTER = 0;
    public static final int ALIGNMENT_LEFT = 1;
    public static final int ALIGNMENT_RIGHT = 2;

    /**
     * Reflection settings are stored as one of these two ints in reflectionhorizontal and
     * reflectionvertical; the Context constructor starts both at REFLECTION_DISABLED.
     */
    public static final int REFLECTION_ENABLED = -1;
    public static final int REFLECTION_DISABLED = 1;

    public static final int ANCHOR_CENTER = 0;
    public static final int ANCHOR_TOPLEFT = 1;
    public static final int ANCHOR_TOPCENTER = 2;
    public static final int ANCHOR_TOPRIGHT = 3;
    public static final int ANCHOR_CENTERLEFT = 4;
    public static final int ANCHOR_CENTERRIGHT = 5;
    public static final int ANCHOR_BOTTOMLEFT = 6;
    public static final int ANCHOR_BOTTOMCENTER = 7;
    public static final int ANCHOR_BOTTOMRIGHT = 8;

    public static final int SHADOW_NONE = 0;
    public static final int SHADOW_BLUR = 1;
    public static final int SHADOW_LONG = 2;
    public static final int SHADOWBLUR_SCALE = 2;
    /**
     * Parsed with Color.parseColor in the Context constructor to seed both shadow colours.
     */
    public static final String SHADOWCOLOR_DEFAULT = "#70000000";

    /**
     * Inclusive bounds used by the clamping setters; a value outside is pinned to the nearest
     * bound rather than rejected.
     */
    private static final int SIZE_MIN = 1;
    private static final int SIZE_MAX = 100;
    private static final int BORDER_MIN = 0;
    private static final int BORDER_MAX = 100;
    private static final int SHADOWBLUR_MIN = 1;
    private static final int SHADOWBLUR_MAX = 25;
    /**
     * Long-shadow angle is kept within -180 to 180 inclusive.
     */
    private static final int SHADOWLONG_MIN = -180;
    private static final int SHADOWLONG_MAX = 180;

    /**
     * Starting values applied by the Context constructor; the Parcel constructor takes its values
     * from the parcel instead.
     */
    private static final int SIZE_DEFAULT = 10;
    private static final int SHADOWBLUR_DEFAULT = 1;
    private static final int SHADOWLONG_DEFAULT = 45;
    private static final int BORDER_DEFAULT = 0;

    private Context context;
    private String text;
    private ClsFont font;
    private int size;
    private int alignment;
    private int gradient;
    private int colorstart;
    private int colorend;
    private boolean colorinverted;
    private int x;
    private int y;
    /**
     * rotate_left and rotate_right act only on 0, 90, -90, 180 and -180; any other value set
     * through set_rotation is left unchanged by them.
     */
    private int rotation;
    private int reflectionhorizontal;
    private int reflectionvertical;
    /**
     * One of the ANCHOR_ codes; changing it through set_anchor also zeroes x and y.
     */
    private int anchor;
    private int shadowtype;
    private int shadowgradient;
    private int shadowcolorstart;
    private int shadowcolorend;
    private int shadowblur;
    private int shadowblurx;
    private int shadowblury;
    private int shadowlong;
    private int border;
    private int bordercolor;

    /**
     * Builds a fresh layer with empty text, a new ClsFont, no shadow, no border, centred alignment
     * and anchor, and zero offset and rotation.
     */
    public ClsWidgetText(Context activity_context) {
        context = activity_context;
        text = "";
        font = new ClsFont();
        size = SIZE_DEFAULT;
        alignment = ALIGNMENT_CENTER;
        gradient = 0;
        colorstart = -7829368;
        colorend = -7829368;
        colorinverted = false;
        x = 0;
        y = 0;
        rotation = 0;
        reflectionhorizontal = REFLECTION_DISABLED;
        reflectionvertical = REFLECTION_DISABLED;
        anchor = ANCHOR_CENTER;
        shadowtype = SHADOW_NONE;
        shadowgradient = 0;
        shadowcolorstart = Color.parseColor(SHADOWCOLOR_DEFAULT);
        shadowcolorend = Color.parseColor(SHADOWCOLOR_DEFAULT);
        shadowblur = SHADOWBLUR_DEFAULT;
        shadowblurx = 0;
        shadowblury = 0;
        shadowlong = SHADOWLONG_DEFAULT;
        border = BORDER_DEFAULT;
        bordercolor = -16777216;
    }

    /**
     * Restores every field in the order writeToParcel writes them, rebuilding the font from its
     * title, resource and path. Context stays null, so get_text returns the stored string as is.
     * If a read throws, fields not yet read keep Java defaults (0, false or null).
     */
    protected ClsWidgetText(Parcel in) {
        try {
            context = null;
            text = in.readString();
            font = new ClsFont();
            // Three font values sit between text and size in the parcel; their order here must
            // match the three writes in writeToParcel.
            font.set_title(in.readString());
            font.set_resource(in.readInt());
            font.set_path(in.readString());
            size = in.readInt();
            alignment = in.readInt();
            gradient = in.readInt();
            colorstart = in.readInt();
            colorend = in.readInt();
            colorinverted = in.readByte() != 0;
            x = in.readInt();
            y = in.readInt();
            rotation = in.readInt();
            reflectionhorizontal = in.readInt();
            reflectionvertical = in.readInt();
            anchor = in.readInt();
            shadowtype = in.readInt();
            shadowgradient = in.readInt();
            shadowcolorstart = in.readInt();
            shadowcolorend = in.readInt();
            shadowblur = in.readInt();
            shadowblurx = in.readInt();
            shadowblury = in.readInt();
            shadowlong = in.readInt();
            border = in.readInt();
            bordercolor = in.readInt();

        } catch (Exception e) {
            if (context != null) {
                ClsError error = new ClsError();
                error.add_error(context, "ClsWidgetText", "ClsWidgetText", e.getMessage(), 0, false, 3);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with one read in the Parcel constructor; adding, removing or reordering
        // a line here without the same change there shifts every later field.
        try {
            dest.writeString(text);
            dest.writeString(font.get_title());
            dest.writeInt(font.get_resource());
            dest.writeString(font.get_path());
            dest.writeInt(size);
            dest.writeInt(alignment);
            dest.writeInt(gradient);
            dest.writeInt(colorstart);
            dest.writeInt(colorend);
            // colorinverted is the only field written as a byte: 1 for true, 0 for false.
            dest.writeByte((byte) (colorinverted ? 1 : 0));
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeInt(rotation);
            dest.writeInt(reflectionhorizontal);
            dest.writeInt(reflectionvertical);
            dest.writeInt(anchor);
            dest.writeInt(shadowtype);
            dest.writeInt(shadowgradient);
            dest.writeInt(shadowcolorstart);
            dest.writeInt(shadowcolorend);
            dest.writeInt(shadowblur);
            dest.writeInt(shadowblurx);
            dest.writeInt(shadowblury);
            dest.writeInt(shadowlong);
            dest.writeInt(border);
            dest.writeInt(bordercolor);
        } catch (Exception e) {
            if (context != null) {
                ClsError error = new ClsError();
                error.add_error(context, "ClsWidgetText", "writeToParcel", e.getMessage(), 0, false, 3);
            }
        }
    }

    public static final Creator<ClsWidgetText> CREATOR = new Creator<ClsWidgetText>() {
        @Override
        public ClsWidgetText createFromParcel(Parcel in) {
            return new ClsWidgetText(in);
        }

        @Override
        public ClsWidgetText[] newArray(int size) {
            return new ClsWidgetText[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int get_alignment() {
        return alignment;
    }

    public int get_anchor() {
        return anchor;
    }

    public int get_border() {
        return border;
    }

    public int get_bordercolor() {
        return bordercolor;
    }

    public int get_colorend() {
        return colorend;
    }

    public boolean get_colorinverted() {
        return colorinverted;
    }

    public int get_colorstart() {
        return colorstart;
    }

    public ClsFont get_font() {
        return font;
    }

    public int get_gradient() {
        return gradient;
    }

    public int get_reflectionhorizontal() {
        return reflectionhorizontal;
    }

    public int get_reflectionvertical() {
        return reflectionvertical;
    }

    public int get_rotation() {
        return rotation;
    }

    public int get_shadowblur() {
        return shadowblur;
    }

    public int get_shadowblurx() { return shadowblurx; }

    public int get_shadowblury() { return shadowblury; }

    public int get_shadowcolorend() {
        return shadowcolorend;
    }

    public int get_shadowcolorstart() {
        return shadowcolorstart;
    }

    public int get_shadowgradient() {
        return shadowgradient;
    }

    public int get_shadowlong() {
        return shadowlong;
    }

    public int get_shadowtype() {
        return shadowtype;
    }

    public int get_size() {
        return size;
    }

    /**
     * Returns the stored string, except that empty text on an instance that has a Context yields
     * the enter_text string resource, so a blank layer still shows placeholder text; a copy
     * rebuilt from a Parcel returns the empty string.
     */
    public String get_text() {
        if (text.isEmpty() && context != null) {
            return context.getResources().getString(R.string.enter_text);
        } else {
            return text;
        }
    }

    public int get_x() { return x; }

    public int get_y() {
        return y;
    }

    /**
     * Nudges the horizontal offset by 1, or by 10 on a long press; x has no clamp, so it can go
     * negative or grow without bound, e.g. 5 with a long press becomes 15.
     */
    public void increase_x(boolean longpress) {
        int local_value = get_x();

        if (longpress) {
            local_value = local_value + 10;
        } else {
            local_value++;
        }

        set_x(local_value);
    }

    /**
     * Mirror of increase_x: 5 becomes 4, or -5 on a long press.
     */
    public void decrease_x(boolean longpress) {
        int local_value = get_x();

        if (longpress) {
            local_value = local_value - 10;
        } else {
            local_value--;
        }

        set_x(local_value);
    }

    /**
     * Same stepping as increase_x, applied to y.
     */
    public void increase_y(boolean longpress) {
        int local_value = get_y();

        if (longpress) {
            local_value = local_value + 10;
        } else {
            local_value++;
        }

        set_y(local_value);
    }

    /**
     * Same stepping as decrease_x, applied to y.
     */
    public void decrease_y(boolean longpress) {
        int local_value = get_y();

        if (longpress) {
            local_value = local_value - 10;
        } else {
            local_value--;
        }

        set_y(local_value);
    }

    /**
     * Steps a quarter turn through the cycle 0, -90, -180, 90, 0; 180 is treated like -180, so
     * both move to 90. A rotation off this cycle, such as 45, is left as it is.
     */
    public void rotate_left() {
        int local_value = get_rotation();

        switch (local_value) {
            case 0:
                set_rotation(-90);
                break;
            case -90:
                set_rotation(-180);
                break;
            case -180:
            case 180:
                set_rotation(90);
                break;
            case 90:
                set_rotation(0);
                break;
        }
    }

    /**
     * Reverse cycle 0, 90, 180, -90, 0; -180 is treated like 180 and moves to -90, and values off
     * the cycle are left unchanged.
     */
    public void rotate_right() {
        int local_value = get_rotation();

        switch (local_value) {
            case 0:
                set_rotation(90);
                break;
            case 90:
                set_rotation(180);
                break;
            case -180:
            case 180:
                set_rotation(-90);
                break;
            case -90:
                set_rotation(0);
                break;
        }
    }

    public void set_alignment(int arg_alignment) {
        alignment = arg_alignment;
    }

    /**
     * Switching anchor resets the offset to 0,0, so an earlier x/y nudge does not carry over to
     * the new anchor.
     */
    public void set_anchor(int arg_anchor) {
        anchor = arg_anchor;

        set_x(0);
        set_y(0);
    }

    /**
     * Clamps to 0..100, e.g. -3 stores 0 and 120 stores 100; border_enabled then reports true for
     * any value above 0.
     */
    public void set_border(int arg_border) {
        if (arg_border < BORDER_MIN) {
            arg_border = BORDER_MIN;
        } else if (arg_border > BORDER_MAX) {
            arg_border = BORDER_MAX;
        }
        border = arg_border;
    }

    public void set_bordercolor(int arg_bordercolor) {
        bordercolor = arg_bordercolor;
    }

    public void set_colorend(int arg_colorend) {
        colorend = arg_colorend;
    }

    public void set_colorinverted(boolean arg_colorinverted) {
        colorinverted = arg_colorinverted;
    }

    public void set_colorstart(int arg_colorstart) {
        colorstart = arg_colorstart;
    }

    /**
     * Stores the given ClsFont reference; writeToParcel later reads its title, resource and path.
     */
    public void set_font(ClsFont arg_font) {
        font = arg_font;
    }

    public void set_gradient(int arg_gradient) {
        gradient = arg_gradient;
    }

    public void set_reflectionhorizontal(int arg_reflectionhorizontal) {
        reflectionhorizontal = arg_reflectionhorizontal;
    }

    public void set_reflectionvertical(int arg_reflectionvertical) {
        reflectionvertical = arg_reflectionvertical;
    }

    public void set_rotation(int arg_rotation) {
        rotation = arg_rotation;
    }

    /**
     * Clamps to 1..25, so the blur is never 0; e.g. 30 stores 25.
     */
    public void set_shadowblur(int arg_shadowblur) {
        if (arg_shadowblur < SHADOWBLUR_MIN) {
            arg_shadowblur = SHADOWBLUR_MIN;
        } else if (arg_shadowblur > SHADOWBLUR_MAX) {
            arg_shadowblur = SHADOWBLUR_MAX;
        }

        shadowblur = arg_shadowblur;
    }

    /**
     * The blur offsets have no clamp, unlike shadowblur itself.
     */
    public void set_shadowblurx(int arg_shadowblurx) { shadowblurx = arg_shadowblurx; }

    public void set_shadowblury(int arg_shadowblury) { shadowblury = arg_shadowblury; }

    public void set_shadowcolorend(int arg_shadowcolorend) {
        shadowcolorend = arg_shadowcolorend;
    }

    public void set_shadowcolorstart(int arg_shadowcolorstart) {
        shadowcolorstart = arg_shadowcolorstart;
    }

    public void set_shadowgradient(int arg_shadowgradient) {
        shadowgradient = arg_shadowgradient;
    }

    /**
     * Clamps the long-shadow angle to -180..180; e.g. 200 stores 180.
     */
    public void set_shadowlong(int arg_shadowlong) {
        if (arg_shadowlong < SHADOWLONG_MIN) {
            arg_shadowlong = SHADOWLONG_MIN;
        } else if (arg_shadowlong > SHADOWLONG_MAX) {
            arg_shadowlong = SHADOWLONG_MAX;
        }

        shadowlong = arg_shadowlong;
    }

    public void set_shadowtype(int arg_shadowtype) {
        shadowtype = arg_shadowtype;
    }

    /**
     * Clamps to 1..100, so size is never 0 or negative; e.g. 0 stores 1.
     */
    public void set_size(int arg_size) {
        if (arg_size < SIZE_MIN) {
            arg_size = SIZE_MIN;
        } else if (arg_size > SIZE_MAX) {
            arg_size = SIZE_MAX;
        }
        size = arg_size;
    }

    public void set_text(String arg_text) {
        text = arg_text;
    }

    public void set_x(int arg_x) {
        x = arg_x;
    }

    public void set_y(int arg_y) {
        y = arg_y;
    }

    /**
     * True for any border width above 0; BORDER_DEFAULT of 0 reads as no border.
     */
    public boolean border_enabled() { return border > 0; }

    /**
     * Steps blur up by 1 or 10 and clamps through set_shadowblur, e.g. 20 with a long press
     * becomes 30 and stores 25.
     */
    public void increase_shadowblur(boolean longpress) {
        int local_value = get_shadowblur();

        if (longpress) {
            local_value = local_value + 10;
        } else {
            local_value++;
        }

        set_shadowblur(local_value);
    }

    /**
     * Down-steps are clamped at 1, e.g. 5 with a long press becomes -5 and stores 1.
     */
    public void decrease_shadowblur(boolean longpress) {
        int local_value = get_shadowblur();

        if (longpress) {
            local_value = local_value - 10;
        } else {
            local_value--;
        }

        set_shadowblur(local_value);
    }

    /**
     * Blur x offset steps by 1 or 10 with no bound, through set_shadowblurx.
     */
    public void increase_shadowblurx(boolean longpress) {
        int local_value = get_shadowblurx();

        if (longpress) {
            local_value = local_value + 10;
        } else {
            local_value++;
        }

        set_shadowblurx(local_value);
    }

    public void decrease_shadowblurx(boolean longpress) {
        int local_value = get_shadowblurx();

        if (longpress) {
            local_value = local_value - 10;
        } else {
            local_value--;
        }

        set_shadowblurx(local_value);
    }

    /**
     * Same unbounded stepping for the y offset.
     */
    public void increase_shadowblury(boolean longpress) {
        int local_value = get_shadowblury();

        if (longpress) {
            local_value = local_value + 10;
        } else {
            local_value++;
        }

        set_shadowblury(local_value);
    }

    public void decrease_shadowblury(boolean longpress) {
        int local_value = get_shadowblury();

        if (longpress) {
            local_value = local_value - 10;
        } else {
            local_value--;
        }

        set_shadowblury(local_value);
    }

    /**
     * Angle steps by 1 or 10 and is clamped by set_shadowlong, e.g. 175 with a long press becomes
     * 185 and stores 180.
     */
    public void increase_shadowlong(boolean longpress) {
        int local_value = get_shadowlong();

        if (longpress) {
            local_value = local_value + 10;
        } else {
            local_value++;
        }

        set_shadowlong(local_value);
    }

    /**
     * E.g. -175 with a long press becomes -185 and stores -180.
     */
    public void decrease_shadowlong(boolean longpress) {
        int local_value = get_shadowlong();

        if (longpress) {
            local_value = local_value - 10;
        } else {
            local_value--;
        }

        set_shadowlong(local_value);
    }

    /**
     * Border steps by 1 or 10 and is clamped by set_border, e.g. 95 with a long press stores 100.
     */
    public void increase_border(boolean longpress) {
        int local_value = get_border();

        if (longpress) {
            local_value = local_value + 10;
        } else {
            local_value++;
        }

        set_border(local_value);
    }

    /**
     * At 0 a decrease gives -1, which set_border raises back to 0.
     */
    public void decrease_border(boolean longpress) {
        int local_value = get_border();

        if (longpress) {
            local_value = local_value - 10;
        } else {
            local_value--;
        }

        set_border(local_value);
    }
}
