/*
 * Exercises a mockup card's favourite button, its likes count, the fullscreen pager opened from
 * the home list, and a moderator's approval from the queue, all under Robolectric against
 * TestServer's tables. start seeds one mockup, approved_1, and four users, then signs in as u9 by
 * writing the session and sign-in data the app reads. Each test builds the activities under test
 * and polls with waitUntil while idling the main looper. It then checks both the views and the
 * rows in TestServer's store.
 */
package com.garmera.creative.mockup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.core.SettingsPreferences;
import app.mockup.home.MockupHomeFragment;

import app.session.SignInManager;
import app.session.SignInSession;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.TestServer;

/** The favourite, the likes list and the fullscreen pager a mockup's card opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MockupCardActionsTest {

    private Context context;

    @Before
    public void start() throws Exception {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        TestServer.store().table("mockup").insert(new JSONObject().put("id", "approved_1").put("user", "u1").put("datetime", 100)
                .put("title", "First").put("url", "").put("thumb", "").put("views", 0));
        // u1 owns the mockup, u2 and u3 like it in the likes test, and u9 is the signed-in user.
        // Each user gets session s-<id> and nickname n<id>, which the likes test reads back as nu2
        // and nu3.
        for (String id : new String[]{"u1", "u2", "u3", "u9"}) {
            TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", id + "@example.org")
                    .put("session", "s-" + id).put("authorization", 0).put("creativename", "N" + id).put("creativenickname", "n" + id));
        }
        // The session and manager hold the same id, session and names as u9's stored row, so the
        // signed-in user matches that row.
        SignInSession session = new SignInSession(context);
        session.setEmail("u9@example.org");
        session.setId("u9");
        session.setSession("s-u9");
        SignInManager manager = new SignInManager(context);
        manager.setCreativeName("Nu9");
        manager.setCreativeNickname("nu9");
        // as the app's start (IntroActivity) leaves it, signed in: an ad counted as just shown, none due yet
        new ads.InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Runs up to 400 rounds of a 25 ms sleep followed by a looper idle, about 10 s. Unlike waitFor
     * in ImageEditorJobsTest, it sleeps first and does not idle again once the condition holds.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * True when favoritemockup holds a row for approved_1 and the given user.
     */
    private static boolean favorite(String user) {
        return !TestServer.store().table("favoritemockup").where(r -> "approved_1".equals(r.optString("mockup")) && user.equals(r.optString("user"))).isEmpty();
    }

    @Test
    public void theFavouriteIsAddedAndTakenBack() throws Exception {
        MockupCard card = MockupCardCommentTest.openCard(context);
        // The test waits for the view to be recorded in viewmockup and for loading to end, so that
        // the favourite click comes after the card's initial requests.
        waitUntil(() -> !TestServer.store().table("viewmockup").all().isEmpty());
        waitUntil(() -> !MockupJobsTest.loading(card));

        card.findViewById(R.id.button_favorite).performClick();
        // Each click is checked on both sides: the server row and the card's favorite flag must
        // agree.
        waitUntil(() -> favorite("u9") && card.favorite);
        assertTrue(favorite("u9"));
        assertTrue(card.favorite);

        card.findViewById(R.id.button_favorite).performClick();
        waitUntil(() -> !favorite("u9") && !card.favorite);
        assertFalse(favorite("u9"));
        assertFalse(card.favorite);
    }

    /** The nicknames the likes list shows, in order (banner rows have none). */
    private static List<String> nicknames(RecyclerView list) {
        // The list is laid out at 1080 wide and at most 4000 tall so that its rows are bound as
        // children. Children without a textviewusernick_post view are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        List<String> nicknames = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nick = list.getChildAt(i).findViewById(R.id.textviewusernick_post);
            if (nick != null) nicknames.add(nick.getText().toString());
        }
        return nicknames;
    }

    @Test
    public void theLikesCountOpensTheUsersWhoLikeTheMockupNewestFirst() throws Exception {
        // u3's like is newer (datetime 20 against 10), so nu3 is expected before nu2.
        TestServer.store().table("likemockup").insert(new JSONObject().put("mockup", "approved_1").put("user", "u2").put("datetime", 10));
        TestServer.store().table("likemockup").insert(new JSONObject().put("mockup", "approved_1").put("user", "u3").put("datetime", 20));
        MockupCard card = MockupCardCommentTest.openCard(context);
        // A count of 2 shows that the card has loaded both likes before the count is clicked.
        waitUntil(() -> "2".equals(((TextView) card.findViewById(R.id.textview_viewlike)).getText().toString()));

        card.findViewById(R.id.textview_viewlike).performClick();
        // Robolectric only records the launch, so the intent is replayed into a new
        // MockupLikesActivity.
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(MockupLikesActivity.class.getName(), open.getComponent().getClassName());
        MockupLikesActivity likes = Robolectric.buildActivity(MockupLikesActivity.class, open).setup().get();
        waitUntil(() -> nicknames(likes.recyclerView).size() >= 2);
        // Only the first two nicknames are compared because the wait allows for more rows than
        // these.
        assertEquals(List.of("nu3", "nu2"), nicknames(likes.recyclerView).subList(0, 2));
    }

    /**
     * A null adapter counts as 0, so waits can poll before an adapter is set.
     */
    private static int items(RecyclerView.Adapter<?> adapter) {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void theImageOfACardOpenedFromTheHomeListPagesThroughThatList() throws Exception {
        // approved_2, at datetime 200, is newer than approved_1 at 100, so it is expected to be
        // the first row of the home list.
        TestServer.store().table("mockup").insert(new JSONObject().put("id", "approved_2").put("user", "u1").put("datetime", 200)
                .put("title", "Second").put("url", "").put("thumb", "").put("views", 0));
        new SettingsPreferences(context).setHome(4);
        MockupHomeActivity home = Robolectric.buildActivity(MockupHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = null;
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof MockupHomeFragment) list = page.requireView().findViewById(R.id.recyclerview_mockuphometab);
        }
        // The list is copied into an effectively final variable because the lambda below cannot
        // capture list, which is reassigned.
        RecyclerView recent = list;
        waitUntil(() -> items(recent.getAdapter()) >= 2);
        recent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        recent.layout(0, 0, 1080, 4000);
        // Row 0, the newest mockup, is tapped, and the resulting intent is replayed into a
        // MockupCard.
        recent.getChildAt(0).findViewById(R.id.materialcardview_mockup).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MockupCard.class.getName(), open.getComponent().getClassName());

        MockupCard card = Robolectric.buildActivity(MockupCard.class, open).setup().get();
        card.findViewById(R.id.imageview_mockupcard).performClick();
        Intent fullscreen = shadowOf(card).getNextStartedActivity();
        assertEquals(MockupFullscreenActivity.class.getName(), fullscreen.getComponent().getClassName());
        MockupFullscreenActivity pager = Robolectric.buildActivity(MockupFullscreenActivity.class, fullscreen).setup().get();
        ViewPager2 pages = pager.findViewById(R.id.viewpager_fullscreenmockup);
        // The pager is expected to hold both mockups of the home list and to start on the tapped
        // one.
        waitUntil(() -> items(pages.getAdapter()) == 2);
        assertEquals(2, items(pages.getAdapter()));
        // the newest, the row tapped, is the page shown
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void aModeratorApprovesAWaitingMockupFromTheQueue() throws Exception {
        TestServer.store().table("mockup").insert(new JSONObject().put("id", "tobeapproved_3").put("user", "u1").put("datetime", 300)
                .put("title", "Waiting").put("url", "").put("thumb", "").put("views", 0));
        // u9 is raised to authorization 2 both in the users row and in SignInManager, so the
        // server and the app agree. At that level the card's options sheet is expected to show the
        // approve row.
        TestServer.store().table("users").first("id", "u9").put("authorization", 2);
        new SignInManager(context).setAuthorization(2);
        MockupApprove queue = Robolectric.buildActivity(MockupApprove.class).setup().get();
        RecyclerView list = queue.findViewById(R.id.recyclerview_approvemockup);
        waitUntil(() -> items(list.getAdapter()) >= 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        // tobeapproved_3 is the only waiting mockup seeded, so it is row 0 of the queue.
        list.getChildAt(0).findViewById(R.id.materialcardview_mockup).performClick();
        Intent open = shadowOf(queue).getNextStartedActivity();
        assertEquals(MockupCard.class.getName(), open.getComponent().getClassName());

        MockupCard card = Robolectric.buildActivity(MockupCard.class, open).setup().get();
        card.findViewById(R.id.button_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The approve row of the options sheet is clicked, then the positive button of the
        // confirmation AlertDialog.
        View approve = ShadowDialog.getLatestDialog().findViewById(R.id.textviewapprove_mockupcardbottomsheet);
        assertEquals(View.VISIBLE, approve.getVisibility());
        approve.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Approval is expected to store the mockup under approved_3 with its title kept, remove
        // tobeapproved_3 and finish the card.
        waitUntil(() -> TestServer.store().table("mockup").first("id", "approved_3") != null && card.isFinishing());
        assertEquals("Waiting", TestServer.store().table("mockup").first("id", "approved_3").getString("title"));
        assertTrue(TestServer.store().table("mockup").find("id", "tobeapproved_3").isEmpty());
        assertTrue(card.isFinishing());
    }
}
