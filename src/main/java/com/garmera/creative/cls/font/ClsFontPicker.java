/*
 * Persists the user's last font choice, a resource id and a file path, in a dedicated
 * shared-preferences file opened once in the constructor. Both values are stored as strings.
 * get_resource parses the id back into an int, and reset writes 0 and an empty path, which matches
 * a ClsFont that is_defaultresource accepts.
 */
package com.garmera.creative.cls.font;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsFontPicker {

    private final Context context;
    private ClsSharedPreferences sharedpreferences;

    public ClsFontPicker(Context context) {

        this.context = context;

        try {

            this.sharedpreferences =
                    new ClsSharedPreferences(context, this.context.getResources().getString(R.string.sharedpreferences_fontpicker_file));

        } catch (Exception err) {
            new ClsError().add_error(context, "ClsFontPicker", "ClsFontPicker", err.getMessage(), 0, false, 3);
        }

    }

    /**
     * Writes 0, the same value as ClsFont.RESOURCE_DEFAULT, and an empty path, so later reads see
     * no stored choice.
     */
    public void reset() {

        try {

            this.set_resource(0);
            this.set_path("");

        } catch (Exception err) {
            new ClsError().add_error(this.context,"ClsFontPicker", "reset", err.getMessage(), 0, false, 3);
        }

    }

    /**
     * Falls back to 0 when nothing is stored. A stored value that is not a number makes parseInt
     * throw; the error is logged and the method also returns 0.
     */
    public int get_resource() {

        int resource = 0;

        try {

            String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_fontpickerresource_key));//reading resource id from sharedpreferences

            if ((value != null && !value.isEmpty())) {//is value valid ??
                resource = Integer.parseInt(value);
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsFontPicker", "get_resource", err.getMessage(), 0, false, 3);
        }

        return resource;
    }

    public void set_resource(int resource) {

        try {

            this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_fontpickerresource_key), String.valueOf(resource));//saving id in sharedpreferences

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsFontPicker", "set_resource", err.getMessage(), 0, false, 3);
        }

    }

    /**
     * Returns the stored string unchanged. It starts from an empty string, so an exception during
     * the read still returns "".
     */
    public String get_path() {

        String path = "";

        try {

            path = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_fontpickerpath_key));

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsFontPicker", "get_path", err.getMessage(), 0, false, 3);
        }

        return path;
    }

    public void set_path(String path) {

        try {

            // A null path is ignored and the previous path stays stored; pass an empty string to
            // clear it, as reset does.
            if (path != null) {
                this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_fontpickerpath_key), path);
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsFontPicker", "set_path", err.getMessage(), 0, false, 3);
        }

    }

}
