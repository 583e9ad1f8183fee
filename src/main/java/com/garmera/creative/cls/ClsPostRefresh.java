/*
 * Stores six values in the private SharedPreferences file "PostRefresh": two longs, one int, two
 * strings and one boolean, each under the key that matches its method names. Each getter returns
 * 0, an empty string or false when its key is unset or the read throws. Because these keys live in
 * a separate file from ClsNotificationRefresh, the lasteditrefresh stored here is independent of
 * the one stored there. Each setter uses apply, so later reads see the new value at once while the
 * disk write happens in the background.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsPostRefresh {

    private Context context;
    private SharedPreferences postrefresh;

    public ClsPostRefresh(Context context) {

        this.context = context;
        // opened once and reused by every accessor. The constructor has no catch, so a null
        // context fails here rather than in a getter.
        postrefresh = context.getSharedPreferences("PostRefresh", Context.MODE_PRIVATE);

    }

    //lasteditrefresh
    public long get_lasteditrefresh() {

        long lasteditrefresh = 0;

        try{
            // getLong throws ClassCastException if the key holds another type, and the catch then
            // returns 0.
            lasteditrefresh = postrefresh.getLong("lasteditrefresh", 0);
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

        return lasteditrefresh;

    }

    /**
     * each setter opens its own editor and writes only its own key, so setters for different keys
     * do not overwrite each other.
     */
    public void set_lasteditrefresh(long lasteditrefresh) {

        try{
            SharedPreferences.Editor postrefresheditor = postrefresh.edit();
            postrefresheditor.putLong("lasteditrefresh", lasteditrefresh);
            postrefresheditor.apply();
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

    }

    //lastlikerefresh
    public long get_lastlikerefresh() {

        long lastlikerefresh = 0;

        try{
            lastlikerefresh = postrefresh.getLong("lastlikerefresh", 0);
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "get_lastlikerefresh", e.getMessage(), 0, false, 3);
        }

        return lastlikerefresh;

    }

    public void set_lastlikerefresh(long lastlikerefresh) {

        try{
            SharedPreferences.Editor postrefresheditor = postrefresh.edit();
            postrefresheditor.putLong("lastlikerefresh", lastlikerefresh);
            postrefresheditor.apply();
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "set_lastlikerefresh", e.getMessage(), 0, false, 3);
        }

    }

    //lastpositionclick
    public int get_lastpositionclick() {

        int lastpositionclick = 0;

        try{
            // a stored 0 and an unset key read the same.
            lastpositionclick = postrefresh.getInt("lastpositionclick", 0);
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "get_lastpositionclick", e.getMessage(), 0, false, 3);
        }

        return lastpositionclick;

    }

    public void set_lastpositionclick(int lastpositionclick) {

        try{
            SharedPreferences.Editor postrefresheditor = postrefresh.edit();
            postrefresheditor.putInt("lastpositionclick", lastpositionclick);
            postrefresheditor.apply();
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "set_lastpositionclick", e.getMessage(), 0, false, 3);
        }

    }

    //lastidclick
    public String get_lastidclick() {

        String lastidclick = "";

        try{
            // the empty string is both the default and a storable value, so an unset key and a
            // stored empty string look alike.
            lastidclick = postrefresh.getString("lastidclick", "");
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "get_lastidclick", e.getMessage(), 0, false, 3);
        }

        return lastidclick;

    }

    public void set_lastidclick(String lastidclick) {

        try{
            SharedPreferences.Editor postrefresheditor = postrefresh.edit();
            postrefresheditor.putString("lastidclick", lastidclick);
            postrefresheditor.apply();
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "set_lastidclick", e.getMessage(), 0, false, 3);
        }

    }

    //lastextraclick
    public String get_lastextraclick() {

        String lastextraclick = "";

        try{
            // a key holding a non-string value throws ClassCastException, and the catch returns
            // the empty string.
            lastextraclick = postrefresh.getString("lastextraclick", "");
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "get_lastextraclick", e.getMessage(), 0, false, 3);
        }

        return lastextraclick;

    }

    public void set_lastextraclick(String lastextraclick) {

        try{
            SharedPreferences.Editor postrefresheditor = postrefresh.edit();
            postrefresheditor.putString("lastextraclick", lastextraclick);
            postrefresheditor.apply();
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "set_lastextraclick", e.getMessage(), 0, false, 3);
        }

    }

    //lastimagepurged
    public boolean get_lastimagepurged() {

        boolean lastimagepurged = false;

        try{
            // reads false until true has been stored.
            lastimagepurged = postrefresh.getBoolean("lastimagepurged", false);
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "get_lastimagepurged", e.getMessage(), 0, false, 3);
        }

        return lastimagepurged;

    }

    public void set_lastimagepurged(boolean lastimagepurged) {

        try{
            SharedPreferences.Editor postrefresheditor = postrefresh.edit();
            postrefresheditor.putBoolean("lastimagepurged", lastimagepurged);
            postrefresheditor.apply();
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostRefresh", "set_lastimagepurged", e.getMessage(), 0, false, 3);
        }

    }

}
