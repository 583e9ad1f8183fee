/*
 * Loads the wallpaper home with more than one page of official rows, scrolls to the end and
 * expects the rest to arrive. Two pull-to-refresh tests backdate the tab's last refresh and call
 * its refresh listener directly. One checks that a wallpaper stored after the first load appears;
 * the other checks that a refresh after paging keeps all 25 rows. The tab and list helpers return
 * null until the first tab has a view, and wallpaperRows counts that as zero.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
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

import app.wallpaper.ui.WallpaperTab1Fragment;
import server.TestServer;

/** The wallpaper home's first tab pages on scroll (a page is serverurl_scrolllimit rows) and a pull to refresh lists what was published since. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHomePagingTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** The first tab, once it is shown. */
    private static WallpaperTab1Fragment tab(WallpaperActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WallpaperTab1Fragment && fragment.getView() != null) return (WallpaperTab1Fragment) fragment;
        }
        return null;
    }

    private static RecyclerView list(WallpaperActivity activity) {
        WallpaperTab1Fragment tab = tab(activity);
        return tab == null ? null : tab.getView().findViewById(R.id.recyclerview_wallpapertab);
    }

    /** The wallpaper rows the first tab's adapter holds (banner rows left out). */
    private static int wallpaperRows(WallpaperActivity activity) {
        RecyclerView list = list(activity);
        int rows = 0;
        for (int position = 0; position < WallpaperScreens.count(list); position++) {
            // When the list is null, count returns 0, so the loop never reaches getAdapter and a
            // missing list counts as zero rows.
            if (list.getAdapter().getItemViewType(position) != 1) rows++;
        }
        return rows;
    }

    @Test
    public void reachingTheLastRowLoadsTheNextPage() throws Exception {
        // Twenty-five rows with datetimes 1 to 25; the assertions assume one page holds fewer than
        // that.
        for (int i = 1; i <= 25; i++) WallpaperScreens.store("official_" + i, "1", "Wall " + i, i);

        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        int page = activity.getResources().getInteger(R.integer.serverurl_scrolllimit);
        WallpaperScreens.waitFor(() -> wallpaperRows(activity) > 0);
        // The first load brings exactly one page.
        assertEquals(page, wallpaperRows(activity));

        // The scroll waits until the first load is no longer running, so the next-page request
        // follows a finished load.
        WallpaperScreens.waitFor(() -> !tab(activity).cacheState.isRunning());
        RecyclerView list = list(activity);
        list.scrollToPosition(WallpaperScreens.count(list) - 1);
        // Laying out after the scroll binds the last row, and that binding is what asks for the
        // next page.
        WallpaperScreens.laidOut(list);
        WallpaperScreens.waitFor(() -> wallpaperRows(activity) > page);
        assertEquals(25, wallpaperRows(activity));
    }

    @Test
    public void pullingToRefreshListsAWallpaperPublishedSince() throws Exception {
        WallpaperScreens.store("official_1", "1", "Older", 100);
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        WallpaperScreens.waitFor(() -> wallpaperRows(activity) > 0);
        assertEquals(1, wallpaperRows(activity));

        WallpaperTab1Fragment tab = tab(activity);
        WallpaperScreens.waitFor(() -> !tab.cacheState.isRunning());
        // official_2 is stored only after the first load is done, so it can reach the list only
        // through the refresh.
        WallpaperScreens.store("official_2", "1", "Newer", 200);
        // the pull comes a while (past the forced-refresh interval) after the list was loaded
        tab.cacheState.setRefresh(System.currentTimeMillis() - activity.getResources().getInteger(R.integer.serverurl_force_refresh) - 1000);
        SwipeRefreshLayout pull = ((View) list(activity).getParent()).findViewById(R.id.swiperefreshlayout_wallpapertab);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, doing what a finished pull gesture would trigger.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        WallpaperScreens.waitFor(() -> wallpaperRows(activity) > 1);
        // Two rows: the older one kept and the newer one added by the refresh.
        assertEquals(2, wallpaperRows(activity));
    }

    @Test
    public void pullingToRefreshAfterTheNextPageKeepsEveryLoadedWallpaper() throws Exception {
        for (int i = 1; i <= 25; i++) WallpaperScreens.store("official_" + i, "1", "Wall " + i, i);
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        WallpaperScreens.waitFor(() -> wallpaperRows(activity) > 0);
        WallpaperTab1Fragment tab = tab(activity);
        WallpaperScreens.waitFor(() -> !tab.cacheState.isRunning());
        RecyclerView list = list(activity);
        list.scrollToPosition(WallpaperScreens.count(list) - 1);
        WallpaperScreens.laidOut(list);
        // The wait asks for exactly 25 rows, so both pages are in before the refresh.
        WallpaperScreens.waitFor(() -> wallpaperRows(activity) == 25);

        long stale = System.currentTimeMillis() - activity.getResources().getInteger(R.integer.serverurl_force_refresh) - 1000;
        tab.cacheState.setRefresh(stale);
        SwipeRefreshLayout pull = ((View) list.getParent()).findViewById(R.id.swiperefreshlayout_wallpapertab);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // A refresh stamp newer than the backdated one shows the refresh has finished.
        WallpaperScreens.waitFor(() -> tab.cacheState.getRefresh() > stale);
        // The refresh must not cut the list back to its first page, so all 25 rows stay.
        assertEquals(25, wallpaperRows(activity));
    }
}
