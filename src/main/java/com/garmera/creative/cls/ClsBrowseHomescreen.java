/*
 * Holds the homescreen entry being browsed, an id and a URL, as strings in the private preferences
 * file BrowseHomescreen. The getters read those keys with an empty-string default, and the setters
 * write them through an editor with apply(). reset() clears both by storing empty strings. Every
 * error is swallowed, so reads fall back to an empty string and writes are dropped.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsBrowseHomescreen {

    /**
     * Null if getSharedPreferences failed; each method then hits its own catch.
     */
    private SharedPreferences browsehomescreen;

    public ClsBrowseHomescreen(Context _context) {

        try {

            browsehomescreen = _context.getSharedPreferences("BrowseHomescreen", 0);

        }
        catch (Exception e) {

            //no UI for the exception

        }

    }

    /**
     * Id and URL are cleared as two separate writes, so a failure in the second still leaves the
     * id empty.
     */
    public void reset() {

        try {

            set_homescreenid("");
            set_homescreenurl("");

        }
        catch (Exception e) {

            //no UI for the exception

        }

    }

    public String get_homescreenid() {

        String value = "";

        try {

            // An empty result means either never set, reset, or an error; callers get the same
            // value in all three cases.
            value = browsehomescreen.getString("browsehomescreenid", "");

        }
        catch (Exception e) {

            //no UI for the exception

        }

        return value;

    }

    public void set_homescreenid(String value) {

        try {

            SharedPreferences.Editor browsehomescreen_editor = browsehomescreen.edit();
            browsehomescreen_editor.putString("browsehomescreenid", value);
            browsehomescreen_editor.apply();

        }
        catch (Exception e) {

            //no UI for the exception

        }

    }

    public String get_homescreenurl() {

        String value = "";

        try {

            value = browsehomescreen.getString("browsehomescreenurl", "");

        }
        catch (Exception e) {

            //no UI for the exception

        }

        return value;

    }

    public void set_homescreenurl(String value) {

        try {

            SharedPreferences.Editor browsehomescreen_editor = browsehomescreen.edit();
            browsehomescreen_editor.putString("browsehomescreenurl", value);
            // The URL is stored as given with no checks, and an empty string is accepted the same
            // way reset() uses it.
            browsehomescreen_editor.apply();

        }
        catch (Exception e) {

            //no UI for the exception

        }

    }

}
