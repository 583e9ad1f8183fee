/*
 * Two official wallpapers are stored, the home's first tab is loaded and its top row tapped. The
 * card is built from the intent that tap leaves. Clicking the card's image must start the
 * fullscreen pager, which has to hold both wallpapers and start on the tapped one.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.wallpaper.ui.WallpaperTab1Fragment;
import server.TestServer;

/** From the wallpaper home's list to a card and on to its fullscreen pager, which pages through the list the card was opened from. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperFullscreenTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private static RecyclerView officialList(WallpaperActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The view check skips the tab before it is shown, when there is no list to find yet.
            if (fragment instanceof WallpaperTab1Fragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_wallpapertab);
            }
        }
        // A null list counts as zero rows in WallpaperScreens.count, so the waits keep polling
        // until the tab appears.
        return null;
    }

    @Test
    public void theCardsImageOpensAPagerOverTheListItCameFrom() throws Exception {
        WallpaperScreens.store("official_1", "1", "Older", 100);
        // Datetime 200 makes this row the newest, so it is the list's first row.
        WallpaperScreens.store("official_2", "1", "Newer", 200);

        WallpaperActivity home = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        WallpaperScreens.waitFor(() -> WallpaperScreens.count(officialList(home)) > 0);
        // Laying the list out creates its row views, without which
        // findViewHolderForAdapterPosition has nothing to return.
        RecyclerView list = WallpaperScreens.laidOut(officialList(home));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.materialcardview).performClick();
        // The tap leaves the card's intent in the home's pendingIntent field, and the card is
        // built from it.
        Intent cardIntent = home.pendingIntent;

        WallpaperCard card = Robolectric.buildActivity(WallpaperCard.class, cardIntent).setup().get();
        // Waiting for official_2's views confirms the card opened the tapped, newest wallpaper and
        // finished its request.
        WallpaperScreens.waitFor(() -> TestServer.store().table("wallpaper").first("id", "official_2").optInt("views") > 0);
        card.findViewById(R.id.imageview_wallpapercard).performClick();
        Intent pagerIntent = shadowOf(card).getNextStartedActivity();
        assertNotNull(pagerIntent);
        assertEquals(WallpaperFullscreenActivity.class.getName(), pagerIntent.getComponent().getClassName());

        WallpaperFullscreenActivity pager = Robolectric.buildActivity(WallpaperFullscreenActivity.class, pagerIntent).setup().get();
        ViewPager2 pages = pager.findViewById(R.id.viewpager_fullscreenwallpaper);
        // The pager fills its adapter from a load of its own, so it is polled until both pages are
        // there.
        WallpaperScreens.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
        assertEquals(2, pages.getAdapter().getItemCount());
        // the newest, the row tapped, is the page shown
        assertEquals(0, pages.getCurrentItem());
    }
}
