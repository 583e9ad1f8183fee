/*
 * Keeps a single browse wallpaper id in a timestamped preference file, with the file name and
 * entry key taken from string resources. setWallpaperId writes the id, getWallpaperId reads it,
 * and reset stores an empty id. Every failure is logged through ErrorLogger and swallowed, so no
 * method throws.
 */
package app.item;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class BrowseWallpaperStore {

    private final Context context;
    private TimestampedPreferences preferences;

    public BrowseWallpaperStore(Context c) {
        context = c;

        try {
            preferences = new TimestampedPreferences(c, context.getResources().getString(R.string.sharedpreferences_browsewallpaper_file));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsBrowseWallpaper", "ClsBrowseWallpaper", e.getMessage(), 0, false, 3);
        }
    }

    public void reset() {
        try {
            setWallpaperId("");
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsBrowseWallpaper", "reset", e.getMessage(), 0, false, 3);
        }
    }

    public void setWallpaperId(String s) {
        // A null id is ignored, leaving the stored value unchanged.
        if (s != null) {
            try {
                preferences.putString(context.getResources().getString(R.string.sharedpreferences_browsewallpaper_key), s);
            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsBrowseWallpaper", "set_wallpaperid", e.getMessage(), 0, false, 3);
            }
        }
    }

    public String getWallpaperId() {
        // Stays empty if the read throws, for example when the preference file could not be opened
        // in the constructor.
        String s = "";

        try {
            s = preferences.getString3(context.getResources().getString(R.string.sharedpreferences_browsewallpaper_key));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsBrowseWallpaper", "get_wallpaperid", e.getMessage(), 0, false, 3);
        }

        return s;
    }

}
