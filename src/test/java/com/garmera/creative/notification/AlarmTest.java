/*
 * Tests of AlarmBroadcastReceiver call onReceive directly and check what it posts as notifications
 * against rows seeded in the test server's store. The first test fires the exact intent saved in
 * the alarm that opening the inbox schedules. The second builds intents by hand with the "alarm"
 * extra set to 2 and then 0. Sign-in, user creation and reading posted notifications go through
 * NotificationTestSupport, and notifications are allowed in setup.
 */
package com.garmera.creative.notification;

import static com.garmera.creative.notification.NotificationTestSupport.allPosted;
import static com.garmera.creative.notification.NotificationTestSupport.allowNotifications;
import static com.garmera.creative.notification.NotificationTestSupport.context;
import static com.garmera.creative.notification.NotificationTestSupport.otherUser;
import static com.garmera.creative.notification.NotificationTestSupport.posted;
import static com.garmera.creative.notification.NotificationTestSupport.signIn;
import static com.garmera.creative.notification.NotificationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.garmera.creative.R;
import com.garmera.creative.broadcast_receiver.AlarmBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import server.NotificationActions;
import server.TestServer;

/** The scheduled checks: the alarm receiver reports what it finds as a notification. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Before
    public void start() {
        TestServer.start();
        allowNotifications();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Runs onReceive synchronously with the application context; anything it hands to background
     * work must be waited for by the caller.
     */
    private static void fire(Intent scheduled) {
        new AlarmBroadcastReceiver().onReceive(context(), scheduled);
    }

    @Test
    public void theUnreadCheckReportsTheNotificationsToRead() throws Exception {
        Context context = context();
        String me = signIn("ada@example.org", "ada", false);
        String bob = otherUser("creative_bob", "Bob");
        int follower = context.getResources().getInteger(R.integer.notificationtype_follower);
        int like = context.getResources().getInteger(R.integer.notificationtype_like);
        // Three rows for the signed-in user come from Bob: a follow and a like, both unread, and a
        // second like marked read.
        NotificationActions.add(TestServer.store(), me, bob, follower, "", "", 0);
        NotificationActions.add(TestServer.store(), me, bob, like, "", context.getString(R.string.notificationextra_wallpaper) + "w?id=1", 0);
        NotificationActions.add(TestServer.store(), me, bob, like, "", context.getString(R.string.notificationextra_wallpaper) + "w?id=2", 0)
                .put("status", NotificationActions.STATUS_READ);

        // opening the inbox schedules the check; the alarm then fires it
        Robolectric.buildActivity(NotificationActivity.class).setup();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The intent is taken from the PendingIntent of the alarm the inbox scheduled, so the test
        // fires exactly what was scheduled.
        fire(Shadows.shadowOf(alarm.operation).getSavedIntent());

        int id = context.getResources().getInteger(R.integer.messageservice_id_unreadnotifications);
        waitFor(() -> posted(id) != null);
        Notification report = posted(id);
        // The count of 2 is the follow plus the unread like; the read like is excluded.
        assertEquals(context.getString(R.string.notification_messageunreadnotifications, 2), report.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.messageservice_channelid_unreadnotifications), report.getChannelId());
    }

    @Test
    public void nothingToReadReportsNothing() throws Exception {
        Context context = context();
        String me = signIn("ada@example.org", "ada", false);
        NotificationActions.add(TestServer.store(), me, otherUser("creative_bob", "Bob"),
                context.getResources().getInteger(R.integer.notificationtype_follower), "", "", 0).put("status", NotificationActions.STATUS_READ);

        // The only row is already read, so the unread check has nothing to report.
        fire(new Intent(context, AlarmBroadcastReceiver.class).putExtra("alarm", 2));
        // the best-content alarm after it shows the worker has had its turn
        fire(new Intent(context, AlarmBroadcastReceiver.class).putExtra("alarm", 0));
        // A fixed sleep is used because the expected outcome for the unread check is an absence,
        // which can't be polled for.
        Thread.sleep(1500);
        assertNull(posted(context.getResources().getInteger(R.integer.messageservice_id_unreadnotifications)));
        Notification best = posted(context.getResources().getInteger(R.integer.messageservice_id_bestcontent));
        assertEquals(context.getString(R.string.messageservice_channelid_bestcontent), best.getChannelId());
        // Exactly two notifications are posted in all, so the unread check added nothing.
        assertEquals(2, allPosted().size()); // the best-content notification and its summary
    }
}
