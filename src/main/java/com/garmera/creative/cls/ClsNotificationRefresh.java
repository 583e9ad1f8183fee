/*
 * Keeps two values in the private SharedPreferences file "NotificationRefresh": a long under
 * lasteditrefresh, default 0, and a boolean under readallcancelallaction, default false. Getters
 * read straight from the preferences and fall back to the default if the read throws. Setters
 * write through an editor with apply.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsNotificationRefresh {

    private Context context;
    private SharedPreferences notificationrefresh;

    public ClsNotificationRefresh(Context context) {

        this.context = context;
        // the file is opened once here and reused by all four accessors. The constructor has no
        // catch, so a failure here reaches the caller.
        notificationrefresh = context.getSharedPreferences("NotificationRefresh", Context.MODE_PRIVATE);

    }

    //lasteditrefresh
    public long get_lasteditrefresh() {

        long lasteditrefresh = 0;

        try{
            // an unset key and a stored 0 both read as 0.
            lasteditrefresh = notificationrefresh.getLong("lasteditrefresh", 0);
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsNotificationRefresh", "get_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

        return lasteditrefresh;

    }

    public void set_lasteditrefresh(long lasteditrefresh) {

        try{
            SharedPreferences.Editor notificationrefresheditor = notificationrefresh.edit();
            notificationrefresheditor.putLong("lasteditrefresh", lasteditrefresh);
            // apply updates the in-memory value at once and writes the file in the background
            // without reporting disk errors, so the catch only covers building the edit.
            notificationrefresheditor.apply();
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsNotificationRefresh", "set_lasteditrefresh", e.getMessage(), 0, false, 3);
        }

    }

    //readallcancelallaction
    public boolean get_readallcancelallaction() {

        boolean readallcancelallaction = false;

        try{
            readallcancelallaction = notificationrefresh.getBoolean("readallcancelallaction", false);
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsNotificationRefresh", "get_readallcancelallaction", e.getMessage(), 0, false, 3);
        }

        return readallcancelallaction;

    }

    public void set_readallcancelallaction(boolean readallcancelallaction) {

        try{
            SharedPreferences.Editor notificationrefresheditor = notificationrefresh.edit();
            notificationrefresheditor.putBoolean("readallcancelallaction", readallcancelallaction);
            notificationrefresheditor.apply();
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsNotificationRefresh", "set_readallcancelallaction", e.getMessage(), 0, false, 3);
        }

    }

}
