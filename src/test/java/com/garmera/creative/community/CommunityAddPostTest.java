/*
 * Drives the post-writing activity under Robolectric against the local test server. One test fills
 * in a title, text and topic, sends, and checks the single stored row. One runs the activity
 * through its whole teardown and checks the user stays signed in. One opens the topic picker,
 * recreates the activity, and picks a topic from the restored picker.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.SignInManager;
import server.TestServer;

/** Writing a post: a normal user's post, with its topic, waits in the approval queue. */
@RunWith(RobolectricTestRunner.class)
public class CommunityAddPostTest {

    @Before
    public void start() {
        // Paired with the stop after each test, so every test runs against its own server start.
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void aUsersNewPostIsStoredForApprovalWithItsTopic() throws Exception {
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "9", "bruno", 0);

        CommunityAddPost add = Robolectric.buildActivity(CommunityAddPost.class).setup().get();
        // Set directly here; picking a topic through the picker is covered by the recreate test.
        add.setTopic("wallpapers");
        ((EditText) add.findViewById(R.id.edittext_title)).setText("My first post");
        ((TextView) add.findViewById(R.id.mactextview_text)).setText("A dark wallpaper I made this week #dark");
        add.findViewById(R.id.button_send).performClick();

        // The row is awaited rather than read right after the click, and exactly one post must be
        // stored before it is read.
        CommunityScreens.waitFor(() -> TestServer.store().table("post").all().size() == 1);
        JSONObject post = TestServer.store().table("post").all().get(0);
        // A normal user's post is stored with an id prefixed tobeapproved_, and the row's JSON
        // serves as the failure message.
        assertTrue(post.toString(), post.optString("id").startsWith("tobeapproved_"));
        assertEquals("9", post.optString("user"));
        assertEquals("wallpapers", post.optString("topic"));
        assertEquals("My first post", post.optString("title"));
        assertEquals("A dark wallpaper I made this week #dark", post.optString("text"));
    }

    @Test
    public void leavingTheScreenKeepsTheUserSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommunityScreens.signIn(app, "9", "bruno", 0);

        ActivityController<CommunityAddPost> add = Robolectric.buildActivity(CommunityAddPost.class).setup();
        // Runs the rest of the lifecycle after setup, down to destroy.
        add.pause().stop().destroy();

        // A new manager on the application is asked, after the activity is gone.
        assertTrue(new SignInManager(app).isSignedIn());
    }

    /** Opens the topic picker, then turns the screen (the activity is recreated with the picker shown). */
    private static CommunityAddPost pickerAfterTurning() throws Exception {
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "9", "bruno", 0);
        ActivityController<CommunityAddPost> controller = Robolectric.buildActivity(CommunityAddPost.class).setup();
        controller.get().findViewById(R.id.text_select_forum).performClick();
        // Runs the click's pending main-thread work so the picker is showing before the state is
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        // Saves the state, destroys the activity and builds a new one from that state; the
        // returned activity is the new one.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void aTopicPickedAfterTheScreenTurnsIsShownOnTheScreen() throws Exception {
        CommunityAddPost add = pickerAfterTurning();
        // Looked up on the recreated activity, since the first activity's views are gone.
        TextView topic = add.findViewById(R.id.text_select_forum);
        assertNotNull(topic);

        Fragment picker = add.getSupportFragmentManager().findFragmentByTag("CommunityAddPostTopic");
        RecyclerView rows = CommunityScreens.laidOut(picker.getView().findViewById(R.id.recyclerview_topic));
        // the topics are listed sorted: Android, Apple, Design, ...
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.linearlayout_topic).performClick();
        // The pick is confirmed through the menu's save item before the result is read.
        shadowOf(add).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();

        // Position 2 in the sorted list is Design, and it must appear on the new activity's view.
        assertEquals("Design", topic.getText().toString());
        // the picker is closed
        assertNull(add.findViewById(R.id.recyclerview_topic));
    }
}
