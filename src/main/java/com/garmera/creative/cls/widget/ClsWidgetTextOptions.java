/*
 * Immutable entry for a text option list, pairing an int id with a title, an icon Drawable and a
 * description, all fixed at construction and read back only through getters.
 */
package com.garmera.creative.cls.widget;

import android.graphics.drawable.Drawable;

public class ClsWidgetTextOptions {

    /**
     * Ids 0 to 6 name option groups; the clock format ids below run from 100 to 110, so no id in
     * one group equals one in the other.
     */
    public static final int ID_OPTIONSCLOCK = 0;
    public static final int ID_OPTIONSDATE = 1;
    public static final int ID_OPTIONSWEATHER = 2;
    public static final int ID_OPTIONSPOSITION = 3;
    public static final int ID_OPTIONSMUSIC = 4;
    public static final int ID_OPTIONSBATTERY = 5;
    public static final int ID_OPTIONSSYSTEM = 6;

    public static final int ID_CLOCK24H = 100;
    public static final int ID_CLOCK24HWITH0 = 101;
    public static final int ID_CLOCK12H = 102;
    public static final int ID_CLOCK12HWITH0 = 103;
    public static final int ID_CLOCKHOURS24H = 104;
    public static final int ID_CLOCKHOURS24HWITH0 = 105;
    public static final int ID_CLOCKHOURS12H = 106;
    public static final int ID_CLOCKHOURS12HWITH0 = 107;
    public static final int ID_CLOCKMINUTES = 108;
    public static final int ID_CLOCKMINUTESWITH0 = 109;
    public static final int ID_CLOCKAMPM = 110;

    /**
     * Fields are final and set once by the constructor; the Drawable reference is stored as passed
     * in.
     */
    private final int id;
    private final String title;
    private final Drawable drawable;
    private final String description;

    public ClsWidgetTextOptions(int arg_id, String arg_title, Drawable arg_drawable, String arg_description) {
        id = arg_id;
        title = arg_title;
        drawable = arg_drawable;
        description = arg_description;
    }

    public String get_description() {
        return description;
    }

    public Drawable get_drawable() {
        return drawable;
    }

    public int get_id() {
        return id;
    }

    public String get_title() {
        return title;
    }
}
