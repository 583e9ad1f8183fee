/*
 * Plain holder that groups a list of notifications with a last user and a to-read flag, starting
 * as an empty list, null and false.
 */
package com.garmera.creative.cls.notification;

import com.garmera.creative.cls.user.ClsUser;

import java.util.ArrayList;

public class ClsNotificationSummary {

    private final ArrayList<ClsNotification> notifications;
    private ClsUser lastuser;
    private boolean toread;

    public ClsNotificationSummary() {

        notifications = new ArrayList<ClsNotification>();
        lastuser = null;
        toread = false;

    }

    public ClsUser get_lastuser() { return lastuser; }

    /**
     * Hands out the list itself rather than a copy, so callers fill it directly.
     */
    public ArrayList<ClsNotification> get_notifications() { return notifications; }

    public boolean is_toread() { return toread; }

    public void set_lastuser(ClsUser lastuser) { this.lastuser = lastuser; }

    public void set_toread(boolean toread) { this.toread = toread; }

}
