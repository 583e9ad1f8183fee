/*
 * Exercises the mockup screens against the TestServer, from the rows seeded in it to what each
 * screen shows. start clears the mockup table and seeds two approved mockups and one id prefixed
 * "tobeapproved_", so the home lists and the approve queue can be told apart by count. signIn
 * writes a user to the server and to the app's session with the same id, session and
 * authorization. Screens load on background threads, so tests poll with waitUntil (which also runs
 * posted main-thread work), and loading and the refresh test read private thread fields by
 * reflection to know when a fetch started or ended. The last two tests use MockupUtility directly,
 * with no server work.
 */
package com.garmera.creative.mockup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.IntroState;
import app.core.SettingsPreferences;
import app.mockup.home.MockupHomeFragment;
import app.mockup.home.MockupHomeTab2;
import app.mockup2.Mockup;
import app.mockup2.MockupUtility;
import app.session.SignInManager;
import app.session.SignInSession;

import com.garmera.creative.R;
import com.garmera.creative.activity.IntroActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.TestServer;

/** The mockup screens against the running server stand-in, from the data they show. */
@RunWith(RobolectricTestRunner.class)
public class MockupJobsTest {

    /**
     * The application context, set in start and used for preferences, sessions and resources.
     */
    private Context context;

    @Before
    public void start() throws Exception {
        TestServer.start();
        // The table is emptied so the counts asserted below come only from the rows these tests
        // insert.
        TestServer.store().table("mockup").clear();
        context = RuntimeEnvironment.getApplication();
        mockup("approved_1", "u1", 100, "First");
        mockup("approved_2", "u1", 200, "Second");
        // Of the three seeded rows, this is the only one whose id is not prefixed "approved_", and
        // the approve queue test expects it as the only item.
        mockup("tobeapproved_3", "u1", 300, "Waiting");
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Inserts a minimal row with an empty url and thumb and zero views; the datetime lets the rows
     * be told apart by time.
     */
    private static void mockup(String id, String user, long datetime, String title) throws Exception {
        TestServer.store().table("mockup").insert(new JSONObject().put("id", id).put("user", user).put("datetime", datetime)
                .put("title", title).put("url", "").put("thumb", "").put("views", 0));
    }

    /** A signed-in user of that authorization, as the stand-in and the app's session both know it. */
    private void signIn(String id, int authorization) throws Exception {
        // The server's session "s-" + id is the same string given to SignInSession below, and the
        // names follow the same "N"/"n" + id pattern as on the app side.
        TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", id + "@example.org")
                .put("session", "s-" + id).put("authorization", authorization).put("creativename", "N" + id)
                .put("creativenickname", "n" + id));
        SignInSession session = new SignInSession(context);
        session.setSession("s-" + id);
        session.setEmail(id + "@example.org");
        session.setId(id);
        SignInManager manager = new SignInManager(context);
        manager.setCreativeName("N" + id);
        manager.setCreativeNickname("n" + id);
        // Authorization is set on both sides; 0 is used for ordinary users, and the approve queue
        // test uses 2.
        manager.setAuthorization(authorization);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the card's load thread (its first read from the server) still runs. */
    static boolean loading(MockupCard card) {
        try {
            java.lang.reflect.Field field = MockupCard.class.getDeclaredField("loadThread");
            field.setAccessible(true);
            Thread thread = (Thread) field.get(card);
            return thread != null && thread.isAlive();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int items(RecyclerView list) {
        // Counts 0 while the list or its adapter is not there yet, so waitUntil conditions can be
        // polled before the screen has built them.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void theStartOpensTheMockupHomeWhichListsTheApprovedMockupsOnly() throws Exception {
        // The home setting 4 selects the mockups; the intro, seen before, goes straight home.
        new SettingsPreferences(context).setHome(4);
        new IntroState(context).markIntroSeen();
        // With the intro marked seen, the intro activity only starts the next screen, which
        // shadowOf reads back as its next started activity.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MockupHomeActivity.class.getName(), next.getComponent().getClassName());

        // The home is built from the intro's own intent, so whatever extras the intro passes reach
        // it.
        MockupHomeActivity home = Robolectric.buildActivity(MockupHomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = null;
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof MockupHomeFragment) list = page.requireView().findViewById(R.id.recyclerview_mockuphometab);
        }
        // A final copy of list, so the lambda below can use it.
        RecyclerView recent = list;
        waitUntil(() -> items(recent) >= 2);
        // The adapter counts banner rows too, one for each full group of the resource's show value
        // among the mockups. Two of the three seeded rows are approved, and with integer division
        // fewer mockups than the show value add no banner.
        int banners = 2 / context.getResources().getInteger(R.integer.viewholderbanner_large_show);
        assertEquals(2 + banners, items(recent));
    }

    @Test
    public void aPullToRefreshAfterALoadedPageKeepsTheScrolledMockups() throws Exception {
        // Adds 23 approved rows (i from 10 to 32), which with approved_1 and approved_2 makes 25
        // approved mockups.
        for (int i = 10; i < 33; i++) mockup("approved_" + i, "u1", 1000 + i, "M" + i);
        new SettingsPreferences(context).setHome(4);
        new IntroState(context).markIntroSeen();
        Intent next = shadowOf(Robolectric.buildActivity(IntroActivity.class).setup().get()).getNextStartedActivity();
        MockupHomeActivity home = Robolectric.buildActivity(MockupHomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MockupHomeFragment recent = null;
        for (Fragment page : home.getSupportFragmentManager().getFragments())
            if (page instanceof MockupHomeFragment) recent = (MockupHomeFragment) page;
        MockupHomeFragment tab = recent;
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerview_mockuphometab);
        int show = context.getResources().getInteger(R.integer.viewholderbanner_large_show);
        // The first page holds 20 mockups plus 20 / show banners.
        waitUntil(() -> items(list) >= 20 + 20 / show);
        // the next page: 25 approved mockups in all
        waitUntil(() -> { tab.loadMoreMockups(); return items(list) >= 25 + 25 / show; });
        assertEquals(25 + 25 / show, items(list));

        // an edit since the last read lets the pull fetch again; the pull asks for all 25
        home.dataChangeTracker.setLastEditRefresh(System.currentTimeMillis() + 1000);
        // The tab's initThread is captured before the pull, so a newly started fetch can be told
        // apart from the first load.
        java.lang.reflect.Field thread = MockupHomeFragment.class.getDeclaredField("initThread");
        thread.setAccessible(true);
        Object before = thread.get(tab);
        // Calls the SwipeRefreshLayout's private mListener directly, which runs the same refresh a
        // pull gesture would, without simulating touches.
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(
                tab.requireView().findViewById(R.id.swiperefreshlayout_mockuphometab))).onRefresh();
        Thread fetch = (Thread) thread.get(tab);
        // A new thread object proves the pull actually started a fetch and was not skipped.
        assertTrue(fetch != null && fetch != before);
        waitUntil(() -> !fetch.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        // After the fetch ends and its posted work runs, the list still shows all 25 mockups with
        // their banners, not just a first page of 20.
        assertEquals(25 + 25 / show, items(list));
    }

    @Test
    public void theFavouritesTabLoadsItsNextPageWithoutGrowingTheShownOne() throws Exception {
        signIn("f1", 0);
        // Adds 25 approved mockups (i from 10 to 34), each marked favourite by f1; approved_1 and
        // approved_2 are not favourites, so the tab's total is 25.
        for (int i = 10; i < 35; i++) {
            mockup("approved_" + i, "u1", 1000 + i, "M" + i);
            TestServer.store().table("favoritemockup").insert(new JSONObject().put("mockup", "approved_" + i).put("user", "f1").put("datetime", 1000 + i));
        }
        new SettingsPreferences(context).setHome(4);
        new IntroState(context).markIntroSeen();
        Intent next = shadowOf(Robolectric.buildActivity(IntroActivity.class).setup().get()).getNextStartedActivity();
        MockupHomeActivity home = Robolectric.buildActivity(MockupHomeActivity.class, next).setup().get();
        ((com.google.android.material.navigation.NavigationBarView) home.findViewById(R.id.bottom_navigation_mockup)).setSelectedItemId(R.id.page_mockup_favorite);
        // A one-element array, so the lambda can store the fragment it finds.
        MockupHomeTab2[] favourites = new MockupHomeTab2[1];
        waitUntil(() -> {
            for (Fragment page : home.getSupportFragmentManager().getFragments())
                if (page instanceof MockupHomeTab2 && page.getView() != null) favourites[0] = (MockupHomeTab2) page;
            return favourites[0] != null;
        });
        RecyclerView list = favourites[0].requireView().findViewById(R.id.recyclerview_mockuphometab);
        int show = context.getResources().getInteger(R.integer.viewholderbanner_large_show);
        waitUntil(() -> items(list) >= 20 + 20 / show);
        // The adapter showing the first page is kept, to check after paging that its row count did
        // not change.
        RecyclerView.Adapter<?> firstPage = list.getAdapter();
        waitUntil(() -> { favourites[0].loadMore(); return items(list) >= 25 + 25 / show; });
        assertEquals(25 + 25 / show, items(list));
        // the adapter shown with the first page keeps its rows: the next page went to a new list
        assertEquals(20 + 20 / show, firstPage.getItemCount());
    }

    @Test
    public void cardLikesTheMockupOnTheServer() throws Exception {
        // u9 is signed in, so the like is sent as that user.
        signIn("u9", 0);
        Mockup mockup = new MockupUtility(context).parseMockup(new JSONObject()
                .put("id", "approved_1").put("user", "u1").put("datetime", 100).put("url", "").put("thumb", "")
                .put("title", "First").put("text", "A phone").put("tags", "").put("colorpalette", 0).put("width", 0)
                .put("height", 0).put("screenresolution", "1080x1920").put("lefttopx", 0).put("lefttopy", 0)
                .put("righttopx", 0).put("righttopy", 0).put("leftbottomx", 0).put("leftbottomy", 0)
                .put("rightbottomx", 0).put("rightbottomy", 0).put("transparentbackground", 0)
                .put("screenshotwidth", 0).put("screenshotheight", 0).put("screenshotcornerx", 0)
                .put("screenshotcornery", 0).put("views", 0), null);
        Intent intent = new MockupUtility(context).mockupToIntent(mockup);
        intent.setClass(context, MockupCard.class);
        MockupCard card = Robolectric.buildActivity(MockupCard.class, intent).setup().get();

        // The title comes from the intent extras, so it shows without waiting for the server.
        assertEquals("First", ((TextView) card.findViewById(R.id.textviewtitle_mockupcard)).getText().toString());
        // Opening the card records a view on the server; this waits for that row.
        waitUntil(() -> !TestServer.store().table("viewmockup").all().isEmpty());
        // the card's first read (author, like count, own like) ends before the like is sent
        waitUntil(() -> !loading(card));
        card.findViewById(R.id.button_like).performClick();
        // The like row for u9 is awaited on the server, and then exactly one like is stored for
        // approved_1.
        waitUntil(() -> !TestServer.store().table("likemockup").find("user", "u9").isEmpty());
        assertEquals(1, TestServer.store().table("likemockup").find("mockup", "approved_1").size());
        // The card's liked flag and its shown count of 1 are updated on the main thread, so both
        // are polled together.
        waitUntil(() -> card.liked && "1".equals(((TextView) card.findViewById(R.id.textview_viewlike)).getText().toString()));
        assertEquals("1", ((TextView) card.findViewById(R.id.textview_viewlike)).getText().toString());
    }

    @Test
    public void approveQueueShowsTheWaitingMockupsToModerators() throws Exception {
        signIn("m1", 2);
        // m1 has authorization 2, and the queue is expected to show it the waiting mockups.
        MockupApprove approve = Robolectric.buildActivity(MockupApprove.class).setup().get();
        RecyclerView list = approve.findViewById(R.id.recyclerview_approvemockup);
        waitUntil(() -> items(list) >= 1);
        // Only tobeapproved_3 is waiting; the two approved rows stay out of the queue.
        assertEquals(1, items(list));
    }

    @Test
    public void aMockupKeepsItsFieldsFromTheServerThroughTheCardsBundle() throws Exception {
        MockupUtility utility = new MockupUtility(context);
        // Almost every field has its own distinct value, so a field lost or swapped on the way
        // through the bundle changes a checked result.
        Mockup fromServer = utility.parseMockup(new JSONObject("{\"id\":\"approved_7\",\"user\":\"u1\",\"datetime\":5,"
                + "\"url\":\"http://h/m.png\",\"thumb\":\"http://h/t.png\",\"title\":\"T\",\"text\":\"X\",\"tags\":\"a\","
                + "\"colorpalette\":7,\"width\":10,\"height\":20,\"screenresolution\":\"1x2\",\"lefttopx\":1,\"lefttopy\":2,"
                + "\"righttopx\":3,\"righttopy\":4,\"leftbottomx\":5,\"leftbottomy\":6,\"rightbottomx\":7,\"rightbottomy\":8,"
                + "\"transparentbackground\":1,\"screenshotwidth\":9,\"screenshotheight\":11,\"screenshotcornerx\":12,"
                + "\"screenshotcornery\":13,\"views\":14}"), null);
        // The round trip a card's extras take: toBundle, then mockupFromBundle.
        Mockup inCard = utility.mockupFromBundle(utility.toBundle(fromServer));
        assertEquals("approved_7", inCard.getId());
        assertEquals("u1", inCard.getUser());
        assertEquals("http://h/m.png", inCard.getUrl());
        // rightbottomy 8 comes back as getCorner4Y, colorpalette 7 as getColor,
        // transparentbackground 1 as true, and views 14 as getClampedViews.
        assertEquals(8, inCard.getCorner4Y());
        assertEquals(7, inCard.getColor());
        assertTrue(inCard.isTransparentBackground());
        assertEquals(14, inCard.getClampedViews());
        assertTrue(utility.isValid(inCard));
    }

    @Test
    public void aDeletedOrIdlessMockupIsNotShown() {
        MockupUtility utility = new MockupUtility(context);
        Mockup deleted = new Mockup(context);
        // The id is the deleted-type string from resources followed by "4".
        deleted.setMockupId(context.getString(R.string.mockuptype_deleted) + "4");
        assertFalse(utility.isValid(deleted));
        // A fresh Mockup with no id, and null itself, are both invalid as well.
        assertFalse(utility.isValid(new Mockup(context)));
        assertFalse(utility.isValid(null));
    }
}
