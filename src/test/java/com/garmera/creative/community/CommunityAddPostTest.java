package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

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
        add.setTopic("wallpapers");
        ((EditText) add.findViewById(R.id.edittext_title)).setText("My first post");
        ((TextView) add.findViewById(R.id.mactextview_text)).setText("A dark wallpaper I made this week #dark");
        add.findViewById(R.id.button_send).performClick();

        CommunityScreens.waitFor(() -> TestServer.store().table("post").all().size() == 1);
        JSONObject post = TestServer.store().table("post").all().get(0);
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
        add.pause().stop().destroy();

        assertTrue(new SignInManager(app).isSignedIn());
    }
}
