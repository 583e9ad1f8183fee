/*
 * Unit tests of NotificationList feed it hand-built JSON rows shaped like the server's answer,
 * with no server involved. A test first calls parseNotifications, which fills the notifications
 * and their users. It then passes those same lists to groupNotifications, which fills the today,
 * week and older rows. The row helper builds one server row and the ids helper reads back item
 * ids.
 */
package com.garmera.creative.notification;

import static com.garmera.creative.notification.NotificationTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.notification3.NotificationBundle;
import app.notification3.NotificationItem;
import app.notification3.NotificationList;
import app.session.SignInManager;

import com.garmera.creative.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How the server's list becomes the screen's rows: cancelled entries go, the rest group by day and subject. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    private final Context context = context();
    /**
     * Seconds, matching the row datetimes built from it.
     */
    private final long now = System.currentTimeMillis() / 1000L;

    /**
     * Type and status codes are resource integers, so the test reads them the same way the app
     * does.
     */
    private int type(int id) {
        return context.getResources().getInteger(id);
    }

    /**
     * Datetime goes out as a string, as the server sends it. id_cancel names the row this one
     * cancels, and 0 means none.
     */
    private static JSONObject row(long id, int type, long datetime, String extra, String sender, int status, long cancel) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("datetime", String.valueOf(datetime)).put("message", "")
                .put("extra", extra).put("status", status).put("id_senderuser", sender).put("displayname_senderuser", sender)
                .put("photo_senderuser", "").put("id_recipientuser", "creative1").put("id_cancel", cancel)
                .put("displayname", sender).put("familyname", "").put("givenname", "").put("photo", "").put("authorization", 0)
                .put("creativename", sender).put("creativephoto", "").put("creativenickname", sender);
    }

    /**
     * Each element is cast to NotificationItem, so this only works on lists of single items.
     */
    private static List<Long> ids(List<?> items) {
        List<Long> ids = new ArrayList<>();
        for (Object item : items) ids.add(((NotificationItem) item).getId());
        return ids;
    }

    @Test
    public void cancellingEntriesRemoveWhatTheyCancelAndThemselves() throws Exception {
        String wallpaper = context.getString(R.string.notificationextra_wallpaper) + "w?id=5";
        // Row 11 cancels row 7 through id_cancel, and row 10, Bob's cancel of a like on wallpaper
        // 5, removes Bob's like (row 8). Both cancelling rows go too, leaving Carol's like (9) and
        // Eve's follow (6).
        JSONArray answer = new JSONArray()
                .put(row(11, type(R.integer.notificationtype_follower), now - 10, "", "frank", 0, 7))
                .put(row(10, type(R.integer.notificationtype_cancellike), now - 20, wallpaper, "bob", 0, 0))
                .put(row(9, type(R.integer.notificationtype_like), now - 30, wallpaper, "carol", 0, 0))
                .put(row(8, type(R.integer.notificationtype_like), now - 40, wallpaper, "bob", 0, 0))
                .put(row(7, type(R.integer.notificationtype_follower), now - 50, "", "dan", 0, 0))
                .put(row(6, type(R.integer.notificationtype_follower), now - 60, "", "eve", 0, 0));

        NotificationList list = new NotificationList(context);
        assertTrue(list.parseNotifications(answer.toString(), new SignInManager(context)));
        assertEquals(List.of(9L, 6L), ids(list.getNotifications()));
        // The two users left are Carol and Eve.
        assertEquals(2, list.getNotificationUsers().size());
        // Input that isn't JSON makes parsing report failure.
        assertFalse(list.parseNotifications("not json", new SignInManager(context)));
    }

    @Test
    public void rowsGroupByDayAndLikesOfOneThingShareARow() throws Exception {
        String first = context.getString(R.string.notificationextra_wallpaper) + "w?id=5";
        String second = context.getString(R.string.notificationextra_wallpaper) + "w?id=6";
        int like = type(R.integer.notificationtype_like);
        int follower = type(R.integer.notificationtype_follower);
        int read = context.getResources().getInteger(R.integer.notificationstatus_readed);
        // Rows 5 and 4 like the same wallpaper today and share one row, which is new because 5 is
        // unread. Row 3, a read like of another wallpaper, is a second today row. Row 2, three
        // days old, falls in the week, and row 1, thirty days old and read, falls in older.
        JSONArray answer = new JSONArray()
                .put(row(5, like, now, first, "bob", 0, 0))
                .put(row(4, like, now, first, "carol", read, 0))
                .put(row(3, like, now, second, "carol", read, 0))
                .put(row(2, follower, now - 3 * 86400L, "", "dan", 0, 0))
                .put(row(1, follower, now - 30 * 86400L, "", "eve", read, 0));

        NotificationList list = new NotificationList(context);
        assertTrue(list.parseNotifications(answer.toString(), new SignInManager(context)));
        assertTrue(list.groupNotifications(list.getNotifications(), list.getNotificationUsers(), false));
        List<?> today = list.getTodayNotifications();
        assertEquals(2, today.size());
        NotificationBundle likes = (NotificationBundle) today.get(0);
        // The bundle keeps its items in the order given, newest id first.
        assertEquals(List.of(5L, 4L), ids(likes.getItems()));
        assertTrue(likes.isNewToRead());
        assertFalse(((NotificationBundle) today.get(1)).isNewToRead());
        assertEquals(1, list.getWeekNotifications().size());
        assertEquals(1, list.getOlderNotifications().size());

        // the "to read" filter keeps the rows with something unread
        assertTrue(list.groupNotifications(list.getNotifications(), list.getNotificationUsers(), true));
        assertEquals(1, list.getTodayNotifications().size());
        assertEquals(1, list.getWeekNotifications().size());
        assertEquals(0, list.getOlderNotifications().size());
    }
}
