/*
 * One group of notifications: its members, their ids joined by "<;>", a status-0 flag and a user.
 */
package com.garmera.creative.cls;

import com.garmera.creative.cls.user.ClsUser;

import java.util.List;

public class ClsNotificationSummary {

    public List<ClsNotification> notifications;
    public String notificationsids = "";
    public boolean toread = false;
    public ClsUser lastuser;

}
