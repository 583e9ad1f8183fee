/*
 * Tests the homescreen section's first tab against the in-process test server. Each test stores
 * homescreen rows in the server's table, starts HomescreenActivity, and polls with
 * HomescreenScreens.waitFor, which idles the main looper between tries, until the list shows what
 * it expects. Rows are told apart by adapter view type: type 1 is a homescreen row and type 0 at
 * position 0 is the best carousel. A tap is checked through the activity's pendingIntent and its
 * "id" extra. The paging and refresh tests first wait for the tab's homescreenFetchState to stop
 * running, so their action does not overlap the first load.
 */
package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.homescreen2.HomescreenTabFragment;
import server.TestServer;

/** The homescreen section: its first tab lists the server's approved homescreens, newest first, under the best ones. */
@RunWith(RobolectricTestRunner.class)
public class HomescreenHomeTest {

    /**
     * The server runs for each test and stops after it, so the activity's requests made during
     * setup() find it running.
     */
    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void firstTabShowsTheApprovedHomescreensNewestFirstAndOpensTheTappedOne() throws Exception {
        // Datetimes 100 and 200 make approved_2 the newest; the tobeapproved_ row is stored too,
        // and the expected count of 2 shows it is not listed.
        HomescreenScreens.store("approved_1", "1", "Older", 100);
        HomescreenScreens.store("approved_2", "1", "Newer", 200);
        HomescreenScreens.store("tobeapproved_3", "2", "Waiting", 300);

        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        // waitFor gives up after its 200 tries of 25 ms and still returns; if the list never
        // fills, first stays null and the click below throws.
        HomescreenScreens.waitFor(() -> HomescreenScreens.count(HomescreenScreens.firstTabList(activity)) > 0);

        RecyclerView list = HomescreenScreens.firstTabList(activity);
        // the homescreen rows (a best-homescreens row, when there is one, comes first)
        int rows = 0;
        View first = null;
        for (int position = 0; position < HomescreenScreens.count(list); position++) {
            // Only view type 1 rows are homescreens; skipping the others keeps a best row at
            // position 0 out of the count.
            if (list.getAdapter().getItemViewType(position) != 1) continue;
            rows++;
            // bound makes and binds its own holder, because rows under a best row that fills the
            // height are not laid out.
            if (first == null) first = HomescreenScreens.bound(list, position).findViewById(R.id.materialcardview_homescreen);
        }
        assertEquals(2, rows);

        first.performClick();
        // Newest first puts approved_2 (datetime 200) ahead of approved_1 (datetime 100).
        assertEquals("approved_2", activity.pendingIntent.getStringExtra("id"));
    }

    @Test
    public void theBestRowShowsTheApprovedHomescreensMostViewedFirst() throws Exception {
        // approved_2 has 9 views against 0, so it leads the best row; tobeapproved_3 has 20 and
        // would lead if unapproved rows were counted, so 2 items with approved_2 first show it is
        // left out.
        HomescreenScreens.store("approved_1", "1", "Plain", 200);
        HomescreenScreens.store("approved_2", "1", "Liked", 100).put("views", 9);
        HomescreenScreens.store("tobeapproved_3", "2", "Waiting", 300).put("views", 20);

        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        // The best row can arrive after the homescreen rows, so the wait also needs view type 0 at
        // position 0.
        HomescreenScreens.waitFor(() -> HomescreenScreens.count(HomescreenScreens.firstTabList(activity)) > 0 && HomescreenScreens.firstTabList(activity).getAdapter().getItemViewType(0) == 0);
        RecyclerView best = HomescreenScreens.bound(HomescreenScreens.firstTabList(activity), 0).findViewById(R.id.recyclerview_best);
        assertEquals(2, HomescreenScreens.count(best));

        HomescreenScreens.bound(best, 0).findViewById(R.id.maskableframelayout).performClick();
        assertEquals("approved_2", activity.pendingIntent.getStringExtra("id"));
    }

    /** The homescreen rows the first tab's adapter holds (no best carousel, no banners). */
    private static int homescreenRows(HomescreenActivity activity) {
        RecyclerView list = HomescreenScreens.firstTabList(activity);
        int rows = 0;
        for (int position = 0; position < HomescreenScreens.count(list); position++) {
            if (list.getAdapter().getItemViewType(position) == 1) rows++;
        }
        return rows;
    }

    /** The first tab, once its loading worker has marked itself done (just after it hands over the list). */
    private static HomescreenTabFragment loaded(HomescreenActivity activity) throws InterruptedException {
        // The tab with a view is the one on screen; get() throws if no such fragment exists.
        HomescreenTabFragment tab = (HomescreenTabFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof HomescreenTabFragment && fragment.getView() != null).findFirst().get();
        HomescreenScreens.waitFor(() -> !tab.homescreenFetchState.isRunning());
        return tab;
    }

    @Test
    public void reachingTheLastRowLoadsTheNextPage() throws Exception {
        // Datetimes 1 to 25; the test expects a first page of 20 rows and 25 once the second page
        // is added.
        for (int i = 1; i <= 25; i++) HomescreenScreens.store("approved_" + i, "1", "Home " + i, i);

        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        // the rows as the first page leaves them (a best row that comes after it may let the list's
        // layout reach the last row and load the next page at once)
        int[] firstPage = new int[1];
        // The array lets the lambda keep the count it saw when the rows first appeared, before a
        // second page could add more.
        HomescreenScreens.waitFor(() -> (firstPage[0] = homescreenRows(activity)) > 0);
        assertEquals(20, firstPage[0]);

        // Waiting for the first fetch to end keeps the scroll from racing it.
        loaded(activity);
        RecyclerView list = HomescreenScreens.firstTabList(activity);
        // Scrolling to the last position and laying the list out on a 1080x1920 area brings the
        // last row into layout, which is what must start the next page.
        list.scrollToPosition(HomescreenScreens.count(list) - 1);
        HomescreenScreens.laidOut(list);
        HomescreenScreens.waitFor(() -> homescreenRows(activity) > 20);
        assertEquals(25, homescreenRows(activity));
    }

    @Test
    public void pullingToRefreshListsAHomescreenPublishedSince() throws Exception {
        HomescreenScreens.store("approved_1", "1", "Older", 100);
        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        HomescreenScreens.waitFor(() -> homescreenRows(activity) > 0);
        assertEquals(1, homescreenRows(activity));

        HomescreenTabFragment tab = loaded(activity);
        // Stored only after the first load, so only a new request can list it.
        HomescreenScreens.store("approved_2", "1", "Newer", 200);
        // the pull comes a while (past the forced-refresh interval) after the list was loaded
        tab.homescreenFetchState.setRefreshTime(System.currentTimeMillis() - activity.getResources().getInteger(R.integer.serverurl_force_refresh) - 1000);
        // The refresh layout is found through the list's parent view.
        SwipeRefreshLayout pull = ((View) HomescreenScreens.firstTabList(activity).getParent()).findViewById(R.id.swiperefreshlayout_homescreentab);
        // onRefresh is reached through the private mListener field, which runs the tab's refresh
        // as a pull would without simulating the touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // One row before and two after: the refresh has fetched approved_2.
        HomescreenScreens.waitFor(() -> homescreenRows(activity) > 1);
        assertEquals(2, homescreenRows(activity));
    }
}
