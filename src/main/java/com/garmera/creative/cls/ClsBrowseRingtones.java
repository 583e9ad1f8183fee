/*
 * Remembers the ringtone being browsed, its id, title and author, as three strings in the private
 * preferences file BrowseRingtones. Each getter reads its key with an empty-string default and
 * each setter writes it with apply(). reset() stores empty strings under all three keys. No
 * exception leaves the class: a failed read returns an empty string and a failed write changes
 * nothing.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsBrowseRingtones {

    /**
     * Opened in mode 0, which is Context.MODE_PRIVATE, so only this app reads these values; null
     * if the open failed.
     */
    private SharedPreferences browseringtones;

    public ClsBrowseRingtones(Context _context) {

        try {

            browseringtones = _context.getSharedPreferences("BrowseRingtones", 0);

        } catch (Exception e) {

            //no UI for the exception

        }

    }

    /**
     * Clears id, title and author in that order with three separate apply() calls; if the second
     * throws, the id is already empty but title and author keep their old values.
     */
    public void reset() {

        try {

            set_ringtonesid("");
            set_ringtonestitle("");
            set_ringtonesauthor("");

        } catch (Exception e) {

            //no UI for the exception

        }

    }

    public String get_ringtonesid() {

        String id = "";

        try {

            // The empty default also covers a missing file or key, so a fresh install reads ""
            // here.
            id = browseringtones.getString("browseringtonesid", "");

        } catch (Exception e) {

            //no UI for the exception

        }

        return id;

    }

    public void set_ringtonesid(String id) {

        try {

            SharedPreferences.Editor browseringtones_editor = browseringtones.edit();
            browseringtones_editor.putString("browseringtonesid", id);
            // The write becomes visible to getters at once, while the disk write runs later in the
            // background.
            browseringtones_editor.apply();

        } catch (Exception e) {

            //no UI for the exception

        }

    }

    public String get_ringtonestitle() {

        String title = "";

        try {

            title = browseringtones.getString("browseringtonestitle", "");

        } catch (Exception e) {

            //no UI for the exception

        }

        return title;

    }

    public void set_ringtonestitle(String title) {

        try {

            SharedPreferences.Editor browseringtones_editor = browseringtones.edit();
            browseringtones_editor.putString("browseringtonestitle", title);
            browseringtones_editor.apply();

        } catch (Exception e) {

            //no UI for the exception

        }

    }

    /**
     * Reads the author key; the empty string stands for no author stored.
     */
    public String get_ringtonesauthor() {

        String id = "";

        try {

            id = browseringtones.getString("browseringtonesauthor", "");

        } catch (Exception e) {

            //no UI for the exception

        }

        return id;

    }

    /**
     * Any string, including an empty one, replaces the stored author as it is.
     */
    public void set_ringtonesauthor(String author) {

        try {

            SharedPreferences.Editor browseringtones_editor = browseringtones.edit();
            browseringtones_editor.putString("browseringtonesauthor", author);
            browseringtones_editor.apply();

        } catch (Exception e) {

            //no UI for the exception

        }

    }

}
