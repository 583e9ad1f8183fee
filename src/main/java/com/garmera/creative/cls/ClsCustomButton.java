package com.garmera.creative.cls;

/**
 * One button of the editors' tool and texture lists: its title (also what the click compares),
 * its icon and the pro flag its list marks it with. An icon-only button has an empty title.
 */
public class ClsCustomButton {

    public String title;
    public int icon;
    public boolean pro;

    public ClsCustomButton(int icon) {
        this("", icon, false);
    }

    public ClsCustomButton(String title, int icon) {
        this(title, icon, false);
    }

    public ClsCustomButton(String title, int icon, boolean pro) {
        this.title = title;
        this.icon = icon;
        this.pro = pro;
    }
}
