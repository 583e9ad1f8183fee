/*
 * Plain value holder that describes a font by display title, integer resource id and file path,
 * with a copy method and a test for the built-in default.
 */
package com.garmera.creative.cls.font;

import android.content.Context;

import com.garmera.creative.cls.ClsError;

public class ClsFont {

    private String title;
    private int resource;
    private String path;

    public static final int RESOURCE_DEFAULT = 0;

    public ClsFont() {
        this.title = "";
        this.resource = ClsFont.RESOURCE_DEFAULT;
        this.path = "";
    }

    /**
     * Copies the three fields into a new instance; the String fields become shared references,
     * which is harmless because Java strings are immutable. The Context is used only for error
     * logging.
     */
    public ClsFont clone(Context context) {

        ClsFont font = new ClsFont();

        try {

            font.set_title(this.get_title());
            font.set_resource(this.get_resource());
            font.set_path(this.get_path());

        } catch (Exception err) {
            new ClsError().add_error(context, "ClsFont", "clone", err.getMessage(), 0, false, 3);
        }

        return font;
    }

    /**
     * A font counts as default only when its resource id is RESOURCE_DEFAULT and no non-empty path
     * is set; for example, resource 0 with path "x.ttf" is not default.
     */
    public boolean is_defaultresource() {
        return ((this.resource == ClsFont.RESOURCE_DEFAULT) && !this.has_path());
    }

    public boolean has_path() {
        return ((this.path != null) && (!this.path.isEmpty()));
    }

    public String get_path() {
        return this.path;
    }

    public int get_resource() {
        return this.resource;
    }

    public String get_title() {
        return this.title;
    }

    public void set_path(String path) {
        this.path = path;
    }

    public void set_resource(int resource) {
        this.resource = resource;
    }

    public void set_title(String title) {
        this.title = title;
    }

}
