/*
 * Drives the app from the community home, through a post's screen, to its likes list against the
 * test server, and checks that the list shows exactly the two users stored as liking the post. The
 * server starts before each test and stops after it, so the test begins from the rows it stores
 * itself. The home's first card is tapped, and the intent it leaves in pendingIntent builds the
 * post screen. The intent the post screen then starts builds the likes screen.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import community.ui.CommunityHomeTab;
import server.TestServer;

/** The likes list: a post's like count, tapped, lists the users who like it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPostLikesTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void theLikeCountOpensTheUsersWhoLikeThePost() throws Exception {
        // The author anna is stored but has no likepost row, while carla and dario each have one,
        // so the list should show two users, not three.
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storeUser("5", "carla", 0);
        CommunityScreens.storeUser("6", "dario", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "A post two users like", 100);
        TestServer.store().table("likepost").insert(new JSONObject().put("post", "approved_1").put("user", "5").put("datetime", 110));
        TestServer.store().table("likepost").insert(new JSONObject().put("post", "approved_1").put("user", "6").put("datetime", 120));

        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        // A one-element array lets the lambda keep the list it finds, since a lambda can only
        // capture effectively final locals; the check searches again each time because the home
        // tab's view may still be null.
        RecyclerView[] list = new RecyclerView[1];
        CommunityScreens.waitFor(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CommunityHomeTab && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.recyclerview_communityhometab);
                }
            }
            return CommunityScreens.count(list[0]) > 0;
        });
        CommunityScreens.laidOut(list[0]).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_layout).performClick();

        CommunityPost post = Robolectric.buildActivity(CommunityPost.class, home.pendingIntent).setup().get();
        // The like count is tapped only after the stored post shows one view, so the tap comes
        // after the post screen has reached the server.
        CommunityScreens.waitFor(() -> TestServer.store().table("post").first("id", "approved_1").optInt("views") == 1);
        post.findViewById(R.id.textview_viewlike).performClick();
        Intent opened = shadowOf(post).getNextStartedActivity();
        assertEquals(CommunityPostLikesActivity.class.getName(), opened.getComponent().getClassName());

        CommunityPostLikesActivity likes = Robolectric.buildActivity(CommunityPostLikesActivity.class, opened).setup().get();
        RecyclerView users = likes.findViewById(R.id.recyclerview_user);
        CommunityScreens.waitFor(() -> CommunityScreens.count(users) > 0);
        assertEquals(2, CommunityScreens.count(users));
    }
}
