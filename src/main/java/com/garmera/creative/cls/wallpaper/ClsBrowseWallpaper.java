/*
 * Persists a single wallpaper id in its own shared-preferences file, whose file name and key both
 * come from string resources. The constructor opens that file, set_wallpaperid writes the id,
 * get_wallpaperid reads it back, and reset overwrites it with an empty string. Every method
 * catches exceptions and reports them through ClsError instead of throwing.
 */
package com.garmera.creative.cls.wallpaper;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsBrowseWallpaper {

    private final Context context;
    private ClsSharedPreferences sharedpreferences;

    public ClsBrowseWallpaper(Context context) {

        this.context = context;

        try {
            // If this fails, the field stays null, so later get and set calls throw inside their
            // own catch blocks and get_wallpaperid returns an empty string.
            this.sharedpreferences = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_browsewallpaper_file));
        }  catch (Exception e) {
            new ClsError().add_error(context, "ClsBrowseWallpaper", "ClsBrowseWallpaper",
                    e.getMessage(), 0, false, 3);
        }
    }

    public void reset () {
        try {
            this.set_wallpaperid("");
        }  catch (Exception e) {
            new ClsError().add_error(context, "ClsBrowseWallpaper", "reset",
                    e.getMessage(), 0, false, 3);
        }
    }

    public String get_wallpaperid () {

        String wallpaperid = "";

        try {
            wallpaperid = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_browsewallpaper_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsBrowseWallpaper", "get_wallpaperid",
                    e.getMessage(), 0, false, 3);
        }

        return wallpaperid;
    }

    public void set_wallpaperid (String wallpaperid) {

        try {

            // A null id is ignored and the previous value is kept; use reset or an empty string to
            // clear it.
            if (wallpaperid != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_browsewallpaper_key), wallpaperid);
            }

        }  catch (Exception e) {
            new ClsError().add_error(context, "ClsBrowseWallpaper", "set_wallpaperid",
                    e.getMessage(), 0, false, 3);
        }
    }
}
