/*
 * Plain holder for one community room: its id, title, colour string and icon drawable.
 */
package com.garmera.creative.cls;

import android.graphics.drawable.Drawable;

public class ClsCommunityRoom {

    public String id;

    public String title;

    public String color;

    public Drawable icon;

}
