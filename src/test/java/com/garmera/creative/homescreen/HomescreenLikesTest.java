/*
 * Checks that HomescreenLikesActivity lists only the users who like its homescreen. User and like
 * rows go into the test server's users and likehomescreen tables, the activity is opened with the
 * extras HomescreenUtility builds from the stored homescreen row, and the test polls until the
 * user list fills.
 */
package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.homescreen.HomescreenUtility;
import server.TestServer;

/** A homescreen's likes screen lists the users who like it on the server, and only them. */
@RunWith(RobolectricTestRunner.class)
public class HomescreenLikesTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * The nickname fills both name columns and the e-mail; the user is not banned and has
     * authorization 0.
     */
    private static void user(String id, String nickname) throws Exception {
        TestServer.store().table("users").insert(new JSONObject().put("id", id).put("creativename", nickname).put("creativenickname", nickname)
                .put("email", nickname + "@example.org").put("banned", 0).put("authorization", 0));
    }

    /**
     * A like links a homescreen id to a user id, with a datetime.
     */
    private static void like(String homescreen, String user, long datetime) throws Exception {
        TestServer.store().table("likehomescreen").insert(new JSONObject().put("homescreen", homescreen).put("user", user).put("datetime", datetime));
    }

    @Test
    public void listsTheUsersWhoLikeTheHomescreen() throws Exception {
        JSONObject row = HomescreenScreens.store("approved_7", "creative1", "Dusk", 100);
        user("creative2", "ada");
        user("creative3", "bo");
        like("approved_7", "creative2", 10);
        like("approved_7", "creative3", 20);
        // A like of a different homescreen, approved_8, by creative3; the expected count of 2
        // shows it is not listed.
        like("approved_8", "creative3", 30);

        HomescreenUtility utility = new HomescreenUtility(RuntimeEnvironment.getApplication());
        // The stored row is parsed again from its text, so the conversion works on a new object
        // rather than the one held in the store.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomescreenLikesActivity.class)
                .putExtras(utility.toBundle(utility.fromJson(new JSONObject(row.toString()), null)));
        HomescreenLikesActivity activity = Robolectric.buildActivity(HomescreenLikesActivity.class, open).setup().get();

        RecyclerView list = activity.findViewById(R.id.recyclerview_user);
        // waitFor polls while the activity loads the likers on its own thread.
        HomescreenScreens.waitFor(() -> HomescreenScreens.count(list) > 0);
        assertEquals(2, HomescreenScreens.count(list));
    }
}
