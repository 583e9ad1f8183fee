/*
 * Opens the community home activity over seeded posts and reads its tabs' lists. The first test
 * expects only approved_ posts, newest datetime first, and a tap that leaves the post's id in
 * pendingIntent. The second switches the sort dialog to popular and expects the one liked post on
 * top. The third loads a second page on the CommunityHomeTab2 tab and checks that the adapter on
 * screen keeps its count until the main looper runs the new page's message.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import community.ui.CommunityHomeTab;
import community.ui.CommunityHomeTab2;
import server.TestServer;

/** The community home (the default home): its first tab lists the approved posts, newest first, and a tap opens the post. */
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

    /**
     * Returns null until a CommunityHomeTab with a view is attached, so callers poll it inside
     * waitFor.
     */
    private static RecyclerView firstTabList(CommunityHomeActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommunityHomeTab && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_communityhometab);
            }
        }
        return null;
    }

    /**
     * Returns an empty string while the list has no rows, so it can be polled inside waitFor until
     * the sorted list arrives.
     */
    private static String firstPostText(CommunityHomeActivity activity) {
        RecyclerView list = firstTabList(activity);
        if (CommunityScreens.count(list) == 0) return "";
        TextView first = CommunityScreens.laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textview_post);
        return first.getText().toString();
    }

    @Test
    public void firstTabShowsTheApprovedPostsNewestFirstAndOpensTheTappedOne() throws Exception {
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "An older post", 100);
        CommunityScreens.storePost("approved_2", "7", "wallpapers", "A newer post", 200);
        // Datetimes are 100, 200 and 300, so the waiting post is the newest.
        CommunityScreens.storePost("tobeapproved_3", "7", "wallpapers", "Waiting for approval", 300);

        CommunityHomeActivity activity = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        CommunityScreens.waitFor(() -> CommunityScreens.count(firstTabList(activity)) > 0);

        RecyclerView list = CommunityScreens.laidOut(firstTabList(activity));
        // Two rows: the tobeapproved_ post is left out although its datetime is the highest.
        assertEquals(2, CommunityScreens.count(list));
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textview_post);
        // approved_2, datetime 200, comes before approved_1 at 100.
        assertEquals("A newer post", first.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_layout).performClick();
        // The tap stores the intent on the activity instead of starting the post screen.
        assertEquals("approved_2", activity.pendingIntent.getStringExtra("id"));
    }

    @Test
    public void sortMenuChoosingPopularListsTheMostLikedPostFirst() throws Exception {
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "An older, liked post", 100);
        CommunityScreens.storePost("approved_2", "7", "wallpapers", "A newer post", 200);
        // The only like goes on the older post, so a popularity order puts it above the newer one.
        TestServer.store().table("likepost").insert(new JSONObject().put("post", "approved_1").put("user", "8").put("datetime", "150"));

        CommunityHomeActivity activity = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        CommunityScreens.waitFor(() -> CommunityScreens.count(firstTabList(activity)) == 2);
        assertEquals("A newer post", firstPostText(activity));

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioButtonPopular).performClick();
        assertFalse(((RadioButton) dialog.findViewById(R.id.radioButtonRecent)).isChecked());
        // The dialog's button applies the choice; the list reloads afterwards, so the new order is
        // awaited.
        dialog.findViewById(R.id.dialogButton).performClick();

        CommunityScreens.waitFor(() -> "An older, liked post".equals(firstPostText(activity)));
        // Sorting again neither adds nor drops rows.
        assertEquals(2, CommunityScreens.count(firstTabList(activity)));
        assertEquals("An older, liked post", firstPostText(activity));
    }

    @Test
    public void loadMoreAppendsTheNextPageWithoutChangingTheShownListBehindItsAdapter() throws Exception {
        CommunityScreens.storeUser("garmera", "garmera", 0);
        for (int i = 1; i <= 25; i++) CommunityScreens.storePost("approved_" + i, "garmera", "wallpapers", "Post " + i, i);
        CommunityHomeActivity activity = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_community)).setSelectedItemId(R.id.page_garmera);
        // Runs the navigation's pending work so the CommunityHomeTab2 fragment is added before it
        // is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        CommunityHomeTab2 tab = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) if (fragment instanceof CommunityHomeTab2) tab = (CommunityHomeTab2) fragment;
        RecyclerView list = tab.getView().findViewById(R.id.recyclerview_communityhometab);
        CommunityScreens.waitFor(() -> CommunityScreens.count(list) > 0);
        RecyclerView.Adapter shown = list.getAdapter();
        int rows = shown.getItemCount();

        tab.loadMore();
        // the worker's page arrives while the first page is shown: until its message runs, the shown adapter keeps its rows
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(25);
        // With that message not yet run, the adapter kept before loadMore still reports the first
        // page's row count.
        assertEquals(rows, shown.getItemCount());
        CommunityScreens.waitFor(() -> CommunityScreens.count(list) > rows);
        // 25 posts plus one more row for each viewholderbanner_large_show posts, using integer
        // division; if that integer were 10, the count would be 25 + 2 = 27.
        assertEquals(25 + 25 / activity.getResources().getInteger(R.integer.viewholderbanner_large_show), CommunityScreens.count(list));
    }
}
