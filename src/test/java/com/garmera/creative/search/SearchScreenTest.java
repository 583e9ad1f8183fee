package com.garmera.creative.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.MultiAutoCompleteTextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.mockup.MockupCard;
import com.garmera.creative.ringtones.RingtonesCard;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.search.SearchHomescreenFragment;
import app.search.SearchMockupFragment;
import app.search.SearchPostsFragment;
import app.search.SearchRingtonesFragment;
import app.search.SearchTabFragment;
import app.search.SearchUsersFragment;
import server.TestServer;

/** The search screen as the home's search button opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** Runs the main looper until the condition holds (the tabs load on their own threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 240 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the search screen's tab of that type, once the pager made it; else null. */
    private static RecyclerView list(SearchActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) return fragment.getView().findViewById(R.id.recyclerview_searchtab);
        }
        return null;
    }

    /** Waits until no tab the pager made shows its loading spinner (their first loads are done). */
    private static void settle(SearchActivity activity) throws InterruptedException {
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.getView() == null) continue;
                SwipeRefreshLayout spinner = fragment.getView().findViewById(R.id.swiperefreshlayout_searchtab);
                if (spinner != null && spinner.isRefreshing()) return false;
            }
            return true;
        });
    }

    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The list laid out on a phone-sized area, so its rows exist and are bound. */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static SearchActivity openFromHome() {
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_search);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, search).setup().get();
    }

    private static void search(SearchActivity activity, String query) throws Exception {
        settle(activity);
        MultiAutoCompleteTextView field = activity.findViewById(R.id.mactextview_searchactivity);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps the view of the tab's first row and answers what that opened. */
    private static Intent open(SearchActivity activity, RecyclerView list, int view) {
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(view).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        return opened;
    }

    private static RecyclerView showTab(SearchActivity activity, int position, Class<? extends Fragment> tab, int rows) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tablayout_searchactivity)).getTabAt(position).select();
        waitFor(() -> count(list(activity, tab)) == rows);
        return list(activity, tab);
    }

    @Test
    public void aDueAdIsOfferedAndTheCardOpensOnceItIsWatched() throws Exception {
        SearchData.wallpaper("user_1", "Harbour", 100);
        SearchActivity activity = openFromHome();
        search(activity, "harbour");
        View card = laidOut(showTab(activity, 2, SearchTabFragment.class, 1)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.materialcardview);

        // a free user who has seen no ad yet: the tap offers the rewarded video first
        card.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonwatch_rewardedvideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WallpaperCard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the watched ad counts as shown: the next tap opens at once
        card.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void everyTabListsOnlyItsRowsThatMatchTheQueryAndOpensThem() throws Exception {
        // as the app's start (IntroActivity) leaves it: an ad counted as just shown, none due yet
        new ads.InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
        SearchData.user("11", "seaside_ann", 0);
        SearchData.user("12", "mountain_bob", 0);
        SearchData.post("approved_1", "Seaside morning", 100);
        SearchData.post("approved_2", "City", 100);
        SearchData.wallpaper("user_3", "Seaside", 100);
        SearchData.ringtone("official_4", "Seaside waves", 100);
        SearchData.ringtone("official_5", "Bells", 100);
        SearchData.homescreen("user_6", "Seaside launcher", 100);
        SearchData.homescreen("user_7", "Plain", 100);
        SearchData.mockup("approved_8", "Seaside frame", 100);
        SearchData.mockup("approved_9", "Desk", 100);

        SearchActivity activity = openFromHome();
        search(activity, "SEASIDE");

        Intent author = open(activity, showTab(activity, 0, SearchUsersFragment.class, 1), R.id.layoutuser_community);
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("11", author.getStringExtra("id"));
        assertEquals(CommunityPost.class.getName(), open(activity, showTab(activity, 1, SearchPostsFragment.class, 1), R.id.cardview_layout).getComponent().getClassName());
        assertEquals(WallpaperCard.class.getName(), open(activity, showTab(activity, 2, SearchTabFragment.class, 1), R.id.materialcardview).getComponent().getClassName());
        assertEquals(RingtonesCard.class.getName(), open(activity, showTab(activity, 3, SearchRingtonesFragment.class, 1), R.id.rv_small).getComponent().getClassName());
        assertEquals(HomescreenCard.class.getName(), open(activity, showTab(activity, 4, SearchHomescreenFragment.class, 1), R.id.materialcardview_homescreen).getComponent().getClassName());
        assertEquals(MockupCard.class.getName(), open(activity, showTab(activity, 5, SearchMockupFragment.class, 1), R.id.materialcardview_mockup).getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextOne() throws Exception {
        for (int i = 0; i < 25; i++) {
            SearchData.wallpaper("user_" + (100 + i), "Harbour " + i, 1000 - i);
            SearchData.post("approved_" + (200 + i), "Harbour " + i, 1000 - i);
            SearchData.mockup("approved_" + (300 + i), "Harbour " + i, 1000 - i);
            SearchData.user(String.valueOf(400 + i), "harbour_" + i, 0);
            SearchData.ringtone("official_" + (500 + i), "Harbour " + i, 1000 - i);
            SearchData.homescreen("user_" + (600 + i), "Harbour " + i, 1000 - i);
        }

        SearchActivity activity = openFromHome();
        search(activity, "harbour");
        // 20 wallpapers (one page) and their 2 banner rows, then all 25 and their banners
        nextPage(activity, 2, SearchTabFragment.class, 22, 27);
        nextPage(activity, 1, SearchPostsFragment.class, 22, 27);
        nextPage(activity, 5, SearchMockupFragment.class, 22, 27);
        // users and ringtones have a banner row after every 8
        nextPage(activity, 0, SearchUsersFragment.class, 22, 28);
        nextPage(activity, 3, SearchRingtonesFragment.class, 22, 28);
        nextPage(activity, 4, SearchHomescreenFragment.class, 22, 27);
    }

    /**
     * Scrolls the tab's first page to its end until the next page shows. The list that the first
     * page's adapter holds is not grown under it off the main thread: it keeps its rows.
     */
    private static void nextPage(SearchActivity activity, int position, Class<? extends Fragment> tab, int rows, int more) throws Exception {
        RecyclerView list = showTab(activity, position, tab, rows);
        RecyclerView.Adapter<?> firstPage = list.getAdapter();
        laidOut(list).scrollToPosition(rows - 1);
        laidOut(list);
        waitFor(() -> count(list) == more);
        assertEquals(more, count(list));
        assertEquals(rows, firstPage.getItemCount());
    }

    @Test
    public void theFieldDropsWhatIsNeitherLetterDigitUnderscoreNorSpace() throws Exception {
        SearchActivity activity = openFromHome();
        MultiAutoCompleteTextView field = activity.findViewById(R.id.mactextview_searchactivity);

        field.setText("seaside");
        field.setSelection(3);
        field.getText().insert(3, "#,");

        // the two characters go and the cursor stays where they were typed
        assertEquals("seaside", field.getText().toString());
        assertEquals(3, field.getSelectionEnd());
    }
}
