/*
 * Drives the app's push handling end to end against the test server. Each test starts the server,
 * grants notification permission and installs FirebaseInitProvider. It then creates notification
 * rows with NotificationActions.add, takes the newest row of the server's pushes table for a user
 * or topic, turns it into a data map and hands it to FirebaseMessageService or
 * HuaweiMessageService. The app answers asynchronously, so every check first waits through
 * waitFor, then reads the posted notifications' channel, text, group, actions and content intents.
 * Other tests go through the admin news screen and the news topic subscription.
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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.core.ActivityClassProvider;
import app.notification3.MessageServiceUtility;
import app.notification3.SubscribeNewsStore;

import com.garmera.creative.R;
import com.garmera.creative.service.FirebaseMessageService;
import com.garmera.creative.service.HuaweiMessageService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.TopicQueue;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import server.NotificationActions;
import server.TestServer;

/** Push messages the server sends, handed to the app's messaging services, become notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Before
    public void start() {
        TestServer.start();
        allowNotifications();
        // what Android does when the app's process starts (Robolectric installs no provider itself)
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.garmera.creative.firebaseinitprovider");
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Returns the newest pushes row whose field equals value, for example ("to", me) for the push
     * that NotificationActions.add just recorded; with no match, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static JSONObject lastPush(String field, String value) {
        List<JSONObject> pushes = TestServer.store().table("pushes").find(field, value);
        return pushes.get(pushes.size() - 1);
    }

    @Test
    public void aNewFollowerPushIsPostedInTheFollowerChannel() throws Exception {
        Context context = context();
        String me = signIn("ada@example.org", "ada", false);
        String bob = otherUser("creative_bob", "Bob");
        // This is the row the server stores for Bob following ada; its id becomes the notification
        // id checked below.
        JSONObject row = NotificationActions.add(TestServer.store(), me, bob, context.getResources().getInteger(R.integer.notificationtype_follower), "", "", 0);

        // The service is built and created through Robolectric, and the push is delivered as a
        // Firebase RemoteMessage that carries only the push's data map.
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("creative@fcm.googleapis.com").setData(NotificationActions.dataMap(lastPush("to", me))).build());

        int id = Integer.parseInt(row.getString("id"));
        int summary = context.getResources().getInteger(R.integer.messageservice_summaryid_follower);
        // Both the follower notification and its group summary must appear, the summary under a
        // fixed id taken from resources.
        waitFor(() -> posted(id) != null && posted(summary) != null);
        Notification notification = posted(id);
        assertEquals(context.getString(R.string.messageservice_channelid_follower), notification.getChannelId());
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.notification_newfollower), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.messageservice_groupid_follower), notification.getGroup());
        // mark-as-read and cancel actions
        assertEquals(2, notification.actions.length);
        assertNotNull(posted(summary));
    }

    @Test
    public void anUnlikeTakesBackTheLikesNotification() throws Exception {
        Context context = context();
        String me = signIn("ada@example.org", "ada", false);
        String bob = otherUser("creative_bob", "Bob");
        // The like and the unlike carry the same wallpaper extra: the prefix from resources
        // followed by wallpaper?id=5.
        String wallpaper = context.getString(R.string.notificationextra_wallpaper) + "wallpaper?id=5";
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();

        JSONObject like = NotificationActions.add(TestServer.store(), me, bob, context.getResources().getInteger(R.integer.notificationtype_like), "", wallpaper, 0);
        service.onMessageReceived(new RemoteMessage.Builder("creative@fcm.googleapis.com").setData(NotificationActions.dataMap(lastPush("to", me))).build());
        int id = Integer.parseInt(like.getString("id"));
        waitFor(() -> posted(id) != null);
        // A like on a wallpaper shows the wallpaper-like text.
        assertEquals(context.getString(R.string.notification_newlikewallpaper), posted(id).extras.getString(Notification.EXTRA_TEXT));

        // the unlike asks the server which notifications it replaces and removes them
        NotificationActions.add(TestServer.store(), me, bob, context.getResources().getInteger(R.integer.notificationtype_cancellike), "", wallpaper, 0);
        service.onMessageReceived(new RemoteMessage.Builder("creative@fcm.googleapis.com").setData(NotificationActions.dataMap(lastPush("to", me))).build());
        // Passes only once the like's notification has been cancelled.
        waitFor(() -> posted(id) == null);
    }

    @Test
    public void eachOfTwoFollowerNotificationsOpensItsOwnFollower() throws Exception {
        Context context = context();
        String me = signIn("ada@example.org", "ada", false);
        String bob = otherUser("creative_bob", "Bob");
        String carl = otherUser("creative_carl", "Carl");
        int follower = context.getResources().getInteger(R.integer.notificationtype_follower);
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();

        JSONObject fromBob = NotificationActions.add(TestServer.store(), me, bob, follower, "", "", 0);
        service.onMessageReceived(new RemoteMessage.Builder("creative@fcm.googleapis.com").setData(NotificationActions.dataMap(lastPush("to", me))).build());
        int bobId = Integer.parseInt(fromBob.getString("id"));
        waitFor(() -> posted(bobId) != null);
        // Carl's push is built only after Bob's notification is up, so the app handles the two one
        // after the other.
        JSONObject fromCarl = NotificationActions.add(TestServer.store(), me, carl, follower, "", "", 0);
        service.onMessageReceived(new RemoteMessage.Builder("creative@fcm.googleapis.com").setData(NotificationActions.dataMap(lastPush("to", me))).build());
        int carlId = Integer.parseInt(fromCarl.getString("id"));
        waitFor(() -> posted(carlId) != null);

        // a tap on Bob's notification opens Bob's author page, not Carl's
        assertEquals(bob, Shadows.shadowOf(posted(bobId).contentIntent).getSavedIntent().getStringExtra("id"));
        assertEquals(carl, Shadows.shadowOf(posted(carlId).contentIntent).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void aPushForAnotherUserPostsNothing() throws Exception {
        Context context = context();
        String me = signIn("ada@example.org", "ada", false);
        String carl = otherUser("creative_carl", "Carl");
        String bob = otherUser("creative_bob", "Bob");
        int follower = context.getResources().getInteger(R.integer.notificationtype_follower);
        // Both rows come from Bob following someone; only the second is addressed to the signed-in
        // user ada.
        JSONObject forCarl = NotificationActions.add(TestServer.store(), carl, bob, follower, "", "", 0);
        JSONObject forMe = NotificationActions.add(TestServer.store(), me, bob, follower, "", "", 0);

        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        // Carl's push is delivered first, through the same service as ada's.
        service.onMessageReceived(new RemoteMessage.Builder("creative@fcm.googleapis.com").setData(NotificationActions.dataMap(lastPush("to", carl))).build());
        service.onMessageReceived(new RemoteMessage.Builder("creative@fcm.googleapis.com").setData(NotificationActions.dataMap(lastPush("to", me))).build());

        waitFor(() -> posted(Integer.parseInt(forMe.optString("id"))) != null);
        // This check runs only after ada's notification has appeared; a push to a user other than
        // the signed-in one must leave nothing under its id.
        assertNull(posted(Integer.parseInt(forCarl.getString("id"))));
    }

    @Test
    public void anAdminsNewsMessageReachesTheNewsChannelThroughHuaweiPush() throws Exception {
        Context context = context();
        // Signs in with admin set, so authorization is 3 both on the server and in the app.
        signIn("root@example.org", "root", true);

        // the inbox's menu opens the message screen for an admin
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.action_remotemessage));
        // The intent the inbox started is reused to build the message screen, as the system would.
        Intent open = Shadows.shadowOf(inbox).getNextStartedActivity();
        assertEquals(NotificationRemoteMessageActivity.class.getName(), open.getComponent().getClassName());
        NotificationRemoteMessageActivity activity = Robolectric.buildActivity(NotificationRemoteMessageActivity.class, open).setup().get();
        ((EditText) activity.findViewById(R.id.edittexttitle)).setText("Weekly picks");
        ((EditText) activity.findViewById(R.id.edittexttext)).setText("New wallpapers are in");
        activity.findViewById(R.id.materialbuttonsend).performClick();
        // The push is read only after the screen has finished.
        waitFor(activity::isFinishing);

        // The admin's message is stored as a push to the news topic rather than to a user.
        JSONObject push = lastPush("topic", "news");
        HuaweiMessageService service = Robolectric.buildService(HuaweiMessageService.class).create().get();
        // This time the message goes through the Huawei service, as an HMS RemoteMessage built
        // from the same data map.
        service.onMessageReceived(new com.huawei.hms.push.RemoteMessage(NotificationActions.dataMap(push), null));

        String channel = context.getString(R.string.messageservice_channelid_news);
        // The news notification's id is not known here, so it is found by its channel among all
        // posted notifications.
        waitFor(() -> allPosted().stream().anyMatch(n -> channel.equals(n.getChannelId())));
        Notification news = allPosted().stream().filter(n -> channel.equals(n.getChannelId())).findFirst().get();
        assertEquals("Weekly picks", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New wallpapers are in", news.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void onlyAnAdminMaySendANewsMessage() throws Exception {
        signIn("ada@example.org", "ada", false);
        // Opened directly, without the inbox, while signed in with authorization 0; only the text
        // field is filled in.
        NotificationRemoteMessageActivity activity = Robolectric.buildActivity(NotificationRemoteMessageActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittexttext)).setText("Spam");
        activity.findViewById(R.id.materialbuttonsend).performClick();
        // Waits until the send button is enabled, then expects no news push on the server and the
        // screen still open.
        waitFor(() -> activity.findViewById(R.id.materialbuttonsend).isEnabled());
        assertTrue(TestServer.store().table("pushes").find("topic", "news").isEmpty());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void newsIsSubscribedOncePerDay() throws Exception {
        Context context = context();
        SubscribeNewsStore store = new SubscribeNewsStore(context);
        // With nothing stored yet, the store reads 0.
        assertEquals(0, store.getLastSubscribeNews());
        // Firebase Messaging queues each topic operation until Google Play services takes it (never here)
        MessageServiceUtility.unsubscribeTopic(context, "news");
        waitFor(() -> lastTopicOperation().equals("U!news"));

        // the home's drawer subscribes to the news topic when the app starts
        Robolectric.buildActivity(ActivityClassProvider.getActivityClass(context).asSubclass(Activity.class)).setup();
        // A fresh store reads the time written by the subscribe, which must be above 0.
        long first = new SubscribeNewsStore(context).getLastSubscribeNews();
        assertTrue(first > 0);
        waitFor(() -> lastTopicOperation().equals("S!news"));
        // Records the queue length after the first subscribe, to compare with the length after the
        // repeat call.
        int queued = TopicQueue.operations().size();

        // A second call right after must keep the stored time and queue no further operation.
        MessageServiceUtility.subscribeNews(context);
        // Idles the main looper so anything the call posted runs before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, new SubscribeNewsStore(context).getLastSubscribeNews());
        assertEquals(queued, TopicQueue.operations().size());
    }

    /**
     * Returns the last queued topic operation, or "" when the queue is empty, so waitFor's equals
     * checks return false instead of throwing.
     */
    private static String lastTopicOperation() {
        List<String> operations = TopicQueue.operations();
        return operations.isEmpty() ? "" : operations.get(operations.size() - 1);
    }

}
