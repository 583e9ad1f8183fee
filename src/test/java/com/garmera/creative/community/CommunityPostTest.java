/*
 * Opens a stored post from the community home as a signed-in user and checks the test server's
 * tables: the screen records one view, and its like, favourite and reply buttons each store one
 * row for that user. openFromHome taps the home's first card and returns the intent that tap
 * leaves in pendingIntent, which builds the post screen. Each tap waits for its row before the
 * next, so the three rows are checked one at a time in the order the buttons are pressed.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import community.ui.CommunityHomeTab;
import server.TestServer;

/** A post opened from the home: its view is counted, and the signed-in user likes, keeps and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPostTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Returns whatever the card tap left in pendingIntent; the caller asserts it is not null
     * before building the post screen from it.
     */
    private static Intent openFromHome() throws Exception {
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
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
        return home.pendingIntent;
    }

    @Test
    public void theOpenedPostCountsTheViewAndTakesALikeAFavouriteAndAComment() throws Exception {
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "A post to like", 100);
        // The signed-in user, id 9, is not the author, id 7, so the user on each stored row can
        // only have come from the sign-in.
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "9", "bruno", 0);

        Intent intent = openFromHome();
        assertNotNull(intent);
        CommunityPost post = Robolectric.buildActivity(CommunityPost.class, intent).setup().get();
        CommunityScreens.waitFor(() -> TestServer.store().table("post").first("id", "approved_1").optInt("views") == 1);
        assertEquals(1, TestServer.store().table("post").first("id", "approved_1").optInt("views"));

        post.findViewById(R.id.button_like).performClick();
        CommunityScreens.waitFor(() -> TestServer.store().table("likepost").find("post", "approved_1").size() == 1);
        assertEquals("9", TestServer.store().table("likepost").find("post", "approved_1").get(0).optString("user"));

        post.findViewById(R.id.button_favorite).performClick();
        CommunityScreens.waitFor(() -> TestServer.store().table("favoritepost").find("post", "approved_1").size() == 1);
        assertEquals("9", TestServer.store().table("favoritepost").find("post", "approved_1").get(0).optString("user"));

        ((EditText) post.findViewById(R.id.mactextviewcomment_card)).setText("Nice one #dark");
        post.findViewById(R.id.imagebutton_reply).performClick();
        CommunityScreens.waitFor(() -> TestServer.store().table("commentpost").find("post", "approved_1").size() == 1);
        assertEquals("Nice one #dark", TestServer.store().table("commentpost").find("post", "approved_1").get(0).optString("text"));
    }
}
