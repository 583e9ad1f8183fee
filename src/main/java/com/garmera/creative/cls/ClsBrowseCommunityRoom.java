/*
 * Keeps the community room being browsed, its id and its title, as two strings in the private
 * preferences file BrowseCommunityRoom, so the values outlast the object and the process. Getters
 * return an empty string when nothing is stored or the read fails. reset() writes empty strings
 * over both keys rather than removing them, and callers can't tell that apart from never set.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsBrowseCommunityRoom {

    /**
     * Stays null if the lookup in the constructor failed; every later call then throws inside its
     * own try and does nothing, and the getters return an empty string.
     */
    private SharedPreferences browsecommunityroom;

    public ClsBrowseCommunityRoom(Context _context) {

        try {

            browsecommunityroom = _context.getSharedPreferences("BrowseCommunityRoom", 0);

        } catch (Exception e) {

            //no UI for the exception

        }

    }

    /**
     * Afterwards both getters return an empty string, the same value they give when nothing was
     * ever set.
     */
    public void reset() {

        try {

            set_communityroomid("");
            set_communityroomtitle("");

        } catch (Exception e) {

            //no UI for the exception

        }

    }

    public String get_communityroomid() {

        String id = "";

        try {

            id = browsecommunityroom.getString("browsecommunityroomid", "");

        } catch (Exception e) {

            //no UI for the exception

        }

        return id;

    }

    public void set_communityroomid(String id) {

        try {

            SharedPreferences.Editor browsecommunityroom_editor = browsecommunityroom.edit();
            browsecommunityroom_editor.putString("browsecommunityroomid", id);
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a get right after this already sees the new id.
            browsecommunityroom_editor.apply();

        } catch (Exception e) {

            //no UI for the exception

        }

    }

    public String get_communityroomtitle() {

        String title = "";

        try {

            title = browsecommunityroom.getString("browsecommunityroomtitle", "");

        } catch (Exception e) {

            //no UI for the exception

        }

        return title;

    }

    public void set_communityroomtitle(String title) {

        try {

            SharedPreferences.Editor browsecommunityroom_editor = browsecommunityroom.edit();
            browsecommunityroom_editor.putString("browsecommunityroomtitle", title);
            browsecommunityroom_editor.apply();

        } catch (Exception e) {

            //no UI for the exception

        }

    }

}
