/*
 * Keeps the id and thumbnail of a wallpaper being browsed as two string entries in a private
 * shared-preferences store named BrowseWallpaper. Every call swallows its exceptions, so a failed
 * read returns an empty string and a failed write is lost without notice. reset blanks both
 * entries by writing empty strings.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsBrowseWallpaper {

    private SharedPreferences browsewallpaper;

    public ClsBrowseWallpaper(Context context) {
        try {
            // Mode 0 is MODE_PRIVATE. If this throws, the field stays null, so every later get
            // returns "" and every set does nothing.
            browsewallpaper = context.getSharedPreferences("BrowseWallpaper", 0);
        } catch (Exception ex) {
        }
    }

    public void reset() {
        try {
            set_wallpaperid("");
            set_wallpaperthumb("");
        } catch (Exception ex) {
        }
    }

    public String get_wallpaperid() {
        String wallpaperid = "";
        try {
            wallpaperid = browsewallpaper.getString("browsewallpaperid","");
        } catch (Exception ex) {
        }
        return wallpaperid;
    }

    public void set_wallpaperid(String value) {
        try {
            SharedPreferences.Editor editore = browsewallpaper.edit();
            editore.putString("browsewallpaperid", value);
            editore.apply();
        } catch (Exception ex) {
        }
    }

    public String get_wallpaperthumb() {
        String wallpaperthumb = "";
        try {
            wallpaperthumb = browsewallpaper.getString("browsewallpaperthumb","");
        } catch (Exception ex) {
        }
        return wallpaperthumb;
    }

    public void set_wallpaperthumb(String value) {
        try {
            SharedPreferences.Editor editore = browsewallpaper.edit();
            editore.putString("browsewallpaperthumb", value);
            editore.apply();
        } catch (Exception ex) {
        }
    }

}
