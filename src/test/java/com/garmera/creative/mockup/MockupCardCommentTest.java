/*
 * Checks the comment list of a mockup's card end to end against the TestServer: posting a comment,
 * then replying to, reporting and removing comments through each row's bottom sheet. start seeds
 * one mockup by u1 and two users, and puts u9 into the app's sign-in state, so u9's comments count
 * as "own" and u1's as another's. openCard, row and sheet build the screen step by step: the card
 * comes from a parsed mockup's intent, rows need a manual layout before they can be found, and the
 * sheet is looked up by its fragment tag. The card reads and writes the server off the main
 * thread, so each step waits with waitUntil before asserting.
 */
package com.garmera.creative.mockup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.mockup.home.MockupCardCommentBottomsheet;
import app.mockup2.Mockup;
import app.mockup2.MockupUtility;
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

import java.util.function.BooleanSupplier;

import server.TestServer;

/** The comments under a mockup's card and the actions of its comment sheet, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MockupCardCommentTest {

    /**
     * Set in start for each test and used to build the app's sessions and the card.
     */
    private Context context;

    @Before
    public void start() throws Exception {
        // The server is started before any table is filled, and stop shuts it down after each
        // test.
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        TestServer.store().table("mockup").insert(new JSONObject().put("id", "approved_1").put("user", "u1").put("datetime", 100)
                .put("title", "First").put("url", "").put("thumb", "").put("views", 0));
        // u1 has an empty session and is only the author of the mockup and the seeded comment;
        // u9's session "s-u9" is the same string the app's SignInSession is given below.
        user("u1", "");
        user("u9", "s-u9");
        // The app signs in as u9 by email, id and session, so the comment posted here is stored
        // with user "u9".
        SignInSession session = new SignInSession(context);
        session.setEmail("u9@example.org");
        session.setId("u9");
        session.setSession("s-u9");
        SignInManager manager = new SignInManager(context);
        // These match what user() gives u9 on the server ("N" + id and "n" + id), so both sides
        // agree on the names.
        manager.setCreativeName("Nu9");
        manager.setCreativeNickname("nu9");
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private static void user(String id, String session) throws Exception {
        TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", id + "@example.org")
                .put("session", session).put("authorization", 0).put("creativename", "N" + id).put("creativenickname", "n" + id));
    }

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s). It returns without failing on timeout, so
     * the assertions after each wait catch a condition that never came true.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling the main looper runs whatever the card's background work posted, such as
            // adapter updates, before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static MockupCard openCard(Context context) throws Exception {
        // Every geometry field is zero and the palette is 0; the id, author and title match the
        // row seeded in start.
        Mockup mockup = new MockupUtility(context).parseMockup(new JSONObject()
                .put("id", "approved_1").put("user", "u1").put("datetime", 100).put("url", "").put("thumb", "")
                .put("title", "First").put("text", "A phone").put("tags", "").put("colorpalette", 0).put("width", 0)
                .put("height", 0).put("screenresolution", "1080x1920").put("lefttopx", 0).put("lefttopy", 0)
                .put("righttopx", 0).put("righttopy", 0).put("leftbottomx", 0).put("leftbottomy", 0)
                .put("rightbottomx", 0).put("rightbottomy", 0).put("transparentbackground", 0)
                .put("screenshotwidth", 0).put("screenshotheight", 0).put("screenshotcornerx", 0)
                .put("screenshotcornery", 0).put("views", 0), null);
        Intent intent = new MockupUtility(context).mockupToIntent(mockup);
        // mockupToIntent gives the mockup's extras, and setClass points the intent at MockupCard.
        intent.setClass(context, MockupCard.class);
        // setup() takes the activity through create, start and resume, so the card's first load
        // has begun when this returns.
        return Robolectric.buildActivity(MockupCard.class, intent).setup().get();
    }

    private static RecyclerView comments(MockupCard card) {
        return card.findViewById(R.id.recyclercomments_mockupcard);
    }

    /** The row of the comment with that text, laid out in the card's list. */
    private static View row(MockupCard card, String text) {
        RecyclerView list = comments(card);
        // Without measuring and laying out the list, the RecyclerView has no child views to
        // search; the list is 1080 px wide and at most 4000 px tall.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (text.equals(((TextView) child.findViewById(R.id.textview_comments)).getText().toString())) return child;
        }
        // Returns null when no laid-out row shows that text, and the callers then fail with a
        // NullPointerException.
        return null;
    }

    /** Opens the comment sheet of that row and returns the sheet's view. */
    private static View sheet(MockupCard card, String text) throws Exception {
        row(card, text).findViewById(R.id.imageviewmore_comments).performClick();
        // Idling lets the fragment transaction that shows the sheet commit, so the tag lookup
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        MockupCardCommentBottomsheet sheet = (MockupCardCommentBottomsheet) card.getSupportFragmentManager()
                .findFragmentByTag("MockupCardCommentBottomsheet");
        // The root view of the sheet's dialog holds all of its options (reply, report, remove),
        // not only the reply text.
        return sheet.getDialog().findViewById(R.id.text_reply).getRootView();
    }

    @Test
    public void aCommentIsAddedRepliedToReportedAndRemoved() throws Exception {
        // One comment by u1, which is another user's comment from u9's point of view.
        TestServer.store().table("commentmockup").insert(new JSONObject().put("id", "approved_c1").put("mockup", "approved_1")
                .put("user", "u1").put("datetime", 100).put("text", "Nice frame"));
        MockupCard card = openCard(context);
        // Comments arrive asynchronously after the card opens, so the test waits for the seeded
        // one.
        waitUntil(() -> comments(card).getAdapter().getItemCount() == 1);
        assertEquals(1, comments(card).getAdapter().getItemCount());

        // add
        TextView input = card.findViewById(R.id.mactextviewcomment_card);
        input.setText("Thanks");
        card.findViewById(R.id.imagebutton_reply).performClick();
        waitUntil(() -> comments(card).getAdapter().getItemCount() == 2);
        // The server row proves the post went out as u9 and was tied to this mockup.
        JSONObject posted = TestServer.store().table("commentmockup").first("text", "Thanks");
        assertEquals("u9", posted.getString("user"));
        assertEquals("approved_1", posted.getString("mockup"));
        assertEquals(2, comments(card).getAdapter().getItemCount());

        // reply to another's comment: the input starts with the author's nickname
        View other = sheet(card, "Nice frame");
        // The remove option is hidden on a comment the signed-in user did not write.
        assertEquals(View.GONE, other.findViewById(R.id.text_remove).getVisibility());
        other.findViewById(R.id.text_reply).performClick();
        assertEquals("@nu1 ", input.getText().toString());

        // report it: by mail, naming the comment
        sheet(card, "Nice frame").findViewById(R.id.text_report).performClick();
        // Reporting starts an ACTION_SEND activity, and its text names the comment by its id.
        Intent mail = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("approved_c1"));

        // remove one's own comment, once confirmed
        View own = sheet(card, "Thanks");
        // On one's own comment the report option is hidden.
        assertEquals(View.GONE, own.findViewById(R.id.text_report).getVisibility());
        own.findViewById(R.id.text_remove).performClick();
        // Removing asks for confirmation first, and the positive button of that AlertDialog
        // confirms it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server delete is awaited before the list, and only the seeded comment is left.
        waitUntil(() -> TestServer.store().table("commentmockup").all().size() == 1);
        waitUntil(() -> comments(card).getAdapter().getItemCount() == 1);
        assertEquals("approved_c1", TestServer.store().table("commentmockup").all().get(0).getString("id"));
        assertEquals(1, comments(card).getAdapter().getItemCount());
    }
}

