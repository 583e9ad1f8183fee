/*
 * Robolectric tests of NotificationActivity run against the test server. Setup signs in and seeds
 * three rows for the user: an unread follow from Bob, an earlier read like from Carol, and a
 * canceled follow from Carol, so the screen lists two rows. The tests keep references to those
 * store rows and read their status fields directly after UI actions. Loading finishes
 * asynchronously, so the tests poll with waitFor. The list helper measures and lays out the
 * RecyclerView at a fixed size so its children can be found.
 */
package com.garmera.creative.notification;

import static com.garmera.creative.notification.NotificationTestSupport.context;
import static com.garmera.creative.notification.NotificationTestSupport.otherUser;
import static com.garmera.creative.notification.NotificationTestSupport.signIn;
import static com.garmera.creative.notification.NotificationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ActivityClassProvider;
import app.session.SignInManager;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.service.FirebaseMessageService;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Call;
import server.NotificationActions;
import server.TestServer;

/** The notifications screen: the user's notifications from the server, filtered, read, opened. */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreenTest {

    private String me;
    /**
     * The store's own row objects, so a status change made by the server shows here.
     */
    private JSONObject follower;
    private JSONObject like;
    private JSONObject canceled;

    @Before
    public void start() throws Exception {
        TestServer.start();
        me = signIn("ada@example.org", "ada", false);
        String bob = otherUser("creative_bob", "Bob");
        String carol = otherUser("creative_carol", "Carol");
        follower = NotificationActions.add(TestServer.store(), me, bob, context().getResources().getInteger(R.integer.notificationtype_follower), "", "", 0);
        like = NotificationActions.add(TestServer.store(), me, carol, context().getResources().getInteger(R.integer.notificationtype_like), "",
                context().getString(R.string.notificationextra_wallpaper) + "wallpaper?id=5", 0);
        canceled = NotificationActions.add(TestServer.store(), me, carol, context().getResources().getInteger(R.integer.notificationtype_follower), "", "", 0);
        // the like came earlier and is read already; the third was canceled
        like.put("datetime", Call.now() - 100).put("status", NotificationActions.STATUS_READ);
        canceled.put("status", NotificationActions.STATUS_CANCELED);
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Views are not laid out on their own in the test, so each call measures and lays out at
     * 1080x1920 so the adapter binds children and getChildAt finds them.
     */
    private static RecyclerView list(NotificationActivity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerview_notification);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    private static int rows(NotificationActivity activity) {
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        // Returns 0 when there is no adapter or the list is hidden, so an empty-state screen
        // counts as zero rows.
        return adapter == null || list(activity).getVisibility() != View.VISIBLE ? 0 : adapter.getItemCount();
    }

    /** The home the app opens at its start, and its drawer's inbox item, open the notifications screen. */
    private static NotificationActivity openFromTheHomesDrawer() {
        // The home activity is whatever class the provider reports for the app's start, and the
        // intent its drawer item starts is what builds the inbox.
        Activity home = Robolectric.buildActivity(ActivityClassProvider.getActivityClass(context()).asSubclass(Activity.class)).setup().get();
        NavigationView drawer = home.findViewById(R.id.navigation_home);
        drawer.getMenu().performIdentifierAction(R.id.page_inbox, 0);
        Intent inbox = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), inbox.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationActivity.class, inbox).setup().get();
    }

    @Test
    public void listsFiltersAndMarksAllRead() throws Exception {
        NotificationActivity activity = openFromTheHomesDrawer();
        // Two rows, because the canceled follow is not listed.
        waitFor(() -> rows(activity) == 2);
        assertEquals("Bob", ((TextView) list(activity).getChildAt(0).findViewById(R.id.textviewtitle_rownotification)).getText().toString());

        // filter: only the ones to read
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) filter.findViewById(R.id.radiobutton_toread)).setChecked(true);
        filter.findViewById(R.id.button_ok).performClick();
        // Only Bob's unread follow is left to read.
        waitFor(() -> rows(activity) == 1);

        // mark all read: the server's rows change, and the filtered list is then empty
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_markasread_all));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the server row's status, then on the empty text, since the filtered list has
        // nothing left.
        waitFor(() -> follower.optInt("status") == NotificationActions.STATUS_READ);
        waitFor(() -> activity.findViewById(R.id.textviewempty_notification).getVisibility() == View.VISIBLE);
        // Marking all read leaves the canceled row canceled.
        assertEquals(NotificationActions.STATUS_CANCELED, canceled.optInt("status"));

        // back to all: a tap on All unchecks To read, and the read rows show again
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // A click rather than setChecked, so the dialog's own handling unchecks To read.
        filter.findViewById(R.id.radiobutton_all).performClick();
        filter.findViewById(R.id.button_ok).performClick();
        // Both rows are now read, but All shows them again.
        waitFor(() -> rows(activity) == 2);
    }

    @Test
    public void cancelAllEmptiesTheInboxHereAndOnTheServer() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        waitFor(() -> rows(activity) == 2);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_cancel_all));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.textviewempty_notification).getVisibility() == View.VISIBLE);
        assertEquals(NotificationActions.STATUS_CANCELED, follower.optInt("status"));
        assertEquals(NotificationActions.STATUS_CANCELED, like.optInt("status"));

        // a new visit finds nothing either
        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Waits until the refresh thread has stopped and has run at least once, so zero rows means
        // an empty inbox and not one still loading.
        waitFor(() -> !again.threadState.isRunning() && again.threadState.getLastRefresh() > 0 && rows(again) == 0);
        assertEquals(0, rows(again));
    }

    @Test
    public void aPushWhileTheInboxIsOpenRefreshesIt() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        waitFor(() -> rows(activity) == 2);

        // Lets the messaging service post its notification.
        Shadows.shadowOf((Application) context()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationActions.add(TestServer.store(), me, otherUser("creative_dan", "Dan"),
                context().getResources().getInteger(R.integer.notificationtype_follower), "", "", 0);
        // The last push queued for the user is the one the add just created, and its data is
        // delivered as an incoming message.
        List<JSONObject> pushes = TestServer.store().table("pushes").find("to", me);
        Robolectric.buildService(FirebaseMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("creative@fcm.googleapis.com").setData(NotificationActions.dataMap(pushes.get(pushes.size() - 1))).build());
        waitFor(() -> rows(activity) == 3);
    }

    @Test
    public void openingANotificationOpensWhatItIsAboutAndMarksItRead() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        waitFor(() -> rows(activity) == 2);

        // The first row is Bob's follow, so the author screen opens for creative_bob and the row
        // turns read on the server.
        list(activity).getChildAt(0).findViewById(R.id.layout_rownotification).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(AuthorActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("creative_bob", opened.getStringExtra("id"));
        waitFor(() -> follower.optInt("status") == NotificationActions.STATUS_READ);
    }

    @Test
    public void aSignOutElsewhereLeavesTheInboxOnResume() throws Exception {
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        waitFor(() -> rows(controller.get()) == 2);

        // The sign-out happens while the activity is paused, and resume must notice it and finish.
        controller.pause();
        new SignInManager(context()).signOut();
        controller.resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anActionOfAPostedNotificationUpdatesItAndCloses() throws Exception {
        // The action carries the row id and a code after "<;>". Only create is run, and the
        // activity finishes at once, setting the follow to canceled and leaving the like as it
        // was.
        Intent intent = new Intent(context(), NotificationActionsActivity.class).setAction(follower.getString("id") + "<;>1");
        NotificationActionsActivity activity = Robolectric.buildActivity(NotificationActionsActivity.class, intent).create().get();
        assertEquals(true, activity.isFinishing());
        waitFor(() -> follower.optInt("status") == NotificationActions.STATUS_CANCELED);
        assertEquals(NotificationActions.STATUS_READ, like.optInt("status"));
    }
}
