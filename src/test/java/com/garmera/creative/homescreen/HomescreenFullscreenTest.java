package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.TimestampedPreferences;
import app.homescreen2.HomescreenTabFragment;
import server.TestServer;

/**
 * From the home list to a card and on to its fullscreen pager, which pages through the list the
 * card was opened from.
 */
@RunWith(RobolectricTestRunner.class)
public class HomescreenFullscreenTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private static RecyclerView firstTabList(HomescreenActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomescreenTabFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_homescreentab);
            }
        }
        return null;
    }

    /** Two stored homescreens; the home list's first opens its card, whose image asks for the pager. */
    private static Intent pagerIntent() throws Exception {
        HomescreenScreens.store("approved_1", "1", "Older", 100);
        HomescreenScreens.store("approved_2", "1", "Newer", 200);

        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        HomescreenScreens.waitFor(() -> HomescreenScreens.count(firstTabList(home)) > 0);
        RecyclerView list = firstTabList(home);
        View first = null;
        for (int position = 0; first == null && position < HomescreenScreens.count(list); position++) {
            if (list.getAdapter().getItemViewType(position) == 1) first = HomescreenScreens.bound(list, position).findViewById(R.id.materialcardview_homescreen);
        }
        first.performClick();
        Intent cardIntent = home.pendingIntent;

        HomescreenCard card = Robolectric.buildActivity(HomescreenCard.class, cardIntent).setup().get();
        HomescreenScreens.waitFor(() -> false);
        card.findViewById(R.id.imageview_homescreencard).performClick();
        Intent pagerIntent = shadowOf(card).getNextStartedActivity();
        assertNotNull(pagerIntent);
        assertEquals(HomescreenFullscreenActivity.class.getName(), pagerIntent.getComponent().getClassName());
        return pagerIntent;
    }

    @Test
    public void theCardsImageOpensAPagerOverTheListItCameFrom() throws Exception {
        HomescreenFullscreenActivity pager = Robolectric.buildActivity(HomescreenFullscreenActivity.class, pagerIntent()).setup().get();
        ViewPager2 pages = pager.findViewById(R.id.viewpager_fullscreenhomescreen);
        HomescreenScreens.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
        assertEquals(2, pages.getAdapter().getItemCount());
    }

    /**
     * A free user's swipes in the pager are counted; a drag that starts at the limit offers the
     * rewarded ad or the purchase, and the watched ad starts the count again. The offer needs the
     * ad to have come: with an ad stand-in that sends none, the drag offers nothing.
     */
    @Test
    public void aFreeUserSwipingPastTheLimitIsOfferedTheRewardedAdOrThePurchase() throws Exception {
        Intent intent = pagerIntent();
        Context context = RuntimeEnvironment.getApplication();
        // the last ad two minutes ago: none due by time, the skip after it over
        TimestampedPreferences ads = new TimestampedPreferences(context, context.getString(R.string.sharedpreferences_interstitialrewardedcounter_file));
        ads.putString(context.getString(R.string.sharedpreferences_interstitialrewardedcounterlastshow_key), String.valueOf(System.currentTimeMillis() - 120000));
        ads.putString(context.getString(R.string.sharedpreferences_interstitialrewardedcounterskipnext_key), String.valueOf(context.getResources().getInteger(R.integer.booleantype_false)));
        // a few pages short of the limit since: the pager asks for the next ad as it starts
        TimestampedPreferences counter = new TimestampedPreferences(context, context.getString(R.string.sharedpreferences_intentcounter_file));
        String count = context.getString(R.string.sharedpreferences_intentcounter_key);
        int limit = context.getResources().getInteger(R.integer.intentcounter_showlimit);
        counter.putString(count, String.valueOf(limit - 3));

        HomescreenFullscreenActivity pager = Robolectric.buildActivity(HomescreenFullscreenActivity.class, intent).setup().get();
        ViewPager2 pages = pager.findViewById(R.id.viewpager_fullscreenhomescreen);
        HomescreenScreens.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
        // on screen, the pager selects its first page (a page the user sees counts as well)
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        Dialog before = ShadowDialog.getLatestDialog();

        // under the limit a swipe is counted and offers nothing (the list arriving from the server
        // may select a page too)
        for (int counted = Integer.parseInt(counter.getString(count)); counted < limit; counted = Integer.parseInt(counter.getString(count))) {
            swipe(pages, 1 - pages.getCurrentItem());
            assertSame(before, ShadowDialog.getLatestDialog());
            assertTrue(Integer.parseInt(counter.getString(count)) > counted);
        }

        // at the limit, with an ad loaded, a drag offers it
        HomescreenScreens.waitFor(() -> pager.interstitialRewardedSecondary.isAdReady());
        pages.beginFakeDrag();
        Dialog offer = ShadowDialog.getLatestDialog();
        pages.endFakeDrag();
        assertTrue(offer.isShowing());
        assertNotNull(offer.findViewById(R.id.buttonbuy_rewardedvideo));
        offer.findViewById(R.id.buttonwatch_rewardedvideo).performClick();
        HomescreenScreens.waitFor(() -> "0".equals(counter.getString(count)));
        assertFalse(offer.isShowing());
        assertEquals("0", counter.getString(count));
    }

    /** A finger's drag of one page width towards the page, and the pager settling on it. */
    private static void swipe(ViewPager2 pages, int page) throws InterruptedException {
        pages.beginFakeDrag();
        pages.fakeDragBy(page > pages.getCurrentItem() ? -1080 : 1080);
        pages.endFakeDrag();
        HomescreenScreens.waitFor(() -> pages.getCurrentItem() == page && pages.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
        assertEquals(page, pages.getCurrentItem());
    }
}
