/*
 * Parses a JSON array of notification records into two lists kept aligned by index: one
 * ClsNotification and one sender ClsUser per record. It then prunes paired notification types and
 * sorts what is left into summaries for today, the last seven days and everything older.
 * inizialize_notificationjsonarray fills list_notification and list_user.
 * inizialize_notificationsummary takes a notification list and a user list of that same shape,
 * stores them in those same fields, and builds the three summary lists. Each getter hands out the
 * field itself and returns null until the method that assigns it has run. Both methods report an
 * exception through ClsError and return false.
 */
package com.garmera.creative.cls;

import android.content.Context;

import com.garmera.creative.cls.user.ClsUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsNotificationListUtility {

    /**
     * the context is passed to every ClsUser built while parsing and to every error report.
     */
    private Context context;
    /**
     * list_notification and list_user are parallel: entry i of list_user is built from the same
     * JSON record as entry i here. Every removal is made in both lists, because the summary step
     * reads the user at a notification's index.
     */
    private List<ClsNotification> list_notification;
    private List<ClsUser> list_user;
    /**
     * these three lists are only filled by inizialize_notificationsummary. Each element groups
     * notifications of one type and matching extra within one time window.
     */
    private List<ClsNotificationSummary> list_notificationsummarytoday;
    private List<ClsNotificationSummary> list_notificationsummaryweek;
    private List<ClsNotificationSummary> list_notificationsummarymonth;

    /**
     * the constructor only stores the context and creates no list, so every getter returns null
     * until a parse or summary call has run.
     */
    public ClsNotificationListUtility(Context context) {

        try{

            this.context = context;

        }catch(Exception e) {
            new ClsError().add_error(context, "ClsNotificationListUtility", "ClsNotificationListUtility", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * returns the field itself rather than a copy, so a caller that changes the list also changes
     * this object's state.
     */
    public List<ClsNotification> get_listnotification() {
        return list_notification;
    }

    public List<ClsUser> get_listuser() {
        return list_user;
    }

    /**
     * holds notifications whose datetime is at or after local midnight today.
     */
    public List<ClsNotificationSummary> get_listnotificationsummarytoday() {
        return list_notificationsummarytoday;
    }

    /**
     * holds notifications from midnight seven days ago up to, but not including, midnight today.
     */
    public List<ClsNotificationSummary> get_listnotificationsummaryweek() {
        return list_notificationsummaryweek;
    }

    /**
     * has no lower bound, so it takes every notification older than the week window.
     */
    public List<ClsNotificationSummary> get_listnotificationsummarymonth() {
        return list_notificationsummarymonth;
    }

    /**
     * rebuilds both lists from the string. It returns false with both lists empty when the string
     * is null or empty. It returns true after parsing and pruning, even if pruning leaves nothing.
     * Every key read below is required: getInt and getString throw on a missing key, and the catch
     * then returns false with only the records read so far left in the lists.
     */
    public boolean inizialize_notificationjsonarray(String notificationarray) {

        try {

            // fresh lists on each call, so a repeated call does not mix in records from an earlier
            // one.
            list_notification = new ArrayList<>();
            list_user = new ArrayList<>();

            if (notificationarray != null && !notificationarray.isEmpty()) {
                JSONArray object_notification = new JSONArray(notificationarray);

                for(int i = 0; i < object_notification.length(); i++){
                    JSONObject object_notificationsingle = object_notification.getJSONObject(i);

                    ClsNotification notification = new ClsNotification();
                    // the user comes from the same record: its id is the sender id, but its names
                    // and photos are read from keys separate from the sender fields stored on the
                    // notification.
                    ClsUser user = new ClsUser(context);

                    notification.id = object_notificationsingle.getInt("id");
                    notification.type = object_notificationsingle.getInt("type");
                    notification.datetime = object_notificationsingle.getString("datetime");
                    notification.message = object_notificationsingle.getString("message");
                    notification.extra = object_notificationsingle.getString("extra");
                    notification.status = object_notificationsingle.getInt("status");
                    notification.senderiduser = object_notificationsingle.getString("id_senderuser");
                    notification.senderdisplaynameuser = object_notificationsingle.getString("displayname_senderuser");
                    notification.senderphotouser = object_notificationsingle.getString("photo_senderuser");
                    notification.recipientiduser = object_notificationsingle.getString("id_recipientuser");

                    user.set_id(object_notificationsingle.getString("id_senderuser"));
                    user.set_displayname(object_notificationsingle.getString("displayname"));
                    user.set_familyname(object_notificationsingle.getString("familyname"));
                    user.set_givenname(object_notificationsingle.getString("givenname"));
                    user.set_photo(object_notificationsingle.getString("photo"));
                    user.set_creativename(object_notificationsingle.getString("creativename"));
                    user.set_creativephoto(object_notificationsingle.getString("creativephoto"));
                    user.set_creativenickname(object_notificationsingle.getString("creativenickname"));

                    // both adds happen together, so index i in both lists refers to the same
                    // record.
                    list_notification.add(notification);
                    list_user.add(user);
                }

                //each even type removes the older matching notifications of the preceding odd type and itself, then the scan restarts
                for(int i = 0; i < list_notification.size(); i++) {
                    // only entries after position i can be cancelled. Types 2 and 4 also need
                    // equal message, extra, sender id and recipient id. Type 6 needs equal extra
                    // and recipient id. Types 8 to 18 need only the same recipient id.
                    if(list_notification.get(i).type == 2) {
                        for(int j = (i+1); j < list_notification.size(); j++) {
                            // datetime must be a decimal number; any other text makes
                            // Long.parseLong throw, and the method returns false.
                            if(list_notification.get(j).type == 1 && Long.parseLong(list_notification.get(j).datetime) < Long.parseLong(list_notification.get(i).datetime) && list_notification.get(j).message.equals(list_notification.get(i).message) && list_notification.get(j).extra.equals(list_notification.get(i).extra) && list_notification.get(j).senderiduser.equals(list_notification.get(i).senderiduser) && list_notification.get(j).recipientiduser.equals(list_notification.get(i).recipientiduser))
                            {
                                list_notification.remove(j);
                                list_user.remove(j);
                                // remove shifts later entries left by one, so stepping j back
                                // makes the loop test the entry that moved into slot j instead of
                                // skipping it.
                                j--;
                            }
                        }
                        // the even entry itself is dropped as well, so it never reaches the
                        // result, and removing from both lists keeps them aligned.
                        list_notification.remove(i);
                        list_user.remove(i);

                        // removing entry i moves the next entry into slot i, so a plain i++ would
                        // skip it; -1 makes the loop's i++ restart the scan at 0. Each restart
                        // follows at least one removal, so the loop ends, and then no entry of
                        // types 2 to 18 remains. Example: [type 2 at 200, type 1 at 100 with the
                        // same fields, type 3 at 50] becomes [type 3 at 50].
                        i = -1;
                    }else if(list_notification.get(i).type == 4) {
                        for(int j = (i+1); j < list_notification.size(); j++) {
                            if(list_notification.get(j).type == 3 && Long.parseLong(list_notification.get(j).datetime) < Long.parseLong(list_notification.get(i).datetime) && list_notification.get(j).message.equals(list_notification.get(i).message) && list_notification.get(j).extra.equals(list_notification.get(i).extra) && list_notification.get(j).senderiduser.equals(list_notification.get(i).senderiduser) && list_notification.get(j).recipientiduser.equals(list_notification.get(i).recipientiduser))
                            {
                                list_notification.remove(j);
                                list_user.remove(j);
                                j--;
                            }
                        }
                        list_notification.remove(i);
                        list_user.remove(i);

                        i = -1;
                    }else if(list_notification.get(i).type == 6) {
                        for(int j = (i+1); j < list_notification.size(); j++) {
                            // type 6 ignores message and sender, so one type 6 cancels older type
                            // 5 entries from any sender that share its extra and recipient.
                            if(list_notification.get(j).type == 5 && Long.parseLong(list_notification.get(j).datetime) < Long.parseLong(list_notification.get(i).datetime) && list_notification.get(j).extra.equals(list_notification.get(i).extra) && list_notification.get(j).recipientiduser.equals(list_notification.get(i).recipientiduser))
                            {
                                list_notification.remove(j);
                                list_user.remove(j);
                                j--;
                            }
                        }
                        list_notification.remove(i);
                        list_user.remove(i);

                        i = -1;
                    }else if(list_notification.get(i).type == 8) {
                        for(int j = (i+1); j < list_notification.size(); j++) {
                            // from type 8 on, any later-placed older entry of the odd type for the
                            // same recipient is cancelled, whatever its message, extra or sender.
                            if(list_notification.get(j).type == 7 && Long.parseLong(list_notification.get(j).datetime) < Long.parseLong(list_notification.get(i).datetime) && list_notification.get(j).recipientiduser.equals(list_notification.get(i).recipientiduser))
                            {
                                list_notification.remove(j);
                                list_user.remove(j);
                                j--;
                            }
                        }
                        list_notification.remove(i);
                        list_user.remove(i);

                        i = -1;
                    }else if(list_notification.get(i).type == 10) {
                        for(int j = (i+1); j < list_notification.size(); j++) {
                            if(list_notification.get(j).type == 9 && Long.parseLong(list_notification.get(j).datetime) < Long.parseLong(list_notification.get(i).datetime) && list_notification.get(j).recipientiduser.equals(list_notification.get(i).recipientiduser))
                            {
                                list_notification.remove(j);
                                list_user.remove(j);
                                j--;
                            }
                        }
                        list_notification.remove(i);
                        list_user.remove(i);

                        i = -1;
                    }else if(list_notification.get(i).type == 12) {
                        for(int j = (i+1); j < list_notification.size(); j++) {
                            if(list_notification.get(j).type == 11 && Long.parseLong(list_notification.get(j).datetime) < Long.parseLong(list_notification.get(i).datetime) && list_notification.get(j).recipientiduser.equals(list_notification.get(i).recipientiduser))
                            {
                                list_notification.remove(j);
                                list_user.remove(j);
                                j--;
                            }
                        }
                        list_notification.remove(i);
                        list_user.remove(i);

                        i = -1;
                    }else if(list_notification.get(i).type == 14) {
                        for(int j = (i+1); j < list_notification.size(); j++) {
                            if(list_notification.get(j).type == 13 && Long.parseLong(list_notification.get(j).datetime) < Long.parseLong(list_notification.get(i).datetime) && list_notification.get(j).recipientiduser.equals(list_notification.get(i).recipientiduser))
                            {
                                list_notification.remove(j);
                                list_user.remove(j);
                                j--;
                            }
                        }
                        list_notification.remove(i);
                        list_user.remove(i);

                        i = -1;
                    }else if(list_notification.get(i).type == 16) {
                        for(int j = (i+1); j < list_notification.size(); j++) {
                            if(list_notification.get(j).type == 15 && Long.parseLong(list_notification.get(j).datetime) < Long.parseLong(list_notification.get(i).datetime) && list_notification.get(j).recipientiduser.equals(list_notification.get(i).recipientiduser))
                            {
                                list_notification.remove(j);
                                list_user.remove(j);
                                j--;
                            }
                        }
                        list_notification.remove(i);
                        list_user.remove(i);

                        i = -1;
                    }else if(list_notification.get(i).type == 18) {
                        for(int j = (i+1); j < list_notification.size(); j++) {
                            if(list_notification.get(j).type == 17 && Long.parseLong(list_notification.get(j).datetime) < Long.parseLong(list_notification.get(i).datetime) && list_notification.get(j).recipientiduser.equals(list_notification.get(i).recipientiduser))
                            {
                                list_notification.remove(j);
                                list_user.remove(j);
                                j--;
                            }
                        }
                        list_notification.remove(i);
                        list_user.remove(i);

                        i = -1;
                    }
                }
                // true even when pruning has emptied both lists.
                return true;
            }else{
                // a null or empty string leaves both lists empty and non-null.
                return false;
            }

        }catch(Exception e) {
            // after a failure the lists keep whatever was parsed or pruned before the exception.
            new ClsError().add_error(context, "ClsNotificationListUtility", "inizialize_notificationjsonarray", e.getMessage(), 0, false, 3);
            return false;
        }

    }

    /**
     * the fields are set to the argument lists themselves. listuser needs an entry at every index
     * of listnotification, because each new summary reads listuser.get(i). A null
     * listnotification, a non-numeric datetime or a bad extra ends in the catch with false.
     */
    public boolean inizialize_notificationsummary(List<ClsNotification> listnotification, List<ClsUser> listuser) {

        try {

            list_notification = listnotification;
            list_user = listuser;
            list_notificationsummarytoday = new ArrayList<>();
            list_notificationsummaryweek = new ArrayList<>();
            list_notificationsummarymonth = new ArrayList<>();

            // local midnight today, converted below to epoch seconds; datetime values are
            // therefore compared as seconds, not milliseconds.
            Calendar startdatetime = Calendar.getInstance();
            startdatetime.set(Calendar.HOUR_OF_DAY, 0);
            startdatetime.set(Calendar.MINUTE, 0);
            startdatetime.set(Calendar.SECOND, 0);
            startdatetime.set(Calendar.MILLISECOND, 0);

            // dividing by 1000 turns milliseconds into seconds, e.g. 86400000 ms becomes 86400.
            long starttimestamptoday = (startdatetime.getTimeInMillis() / 1000);

            Calendar lastweekdate = Calendar.getInstance();
            // the date goes back seven calendar days and is then truncated to midnight. The week
            // window therefore starts at midnight seven days before today, not 168 hours before
            // now. A notification one second before that point falls into the month list.
            lastweekdate.add(Calendar.DAY_OF_MONTH, -7);
            lastweekdate.set(Calendar.HOUR_OF_DAY, 0);
            lastweekdate.set(Calendar.MINUTE, 0);
            lastweekdate.set(Calendar.SECOND, 0);
            lastweekdate.set(Calendar.MILLISECOND, 0);

            long starttimestampweek = (lastweekdate.getTimeInMillis() / 1000);

            // each notification lands in one of the three lists, chosen by the first window it
            // reaches: today, then week, then month.
            for(int i = 0; i < list_notification.size(); i++){
                boolean exist;

                ClsNotification notification = list_notification.get(i);

                if(Long.parseLong(notification.datetime) >= starttimestamptoday) {
                    exist = false;
                    // only the first notification of each summary is compared, so it fixes the
                    // type and extra that every later member must match.
                    for(int j = 0; j < list_notificationsummarytoday.size(); j++) {
                        ClsNotification notificationexist = list_notificationsummarytoday.get(j).notifications.get(0);
                        //types 5, 7, 9 and 13 are never grouped
                        if(notificationexist.type != 5 && notificationexist.type != 7 && notificationexist.type != 9 && notificationexist.type != 13)
                        {
                            // both extras must be non-null, so a notification with a null extra
                            // always opens a summary of its own.
                            if (notification.type == notificationexist.type && notification.extra != null) {
                                boolean extrasame = false;

                                if (notificationexist.extra != null) {
                                    //types 11 and 17 compare only the second field of extra
                                    if(notification.type == 11 || notification.type == 17)
                                    {
                                        // fields are separated by "<;>", and for types 11 and 17
                                        // only index 1 must match, e.g. "a<;>x" and "b<;>x" group
                                        // together. An extra without the separator has no index 1
                                        // and throws, which ends the method with false.
                                        String[] arraynotification = notification.extra.split("<;>");
                                        String[] arrayexist = notificationexist.extra.split("<;>");

                                        if(arraynotification[1].equals(arrayexist[1]))
                                        {
                                            extrasame = true;
                                        }
                                    }else {
                                        if(notification.extra.equals(notificationexist.extra))
                                        {
                                            extrasame = true;
                                        }
                                    }
                                }

                                if (extrasame) {
                                    list_notificationsummarytoday.get(j).notifications.add(notification);
                                    // ids build up as a "<;>"-joined string, e.g. opening id 12
                                    // and then 15 gives "12<;>15".
                                    list_notificationsummarytoday.get(j).notificationsids += "<;>" + notification.id;

                                    // toread becomes true once any member has status 0, and
                                    // nothing here resets it to false.
                                    if (notification.status == 0) {
                                        list_notificationsummarytoday.get(j).toread = true;
                                    }

                                    exist = true;
                                }
                            }
                        }
                    }

                    if(!exist) {
                        // a summary is opened when no existing summary in this window matched.
                        ClsNotificationSummary newsummary = new ClsNotificationSummary();

                        newsummary.notifications = new ArrayList<>();
                        newsummary.notifications.add(notification);
                        newsummary.notificationsids = String.valueOf(notification.id);
                        // lastuser is the user at the same index as the notification that opens
                        // the summary; members added later leave it unchanged.
                        newsummary.lastuser = list_user.get(i);
                        if (notification.status == 0) {
                            newsummary.toread = true;
                        }

                        list_notificationsummarytoday.add(newsummary);
                    }

                }else if(Long.parseLong(notification.datetime) >= starttimestampweek){
                    // same grouping as in the today branch, applied to the week list only, so an
                    // equal type and extra can still form separate summaries in different windows.
                    exist = false;
                    for(int j = 0; j < list_notificationsummaryweek.size(); j++) {
                        ClsNotification notificationexist = list_notificationsummaryweek.get(j).notifications.get(0);
                        if(notificationexist.type != 5 && notificationexist.type != 7 && notificationexist.type != 9 && notificationexist.type != 13)
                        {
                            if (notification.type == notificationexist.type && notification.extra != null) {
                                boolean extrasame = false;

                                if (notificationexist.extra != null) {
                                    if(notification.type == 11 || notification.type == 17)
                                    {
                                        String[] arraynotification = notification.extra.split("<;>");
                                        String[] arrayexist = notificationexist.extra.split("<;>");

                                        if(arraynotification[1].equals(arrayexist[1]))
                                        {
                                            extrasame = true;
                                        }
                                    }else {
                                        if(notification.extra.equals(notificationexist.extra))
                                        {
                                            extrasame = true;
                                        }
                                    }
                                }

                                if (extrasame) {
                                    list_notificationsummaryweek.get(j).notifications.add(notification);
                                    list_notificationsummaryweek.get(j).notificationsids += "<;>" + notification.id;

                                    if (notification.status == 0) {
                                        list_notificationsummaryweek.get(j).toread = true;
                                    }

                                    exist = true;
                                }
                            }
                        }
                    }

                    if(!exist) {
                        ClsNotificationSummary newsummary = new ClsNotificationSummary();

                        newsummary.notifications = new ArrayList<>();
                        newsummary.notifications.add(notification);
                        newsummary.notificationsids = String.valueOf(notification.id);
                        newsummary.lastuser = list_user.get(i);
                        if (notification.status == 0) {
                            newsummary.toread = true;
                        }

                        list_notificationsummaryweek.add(newsummary);
                    }

                }else{
                    // same grouping again for everything older than the week window.
                    exist = false;
                    for(int j = 0; j < list_notificationsummarymonth.size(); j++) {
                        ClsNotification notificationexist = list_notificationsummarymonth.get(j).notifications.get(0);
                        if(notificationexist.type != 5 && notificationexist.type != 7 && notificationexist.type != 9 && notificationexist.type != 13)
                        {
                            if (notification.type == notificationexist.type && notification.extra != null) {
                                boolean extrasame = false;

                                if (notificationexist.extra != null) {
                                    if(notification.type == 11 || notification.type == 17)
                                    {
                                        String[] arraynotification = notification.extra.split("<;>");
                                        String[] arrayexist = notificationexist.extra.split("<;>");

                                        if(arraynotification[1].equals(arrayexist[1]))
                                        {
                                            extrasame = true;
                                        }
                                    }else {
                                        if(notification.extra.equals(notificationexist.extra))
                                        {
                                            extrasame = true;
                                        }
                                    }
                                }

                                if (extrasame) {
                                    list_notificationsummarymonth.get(j).notifications.add(notification);
                                    list_notificationsummarymonth.get(j).notificationsids += "<;>" + notification.id;

                                    if (notification.status == 0) {
                                        list_notificationsummarymonth.get(j).toread = true;
                                    }

                                    exist = true;
                                }
                            }
                        }
                    }

                    if(!exist) {
                        ClsNotificationSummary newsummary = new ClsNotificationSummary();

                        newsummary.notifications = new ArrayList<>();
                        newsummary.notifications.add(notification);
                        newsummary.notificationsids = String.valueOf(notification.id);
                        newsummary.lastuser = list_user.get(i);
                        if (notification.status == 0) {
                            newsummary.toread = true;
                        }

                        list_notificationsummarymonth.add(newsummary);
                    }
                }
            }

            // true also for an empty listnotification, which leaves three empty summary lists.
            return true;

        }catch(Exception e) {
            // the summary lists keep whatever was built before the exception.
            new ClsError().add_error(context, "ClsNotificationListUtility", "inizialize_notificationsummary", e.getMessage(), 0, false, 3);
            return false;
        }

    }

}
