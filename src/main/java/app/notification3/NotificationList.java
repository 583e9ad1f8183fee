/*
 * Turns a JSON array of notifications into two index-aligned lists, one of NotificationItem and
 * one of the sender's User, and drops cancelled and undone entries. It then groups the remaining
 * entries into NotificationBundle lists for today, the past week and older. parseNotifications
 * fills notifications and notificationUsers. groupNotifications takes those lists, replaces the
 * held ones with them and rebuilds the three bucket lists, optionally keeping only bundles with
 * unread items. The getters return the live lists, and each parse or grouping swaps in new ones.
 * Errors are logged and reported as a false return.
 */
package app.notification3;

import app.core.ErrorLogger;
import app.session.SignInManager;
import app.session.User;

import android.content.Context;

import com.garmera.creative.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationList {

    private final Context context;
    /**
     * Parallel to notificationUsers: index i in each list belongs to the same notification. Every
     * removal below is therefore done on both lists at the same index, and groupNotifications
     * relies on that pairing.
     */
    private ArrayList notifications;
    private ArrayList notificationUsers;
    /**
     * Each bucket holds NotificationBundle objects, not items, and stays empty until
     * groupNotifications runs.
     */
    private ArrayList todayNotifications;
    private ArrayList weekNotifications;
    private ArrayList olderNotifications;

    public NotificationList(Context context) {

        this.context = context;
        this.notifications = new ArrayList();
        this.notificationUsers = new ArrayList();
        this.todayNotifications = new ArrayList();
        this.weekNotifications = new ArrayList();
        this.olderNotifications = new ArrayList();

    }

    public ArrayList getNotifications() {
        return this.notifications;
    }

    public ArrayList getOlderNotifications() {
        return this.olderNotifications;
    }

    public ArrayList getTodayNotifications() {
        return this.todayNotifications;
    }

    public ArrayList getWeekNotifications() {
        return this.weekNotifications;
    }

    public ArrayList getNotificationUsers() {
        return this.notificationUsers;
    }

    /**
     * Returns false without touching the lists when the text is null or empty. Every key except
     * id_cancel is required, so a missing key throws and is logged, and the lists are left holding
     * only the items read so far.
     */
    public boolean parseNotifications(String notificationstext, SignInManager signInManager) {
        try {
            JSONArray notificationsjsonarray = null;

            if ((notificationstext != null) && (!notificationstext.isEmpty())) {

                notificationsjsonarray = new JSONArray(notificationstext);

                this.notifications = new ArrayList();
                this.notificationUsers = new ArrayList();

                for (int n = 0; n < notificationsjsonarray.length(); n++) {

                    JSONObject obj = notificationsjsonarray.getJSONObject(n);
                    NotificationItem notificationitem = new NotificationItem();
                    // A fresh User per row carries the sender's profile fields from the same JSON
                    // object, keyed by id_senderuser.
                    User notificationuser = new User(context, signInManager);

                    notificationitem.setId(obj.getLong("id"));
                    notificationitem.setType(obj.getInt("type"));
                    notificationitem.setDatetime(obj.getString("datetime"));
                    notificationitem.setMessage(obj.getString("message"));
                    notificationitem.setExtra(obj.getString("extra"));
                    notificationitem.setStatus(obj.getInt("status"));
                    notificationitem.setIdSenderUser(obj.getString("id_senderuser"));
                    notificationitem.setDisplayNameSenderUser(obj.getString("displayname_senderuser"));
                    notificationitem.setPhotoSenderUser(obj.getString("photo_senderuser"));
                    notificationitem.setIdRecipientUser(obj.getString("id_recipientuser"));

                    // id_cancel is optional: when it is absent or not a number, the item keeps
                    // zero.
                    try {
                        notificationitem.setIdCancel(obj.getLong("id_cancel"));
                    } catch (Exception e) {
                    }

                    notificationuser.setUserId(obj.getString("id_senderuser"));
                    notificationuser.setDisplayName(obj.getString("displayname"));
                    notificationuser.setFamilyName(obj.getString("familyname"));
                    notificationuser.setGivenName(obj.getString("givenname"));
                    notificationuser.setPhoto(obj.getString("photo"));
                    notificationuser.setAuthorization(obj.getInt("authorization"));
                    notificationuser.setCreativeName(obj.getString("creativename"));
                    notificationuser.setCreativePhoto(obj.getString("creativephoto"));
                    notificationuser.setCreativeNickname(obj.getString("creativenickname"));

                    this.notifications.add(notificationitem);
                    this.notificationUsers.add(notificationuser);

                }

                // Second pass over the parsed list. After item n is removed, n-- keeps the index
                // on the element that moved into its place, and nd-- does the same in the inner
                // loops.
                for (int n = 0; n < this.notifications.size(); n++) {

                    // A cancelling item removes only later items whose id matches its idCancel,
                    // then removes itself. With the order [A id 5, B idCancel 5], A is examined
                    // first and B does not remove it, so only B goes. With [B, A], both go.
                    if (((NotificationItem) this.notifications.get(n)).getIdCancel()!=0) {

                        for (int nd = n + 1; nd < this.notifications.size(); nd++) {
                            if (((NotificationItem) this.notifications.get(nd)).getId() == ((NotificationItem) this.notifications.get(n)).getIdCancel()) {
                                this.notifications.remove(nd);
                                this.notificationUsers.remove(nd);
                                nd--;
                            }
                        }

                        this.notifications.remove(n);
                        this.notificationUsers.remove(n);
                        n--;

                    } else if (
                                    (((NotificationItem) this.notifications.get(n)).getType() <= context.getResources().getInteger(R.integer.notificationtype_follower)) ||
                                    ((((NotificationItem) this.notifications.get(n)).getType() % 2) != 0)
                            ) {
                        //do nothing
                    } else {

                        // Reached for an even type above the follower type. The item removes later
                        // items of the type one lower that are no newer and share its message,
                        // extra, sender and recipient, then removes itself. Example, taking 4 as
                        // above the follower type: a type-4 item at time 1000 removes a later
                        // type-3 item at 900 with equal fields but keeps one at 1100, and the
                        // type-4 item is removed either way. A non-numeric datetime throws and
                        // fails the whole parse.
                        for (int nd = n + 1; nd < this.notifications.size(); nd++) {
                            if (
                                    (((NotificationItem) this.notifications.get(nd)).getType() == ((NotificationItem) this.notifications.get(n)).getType() - 1) &&
                                            (Long.parseLong(((NotificationItem) this.notifications.get(nd)).getDatetime()) <= Long.parseLong(((NotificationItem) this.notifications.get(n)).getDatetime())) &&
                                            (((NotificationItem) this.notifications.get(nd)).getMessage().equals(((NotificationItem) this.notifications.get(n)).getMessage())) &&
                                            (((NotificationItem) this.notifications.get(nd)).getExtra().equals(((NotificationItem) this.notifications.get(n)).getExtra())) &&
                                            (((NotificationItem) this.notifications.get(nd)).getIdSenderUser().equals(((NotificationItem) this.notifications.get(n)).getIdSenderUser())) &&
                                            (((NotificationItem) this.notifications.get(nd)).getIdRecipientUser().equals(((NotificationItem) this.notifications.get(n)).getIdRecipientUser()))
                            ) {
                                this.notifications.remove(nd);
                                this.notificationUsers.remove(nd);
                                nd--;
                            }
                        }

                        this.notifications.remove(n);
                        this.notificationUsers.remove(n);
                        n--;

                    }

                }

                // Returned only after non-empty text was parsed. An array of zero entries also
                // returns true, with empty lists.
                return true;

            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsNotificationListUtility", "initialize_notificationjsonarray", e.getMessage(), 0, false, 3);
        }

        return false;
    }

    /**
     * Replaces the held lists with the given ones, which must be index-aligned as
     * parseNotifications leaves them, then buckets each item in input order. An item joins an
     * existing bundle in its bucket only if that bundle's first item is social and has the same
     * type, and both extras are non-empty and match. Otherwise the item starts a new bundle that
     * takes the item's User. Returns false after logging any exception.
     */
    public boolean groupNotifications(ArrayList notifications, ArrayList notificationUsers, boolean onlyNewToRead) {
        try {

            this.notifications = notifications;
            this.notificationUsers = notificationUsers;

            this.todayNotifications = new ArrayList();
            this.weekNotifications = new ArrayList();
            this.olderNotifications = new ArrayList();

            ArrayList notificationstoadd;
            ArrayList notificationstoloop;

            for (int n = 0; n < this.notifications.size(); n++) {

                NotificationItem notification = (NotificationItem) this.notifications.get(n);

                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                // Datetimes are compared as epoch seconds, hence the division by 1000. Both bounds
                // are local midnights: today's and the one seven days back.
                long timestampstartoftoday = today.getTimeInMillis() / 1000L;

                Calendar week = Calendar.getInstance();
                week.add(Calendar.DATE, -7);
                week.set(Calendar.HOUR_OF_DAY, 0);
                week.set(Calendar.MINUTE, 0);
                week.set(Calendar.SECOND, 0);
                week.set(Calendar.MILLISECOND, 0);
                long timestampstartofweek = week.getTimeInMillis() / 1000L;

                // Example: an item from yesterday noon is below today's midnight but at or above
                // the midnight seven days back, so it lands in weekNotifications. Anything before
                // that bound goes to olderNotifications.
                if (Long.parseLong(notification.getDatetime()) >= timestampstartoftoday) {
                    notificationstoadd = this.todayNotifications;
                } else if (Long.parseLong(notification.getDatetime()) >= timestampstartofweek) {
                    notificationstoadd = this.weekNotifications;
                } else {
                    notificationstoadd = this.olderNotifications;
                }

                boolean isexists = false;

                // The scan does not stop at a match, so an item is added to every bundle in the
                // bucket whose first item matches.
                for (int nd = 0; nd < notificationstoadd.size(); nd++) {

                    NotificationItem notificationcompare = (NotificationItem) ((NotificationBundle) notificationstoadd.get(nd)).getItems().get(0);

                    if (
                            (notificationcompare.isSocialType(context)) &&
                            (notification.getType()==notificationcompare.getType()) &&
                            (notification.getExtra()!=null) &&
                            (!notification.getExtra().isEmpty())
                    ) {
                        boolean isfound = false;

                        if ( (notificationcompare.getExtra()!=null) && (!notificationcompare.getExtra().isEmpty()) ) {
                            // Comment-type extras match on their second "<;>" segment only, so two
                            // comments on the same target group together even when their first
                            // segments differ. An extra lacking that segment throws, and the
                            // method returns false. Other social types need the whole extra to be
                            // equal.
                            if ( (notificationcompare.getType() == context.getResources().getInteger(R.integer.notificationtype_comment)) || (notificationcompare.getType() == context.getResources().getInteger(R.integer.notificationtype_commentotheruser)) ) {
                                String[] notificationextra = notification.getExtra().split("<;>");
                                String[] notificationcompareextra = notificationcompare.getExtra().split("<;>");
                                if (notificationextra[1].equals(notificationcompareextra[1])) {
                                    isfound = true;
                                }
                            } else {
                                if (notification.getExtra().equals(notificationcompare.getExtra())) {
                                    isfound = true;
                                }
                            }
                        }

                        if (isfound) {

                            // Recomputes the same bucket as notificationstoadd, so index nd refers
                            // to the bundle just compared.
                            if (Long.parseLong(notification.getDatetime()) >= timestampstartoftoday) {
                                notificationstoloop = this.todayNotifications;
                            } else if (Long.parseLong(notification.getDatetime()) >= timestampstartofweek) {
                                notificationstoloop = this.weekNotifications;
                            } else {
                                notificationstoloop = this.olderNotifications;
                            }

                            ((NotificationBundle) notificationstoloop.get(nd)).getItems().add(notification);

                            // A bundle is flagged unread if any item added to it has the to-read
                            // status. The flag is never cleared here.
                            if (notification.getStatus() == context.getResources().getInteger(R.integer.notificationstatus_toread)) {
                                ((NotificationBundle) notificationstoloop.get(nd)).setNewToRead(true);
                            }

                            isexists = true;

                        }
                    }
                }

                if (!isexists) {

                    NotificationBundle notificationbundle = new NotificationBundle();
                    notificationbundle.getItems().add(notification);
                    // The bundle's user is the sender of its first item, and later items joining
                    // the bundle do not change it.
                    notificationbundle.setUser((User)notificationUsers.get(n));

                    if (notification.getStatus() == context.getResources().getInteger(R.integer.notificationstatus_toread)) {
                        notificationbundle.setNewToRead(true);
                    }

                    if (Long.parseLong(notification.getDatetime()) >= timestampstartoftoday) {
                        this.todayNotifications.add(notificationbundle);
                    } else if (Long.parseLong(notification.getDatetime()) >= timestampstartofweek) {
                        this.weekNotifications.add(notificationbundle);
                    } else {
                        this.olderNotifications.add(notificationbundle);
                    }

                }

            }

            // Filtering happens after all grouping, so a bundle with at least one unread item is
            // kept whole, including its read items.
            if (onlyNewToRead) {

                if (this.todayNotifications!=null) {
                    ArrayList onlynewtoread = new ArrayList();
                    for (int nd = 0; nd < this.todayNotifications.size(); nd++) {
                        NotificationBundle notificationbundle = (NotificationBundle) todayNotifications.get(nd);
                        if (notificationbundle.isNewToRead()) {
                            onlynewtoread.add(notificationbundle);
                        }
                    }
                    this.todayNotifications = onlynewtoread;
                }

                if (this.weekNotifications!=null) {
                    ArrayList onlynewtoread = new ArrayList();
                    for (int nd = 0; nd < this.weekNotifications.size(); nd++) {
                        NotificationBundle notificationbundle = (NotificationBundle) this.weekNotifications.get(nd);
                        if (notificationbundle.isNewToRead()) {
                            onlynewtoread.add(notificationbundle);
                        }
                    }
                    this.weekNotifications = onlynewtoread;
                }

                if (this.olderNotifications!=null) {
                    ArrayList onlynewtoread = new ArrayList();
                    for (int nd = 0; nd < this.olderNotifications.size(); nd++) {
                        NotificationBundle notificationbundle = (NotificationBundle) this.olderNotifications.get(nd);
                        if (notificationbundle.isNewToRead()) {
                            onlynewtoread.add(notificationbundle);
                        }
                    }
                    this.olderNotifications = onlynewtoread;
                }

            }

            return true;

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsNotificationListUtility", "initialize_notificationsummary", e.getMessage(), 0, false, 3);
        }

        return false;
    }

}
