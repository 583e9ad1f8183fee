/*
 * Turns the server's JSON notification array into two parallel lists, notifications and their
 * senders, then groups the notifications into today, week and older summaries.
 * initialize_notificationjsonarray parses the array and prunes withdrawn and paired entries.
 * initialize_notificationsummary takes such a pair of lists and rebuilds the three summary lists
 * from scratch. Index i of the notification list and the user list must describe the same entry,
 * so every removal here touches both lists, and the summary step reads the user at the same index.
 * Errors are logged via ClsError and reported as a false return.
 */
package com.garmera.creative.cls.notification;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsNotificationListUtility {

    private final Context context;

    /**
     * Parallel lists: the user at index i is the sender of the notification at index i.
     */
    private ArrayList<ClsNotification> list_notification;
    /**
     * Summaries bucketed by age: since local midnight, since midnight seven days ago, and anything
     * older.
     */
    private ArrayList<ClsNotificationSummary> list_notificationsummarytoday;
    private ArrayList<ClsNotificationSummary> list_notificationsummaryweek;
    private ArrayList<ClsNotificationSummary> list_notificationsummarymonth;
    private ArrayList<ClsUser> list_user ;


    /**
     * Starts with empty lists so the getters return no null before an initialize call.
     */
    public ClsNotificationListUtility (Context context) {
        this.context = context;
        list_notification = new  ArrayList<>();
        list_user = new  ArrayList<>();
        list_notificationsummarytoday = new ArrayList<>();
        list_notificationsummaryweek = new ArrayList<>();
        list_notificationsummarymonth = new ArrayList<>();
    }


    public boolean initialize_notificationjsonarray (String json_output, ClsSignIn clssignin) {

        try {

            // Null or empty input returns false and leaves the current lists unchanged.
            if (json_output != null && !json_output.isEmpty()) {

                JSONArray jsonarray = new JSONArray(json_output);
                // Fresh lists are assigned only after the array parses, so a malformed string
                // keeps the previous contents. A failure inside the loop leaves partly filled
                // lists while still returning false.
                list_notification = new ArrayList<>();
                list_user = new ArrayList<>();

                for(int i = 0; i < jsonarray.length(); i++) {

                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    ClsNotification clsnotification = new ClsNotification();
                    // Each notification gets its own ClsUser, filled from the sender fields of the
                    // same JSON object.
                    ClsUser clsuser = new ClsUser(context, clssignin);

                    clsnotification.set_id(jsonobject.getLong("id"));
                    clsnotification.set_type(jsonobject.getInt("type"));
                    clsnotification.set_datetime(jsonobject.getString("datetime"));
                    clsnotification.set_message(jsonobject.getString("message"));
                    clsnotification.set_extra(jsonobject.getString("extra"));
                    clsnotification.set_status(jsonobject.getInt("status"));
                    clsnotification.set_senderiduser(jsonobject.getString("id_senderuser"));
                    clsnotification.set_senderdisplaynameuser(jsonobject.getString("displayname_senderuser"));
                    clsnotification.set_senderphotouser(jsonobject.getString("photo_senderuser"));
                    clsnotification.set_recipientiduser(jsonobject.getString("id_recipientuser"));

                    // id_cancel is optional: getLong throws when it is missing or not numeric, and
                    // cancelid then stays ClsNotification.ID_DEFAULT.
                    try {
                        clsnotification.set_cancelid(jsonobject.getLong("id_cancel"));
                    } catch (Exception e) { // Nothing to do
                    }

                    // Every other key read here is required; a missing one aborts the whole parse
                    // with false.
                    clsuser.set_id(jsonobject.getString("id_senderuser"));
                    clsuser.set_displayname(jsonobject.getString("displayname"));
                    clsuser.set_familyname(jsonobject.getString("familyname"));
                    clsuser.set_givenname(jsonobject.getString("givenname"));
                    clsuser.set_photo(jsonobject.getString("photo"));
                    clsuser.set_authorization(jsonobject.getInt("authorization"));
                    clsuser.set_creativename(jsonobject.getString("creativename"));
                    clsuser.set_creativephoto(jsonobject.getString("creativephoto"));
                    clsuser.set_creativenickname(jsonobject.getString("creativenickname"));

                    list_notification.add(clsnotification);
                    list_user.add(clsuser);

                }

                // Pruning pass. The index is stepped back after each removal so the element that
                // slid into the freed slot is examined too.
                for (int i = 0; i < list_notification.size(); i++) {

                    // A notification with a cancel id removes every later entry whose id equals
                    // it, then removes itself; entries before it are not searched. Example: [A id
                    // 5, B cancel 7, C id 7] becomes [A].
                    if (list_notification.get(i).get_cancelid() != ClsNotification.ID_DEFAULT) {

                        for (int j = i + 1; j < list_notification.size(); j++) {

                            if (list_notification.get(j).get_id() == list_notification.get(i).get_cancelid()) {

                                list_notification.remove(j);
                                list_user.remove(j);

                                // Stepping j back keeps the entry that moved into slot j from
                                // being skipped.
                                j = j - 1;

                            }

                        }

                        list_notification.remove(i);
                        list_user.remove(i);

                        i = i - 1;

                    } else if (list_notification.get(i).get_type() > context.getResources().getInteger(R.integer.notificationtype_follower)) {

                        if (list_notification.get(i).get_type() % 2 == 0) {
                            for (int j = i + 1; j < list_notification.size(); j++) {
                                if (list_notification.get(j).get_type() == list_notification.get(i).get_type() - 1 &&
                                        Long.parseLong(list_notification.get(j).get_datetime()) <= Long.parseLong(list_notification.get(i).get_datetime()) &&
                                        list_notification.get(j).get_message().equals(list_notification.get(i).get_message()) &&
                                        list_notification.get(j).get_extra().equals(list_notification.get(i).get_extra()) &&
                                        list_notification.get(j).get_senderiduser().equals(list_notification.get(i).get_senderiduser()) &&
                                        list_notification.get(j).get_recipientiduser().equals(list_notification.get(i).get_recipientiduser())) {

                                    list_notification.remove(j);
                                    list_user.remove(j);

                                    j = j - 1;

                                }
                            }

                            list_notification.remove(i);
                            list_user.remove(i);

                            i = i - 1;

                        }
                    }

                }

                return true;

            } else {
                return false;
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationListUtility", "initialize_notificationjsonarray", e.getMessage(), 0, false, 3);
            return false;
        }

    }


    /**
     * Stores the given lists by reference and rebuilds all three summaries. A notification joins
     * an existing summary in its age bucket when its type equals that summary's first
     * notification's type, that type is groupable, both extras are non-empty, and the extras
     * match. Otherwise it starts a new summary whose last user is the list_user entry at the same
     * index. With toread_only set, only summaries holding a to-read notification are kept.
     */
    public boolean initialize_notificationsummary (ArrayList<ClsNotification> list_notification, ArrayList<ClsUser> list_user, boolean toread_only) {

        try {

            this.list_notification = list_notification;
            this.list_user = list_user;
            list_notificationsummarytoday = new ArrayList<>();
            list_notificationsummaryweek = new ArrayList<>();
            list_notificationsummarymonth = new ArrayList<>();

            for (int i = 0; i < list_notification.size(); i++) {

                ClsNotification clsnotification = list_notification.get(i);

                boolean added = false;
                ArrayList<ClsNotificationSummary> choose_listnotificationsummary;

                long todaymilliseconds;
                Long todayseconds;
                // Bucket boundaries are recomputed for each notification from the device clock and
                // default time zone. Datetimes are seconds since the epoch, so the millisecond
                // boundaries are divided by 1000.
                Calendar calendartoday = Calendar.getInstance();
                calendartoday.set(Calendar.HOUR_OF_DAY, 0);
                calendartoday.set(Calendar.MINUTE, 0);
                calendartoday.set(Calendar.SECOND, 0);
                calendartoday.set(Calendar.MILLISECOND, 0);
                todaymilliseconds = calendartoday.getTimeInMillis();
                todayseconds = todaymilliseconds / 1000;

                long weekmilliseconds;
                Long weekseconds;
                Calendar calendarweek = Calendar.getInstance();
                // Seven days back, truncated to midnight: at 15:00 on day D, anything from
                // midnight of D-7 up to midnight of D lands in the week bucket.
                calendarweek.add(Calendar.DAY_OF_MONTH, -7);
                calendarweek.set(Calendar.HOUR_OF_DAY, 0);
                calendarweek.set(Calendar.MINUTE, 0);
                calendarweek.set(Calendar.SECOND, 0);
                calendarweek.set(Calendar.MILLISECOND, 0);
                weekmilliseconds = calendarweek.getTimeInMillis();
                weekseconds = weekmilliseconds / 1000;

                // Example at 15:00 on day D: an entry from D at 08:00 goes to today, one from D-3
                // to week, and one from D-10 to month. The month bucket has no lower bound.
                if (Long.parseLong(clsnotification.get_datetime()) >= todayseconds) { choose_listnotificationsummary = list_notificationsummarytoday; } else
                if (Long.parseLong(clsnotification.get_datetime()) >= weekseconds) { choose_listnotificationsummary = list_notificationsummaryweek; } else {
                    choose_listnotificationsummary = list_notificationsummarymonth;

                }

                for (int j = 0; j < choose_listnotificationsummary.size(); j++) {

                    // Only a summary's first notification is compared, since each later one joined
                    // because it matched that first one.
                    ClsNotification clsnotificationfirstlist = choose_listnotificationsummary.get(j).get_notifications().get(0);

                    if (clsnotificationfirstlist.is_groupabletype(context) &&
                            clsnotification.get_type() == clsnotificationfirstlist.get_type() &&
                            clsnotification.get_extra() != null && !clsnotification.get_extra().isEmpty() &&
                            clsnotificationfirstlist.get_extra() != null && !clsnotificationfirstlist.get_extra().isEmpty()) {

                        boolean commentwhereextra = true;

                        // Comment types match on the second SEPARATOR segment, the commented
                        // content, so comments with different text on the same item group
                        // together. Other groupable types need identical extras.
                        if (clsnotificationfirstlist.get_type() == context.getResources().getInteger(R.integer.notificationtype_comment) ||
                                clsnotificationfirstlist.get_type() == context.getResources().getInteger(R.integer.notificationtype_commentotheruser)) {

                            String[] split_notification = clsnotification.get_extra().split(ClsNotification.SEPARATOR);
                            String[] split_notificationfirstlist = clsnotificationfirstlist.get_extra().split(ClsNotification.SEPARATOR);

                            if (split_notification[1].equals(split_notificationfirstlist[1])) {
                                commentwhereextra = true;
                            } else {
                                commentwhereextra = false;
                            }

                        } else {

                            if (clsnotification.get_extra().equals(clsnotificationfirstlist.get_extra())) {
                                commentwhereextra = true;
                            } else {
                                commentwhereextra = false;
                            }
                        }

                        if (commentwhereextra) {

                            // This repeats the age test that chose choose_listnotificationsummary,
                            // so index j names the summary just compared.
                            if (Long.parseLong(clsnotification.get_datetime()) >= todayseconds) {
                                list_notificationsummarytoday.get(j).get_notifications().add(clsnotification);
                                // A summary becomes to-read as soon as any member has the to-read
                                // status; nothing here clears it.
                                if (clsnotification.get_status() == context.getResources().getInteger(R.integer.notificationstatus_toread)) {
                                    list_notificationsummarytoday.get(j).set_toread(true);
                                }
                            } else if (Long.parseLong(clsnotification.get_datetime()) >= weekseconds) {
                                list_notificationsummaryweek.get(j).get_notifications().add(clsnotification);
                                if (clsnotification.get_status() == context.getResources().getInteger(R.integer.notificationstatus_toread)) {
                                    list_notificationsummaryweek.get(j).set_toread(true);
                                }
                            } else {
                                list_notificationsummarymonth.get(j).get_notifications().add(clsnotification);
                                if (clsnotification.get_status() == context.getResources().getInteger(R.integer.notificationstatus_toread)) {
                                    list_notificationsummarymonth.get(j).set_toread(true);
                                }
                            }

                            // The loop does not stop at a match; added only records that some
                            // summary took the notification.
                            added = true;

                        }
                    }
                }

                // The new summary's last user is the sender of its first notification; senders of
                // notifications grouped in later are not recorded.
                if (added == false) {
                    ClsNotificationSummary clsnotificationsummary = new ClsNotificationSummary();
                    clsnotificationsummary.get_notifications().add(clsnotification);
                    clsnotificationsummary.set_lastuser(list_user.get(i));
                    if (clsnotification.get_status() == context.getResources().getInteger(R.integer.notificationstatus_toread)) {
                        clsnotificationsummary.set_toread(true);
                    }

                    if (Long.parseLong(clsnotification.get_datetime()) >= todayseconds) {
                        list_notificationsummarytoday.add(clsnotificationsummary);
                    } else if (Long.parseLong(clsnotification.get_datetime()) >= weekseconds) {
                        list_notificationsummaryweek.add(clsnotificationsummary);
                    } else {
                        list_notificationsummarymonth.add(clsnotificationsummary);
                    }
                }
            }

            // Filtering builds new lists and replaces the bucket fields, so summaries without a
            // to-read notification vanish from every bucket.
            if (toread_only) {
                if (list_notificationsummarytoday != null) {
                    ArrayList<ClsNotificationSummary> list_notificationsummarytoread = new ArrayList<>();
                    for (int i = 0; i < list_notificationsummarytoday.size(); i++) {
                        ClsNotificationSummary clsnotificationsummary = list_notificationsummarytoday.get(i);
                        if (clsnotificationsummary.is_toread()) {
                            list_notificationsummarytoread.add(clsnotificationsummary);
                        }
                    }
                    list_notificationsummarytoday = list_notificationsummarytoread;
                }

                if (list_notificationsummaryweek != null) {
                    ArrayList<ClsNotificationSummary> list_notificationsummarytoread = new ArrayList<>();
                    for (int i = 0; i < list_notificationsummaryweek.size(); i++) {
                        ClsNotificationSummary clsnotificationsummary = list_notificationsummaryweek.get(i);
                        if (clsnotificationsummary.is_toread()) {
                            list_notificationsummarytoread.add(clsnotificationsummary);
                        }
                    }
                    list_notificationsummaryweek = list_notificationsummarytoread;
                }

                if (list_notificationsummarymonth != null) {
                    ArrayList<ClsNotificationSummary> list_notificationsummarytoread = new ArrayList<>();
                    for (int i = 0; i < list_notificationsummarymonth.size(); i++) {
                        ClsNotificationSummary clsnotificationsummary = list_notificationsummarymonth.get(i);
                        if (clsnotificationsummary.is_toread()) {
                            list_notificationsummarytoread.add(clsnotificationsummary);
                        }
                    }
                    list_notificationsummarymonth = list_notificationsummarytoread;
                }
            }

            return true;

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationListUtility", "initialize_notificationsummary", e.getMessage(), 0, false, 3);
            return false;
        }

    }


    /**
     * The getters return the live lists; changes made through them change this object's state.
     */
    public ArrayList<ClsNotification> get_listnotification () {
        return list_notification;
    }

    public ArrayList<ClsNotificationSummary> get_listnotificationsummarymonth () {
        return list_notificationsummarymonth;
    }

    public ArrayList<ClsNotificationSummary> get_listnotificationsummarytoday () {
        return list_notificationsummarytoday;
    }

    public ArrayList<ClsNotificationSummary> get_listnotificationsummaryweek () {
        return list_notificationsummaryweek;
    }

    public ArrayList<ClsUser> get_listuser () {
        return list_user;
    }

}
