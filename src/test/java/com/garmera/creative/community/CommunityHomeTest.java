package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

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

/** The community home (the default home): its first tab lists the approved posts, newest first. */
@RunWith(RobolectricTestRunner.class)
public class CommunityHomeTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private static RecyclerView firstTabList(CommunityHomeActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommunityHomeTab && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_communityhometab);
            }
        }
        return null;
    }

    @Test
    public void firstTabShowsTheApprovedPostsNewestFirst() throws Exception {
        CommunityScreens.storeUser("7", "anna", 1);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "An older post", 100);
        CommunityScreens.storePost("approved_2", "7", "wallpapers", "A newer post", 200);
        CommunityScreens.storePost("tobeapproved_3", "7", "wallpapers", "Waiting for approval", 300);

        CommunityHomeActivity activity = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        CommunityScreens.waitFor(() -> CommunityScreens.count(firstTabList(activity)) > 0);

        RecyclerView list = CommunityScreens.laidOut(firstTabList(activity));
        assertEquals(2, CommunityScreens.count(list));
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textview_post);
        assertEquals("A newer post", first.getText().toString());
    }
}
