/*
 * Covers the topic screen: tapping a post's topic on the community home starts that screen for the
 * topic, and it lists only the approved posts of that topic. A second test rebinds a row of the
 * topic list to a post whose stored date is text rather than a number, and checks that tapping the
 * row then starts nothing. Both tests read the test server's rows, which each test stores after
 * the server starts.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import community.ui.CommunityHomeTab;
import server.TestServer;

/** The posts of a topic: a post's topic, tapped on the home, lists the approved posts of that topic. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPostTopicTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void theTappedTopicListsItsPosts() throws Exception {
        CommunityScreens.storeUser("7", "anna", 0);
        // Two of the three posts are wallpapers, so the ringtone post must be left out of the
        // topic list.
        CommunityScreens.storePost("approved_1", "7", "ringtones", "A ringtone post", 100);
        CommunityScreens.storePost("approved_2", "7", "wallpapers", "A wallpaper post", 200);
        CommunityScreens.storePost("approved_3", "7", "wallpapers", "Another wallpaper post", 300);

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
        CommunityScreens.laidOut(list[0]).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textview_topic).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The home's first card is a wallpaper post, so tapping its topic starts the topic screen
        // for wallpapers.
        assertEquals("wallpapers", opened.getStringExtra("topic"));

        CommunityPostTopicActivity topic = Robolectric.buildActivity(CommunityPostTopicActivity.class, opened).setup().get();
        RecyclerView posts = topic.findViewById(R.id.recyclerview_topic);
        CommunityScreens.waitFor(() -> CommunityScreens.count(posts) > 0);
        assertEquals(2, CommunityScreens.count(posts));
    }

    @Test
    public void aRowReboundToAPostWithATextDateOpensNothing() throws Exception {
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "A wallpaper post", 100);
        // storePost returns the stored row, so its datetime can be replaced with a string after it
        // is stored.
        CommunityScreens.storePost("approved_2", "7", "wallpapers", "Another wallpaper post", 0).put("datetime", "yesterday");

        CommunityPostTopicActivity topic = Robolectric.buildActivity(CommunityPostTopicActivity.class, new Intent().putExtra("topic", "wallpapers")).setup().get();
        RecyclerView posts = topic.findViewById(R.id.recyclerview_topic);
        CommunityScreens.waitFor(() -> CommunityScreens.count(posts) == 2);
        // the row of approved_1 is reused for approved_2, whose date does not parse
        RecyclerView.ViewHolder row = CommunityScreens.laidOut(posts).findViewHolderForAdapterPosition(0);
        // Binding the holder to position 1 by hand reuses it as a scroll would, without the test
        // having to scroll.
        posts.getAdapter().bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.cardview_layout).performClick();
        // Null means the click opened neither approved_2 nor the post the row showed before.
        assertNull(shadowOf(topic).getNextStartedActivity());
    }
}
