/*
 * Robolectric tests of a ringtone card's comments, run against an in-process TestServer that is
 * started before each test and stopped after it. Most tests call openWithAComment, which seeds a
 * ringtone, its owner, a commenter and one comment, signs in a third user, opens the card and
 * waits until that comment is listed. The helper sheet then opens a listed row's bottom sheet,
 * where the tests reply, report or remove. The last two tests seed more than a page of comments
 * and drive the activity lifecycle step by step, so that they control when the next page is asked
 * for.
 */
package com.garmera.creative.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import ringtones.RingtonesUtility;
import server.TestServer;

/** A ringtone card's comments: one is posted and listed, and the comment's sheet offers reply and report on another's, remove on one's own. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesCommentTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** The card of a ringtone of creative4 with one comment of creative7 (noa), opened by the signed-in creative9 (lia) from the ringtone or, fromNotification, from a notification of a comment on it, once that comment is listed. */
    private static RingtonesCard openWithAComment(boolean fromNotification) throws Exception {
        // The ringtone is stored as ringtone_5 of creative4, and the returned row is what the
        // card's extras are built from below.
        JSONObject row = RingtonesScreens.store("ringtone_5", "creative4", "Harbour", 1, 100);
        // The owner and the commenter both get user rows, and the commenter's nickname is what a
        // reply puts in the comment field.
        for (String[] user : new String[][]{{"creative4", "owner"}, {"creative7", "noa"}}) {
            TestServer.store().table("users").insert(new JSONObject().put("id", user[0]).put("creativename", user[1]).put("creativenickname", user[1])
                    .put("banned", 0).put("authorization", 0));
        }
        // The comment links to the ringtone through its "ringtones" field and to its author
        // through "user", so it belongs on this card as another user's comment.
        TestServer.store().table("commentringtones").insert(new JSONObject().put("id", "c1").put("ringtones", "ringtone_5").put("user", "creative7")
                .put("text", "Nice tune").put("datetime", 100));
        // A third user signs in, neither the owner nor the commenter, so the seeded comment is
        // someone else's and any posted one is this user's own.
        RingtonesScreens.signIn(RuntimeEnvironment.getApplication(), "creative9", "lia", 0);
        RingtonesUtility utility = new RingtonesUtility(RuntimeEnvironment.getApplication());
        // From a notification the intent comes from RingtonesUtility; otherwise it carries the
        // ringtone's bundle, parsed from a fresh copy of the stored row so the parse works on its
        // own object.
        Intent open = fromNotification ? utility.buildNotificationIntent("ringtone_5", "", true) : new Intent(RuntimeEnvironment.getApplication(), RingtonesCard.class)
                .putExtras(utility.toBundle(utility.getRingtoneFromJson(new JSONObject(row.toString()), null)));
        // setup() takes the card through create, start, resume and visible before the comments
        // load.
        RingtonesCard card = Robolectric.buildActivity(RingtonesCard.class, open).setup().get();
        // Comments arrive asynchronously, so the wait ends when exactly the one seeded comment is
        // counted.
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(comments(card)) == 1);
        return card;
    }

    private static RecyclerView comments(RingtonesCard card) {
        return card.findViewById(R.id.recyclercomments_ringtonecard);
    }

    /** Opens the sheet of the listed comment at position, as its more button does. */
    private static View sheet(RingtonesCard card, int position) {
        // findViewHolderForAdapterPosition finds only laid-out rows, so the list is laid out
        // before a row's more button is looked up.
        RecyclerView list = RingtonesScreens.laidOut(comments(card));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageviewmore_comments).performClick();
        // Idling the main looper runs the fragment transaction that shows the sheet, so its dialog
        // exists on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up by the tag the card shows it under, and its dialog's decor view
        // holds the reply, report and remove entries.
        return ((DialogFragment) card.getSupportFragmentManager().findFragmentByTag("RingtonesCardCommentBottomsheet")).getDialog().getWindow().getDecorView();
    }

    @Test
    public void aPostedCommentIsStoredAndListedAndItsAuthorRemovesIt() throws Exception {
        RingtonesCard card = openWithAComment(false);

        ((TextView) card.findViewById(R.id.mactextviewcomment_card)).setText("Lovely waves");
        // The reply button sends whatever text is in the comment field as a new comment.
        card.findViewById(R.id.imagebutton_reply).performClick();
        // Two rows means the posted comment has joined the seeded one.
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(comments(card)) == 2);
        // The stored row must name the signed-in user and this ringtone.
        JSONObject posted = TestServer.store().table("commentringtones").first("text", "Lovely waves");
        assertEquals("creative9", posted.optString("user"));
        assertEquals("ringtone_5", posted.optString("ringtones"));
        assertEquals(2, RingtonesScreens.count(comments(card)));

        // one's own comment: no report, but remove, after a confirmation
        View sheet = sheet(card, 1);
        // Position 1 is the newly posted comment, the signed-in user's own, so its sheet hides
        // report.
        assertEquals(View.GONE, sheet.findViewById(R.id.text_report).getVisibility());
        sheet.findViewById(R.id.text_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmation the row must leave the list and the store.
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(comments(card)) == 1);
        assertNull(TestServer.store().table("commentringtones").first("text", "Lovely waves"));
        assertEquals(1, RingtonesScreens.count(comments(card)));
    }

    @Test
    public void anotherUsersCommentIsRepliedToAndReportedButNotRemoved() throws Exception {
        RingtonesCard card = openWithAComment(false);

        // Position 0 is the seeded comment of another user, so its sheet hides remove.
        View sheet = sheet(card, 0);
        assertEquals(View.GONE, sheet.findViewById(R.id.text_remove).getVisibility());
        // Reply starts an answer to the comment's author rather than sending anything.
        sheet.findViewById(R.id.text_reply).performClick();
        // The field holds "@", the author's nickname and a space, ready for the rest of the
        // answer.
        assertEquals("@noa ", ((TextView) card.findViewById(R.id.mactextviewcomment_card)).getText().toString());
        assertTrue(card.findViewById(R.id.mactextviewcomment_card).hasFocus());

        // The sheet is opened anew for the report.
        sheet(card, 0).findViewById(R.id.text_report).performClick();
        // The report leaves the app as an ACTION_SEND intent whose text names the ringtone and
        // quotes the comment.
        Intent report = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, report.getAction());
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("ringtone_5"));
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("Nice tune"));
        // the comment's author is linked by id
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains(card.getString(R.string.serverurl_cardaccount) + "creative7\n"));
    }

    @Test
    public void aCommentNotificationOpensTheCardScrolledDownToItsComments() throws Exception {
        // Opened through the notification intent instead of the ringtone's own extras.
        RingtonesCard card = openWithAComment(true);
        // the card scrolls down a moment after its comments are listed
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // A positive scroll offset shows the card moved down toward its comments.
        assertTrue(card.findViewById(R.id.nestedscrollview).getScrollY() > 0);
    }

    @Test
    public void theNextPageOfCommentsJoinsTheListOnTheMainThread() throws Exception {
        // The page size comes from the same integer resource the card pages by.
        int page = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.serverurl_scrolllimit);
        JSONObject row = RingtonesScreens.store("ringtone_5", "creative4", "Harbour", 1, 100);
        TestServer.store().table("users").insert(new JSONObject().put("id", "creative7").put("creativename", "noa").put("creativenickname", "noa")
                .put("banned", 0).put("authorization", 0));
        // Two full pages plus five, so two further pages follow the first: with a page of 10 that
        // is 25 comments, loaded as 10, 10 and 5.
        for (int i = 1; i <= 2 * page + 5; i++) {
            TestServer.store().table("commentringtones").insert(new JSONObject().put("id", "c" + i).put("ringtones", "ringtone_5").put("user", "creative7")
                    .put("text", "Comment " + i).put("datetime", 100 + i));
        }
        RingtonesScreens.signIn(RuntimeEnvironment.getApplication(), "creative9", "lia", 0);
        RingtonesUtility utility = new RingtonesUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RingtonesCard.class)
                .putExtras(utility.toBundle(utility.getRingtoneFromJson(new JSONObject(row.toString()), null)));
        // Only created, so the holds can be set on the list before the card starts and draws its
        // rows.
        ActivityController<RingtonesCard> controller = Robolectric.buildActivity(RingtonesCard.class, open).create();
        RecyclerView list = comments(controller.get());
        // The card's scroll view lays out every row, so binding the last row of a page asks for
        // the next page as soon as the page shows; the main thread is held there.
        List<int[]> holds = RingtonesScreens.holdAtPageEnds(list, page, 1500);
        // The rest of the lifecycle is run by hand after the holds are in place.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        // Every comment must end up listed once.
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(list) == 2 * page + 5);

        // meanwhile the list the shown adapter reads did not grow
        assertFalse(holds.isEmpty());
        // Each hold records two counts taken while the main thread was held, and they must match.
        for (int[] held : holds) {
            assertEquals(held[0], held[1]);
        }
        assertEquals(2 * page + 5, RingtonesScreens.count(list));
    }

    @Test
    public void everyCommentIsListedWhenTheNextPageRepeatsTheLastShownComment() throws Exception {
        // The page size comes from the same integer resource the card pages by.
        int page = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.serverurl_scrolllimit);
        JSONObject row = RingtonesScreens.store("ringtone_5", "creative4", "Harbour", 1, 100);
        TestServer.store().table("users").insert(new JSONObject().put("id", "creative7").put("creativename", "noa").put("creativenickname", "noa")
                .put("banned", 0).put("authorization", 0));
        // One more page than fits, plus three: with a page of 10, 13 comments.
        for (int i = 1; i <= page + 3; i++) {
            TestServer.store().table("commentringtones").insert(new JSONObject().put("id", "c" + i).put("ringtones", "ringtone_5").put("user", "creative7")
                    .put("text", "Comment " + i).put("datetime", 100 + i));
        }
        RingtonesScreens.signIn(RuntimeEnvironment.getApplication(), "creative9", "lia", 0);
        RingtonesUtility utility = new RingtonesUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RingtonesCard.class)
                .putExtras(utility.toBundle(utility.getRingtoneFromJson(new JSONObject(row.toString()), null)));
        // Threads alive now are recorded so that settled can tell them apart from threads the card
        // starts.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        // not drawn yet, so no row is bound and the next page is not asked for
        ActivityController<RingtonesCard> controller = Robolectric.buildActivity(RingtonesCard.class, open).create().start().postCreate(null).resume();
        RecyclerView list = comments(controller.get());
        // Resumed but not yet visible, the card shows exactly one page.
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(list) == page);
        // Waits until the card's background work has ended, so the later insert cannot reach the
        // first load.
        RingtonesScreens.waitFor(() -> RingtonesScreens.settled(RingtonesCard.class, earlier));
        assertEquals(page, RingtonesScreens.count(list));

        // the server lists comments oldest first: an older one pushes the last shown comment onto the next page
        TestServer.store().table("commentringtones").insert(new JSONObject().put("id", "c0").put("ringtones", "ringtone_5").put("user", "creative7")
                .put("text", "Comment 0").put("datetime", 100));
        // Frames are paused so that framesUntil decides when each frame runs.
        ShadowChoreographer.setPaused(true);
        // Made visible, the card draws, binds its rows and asks for the next page.
        controller.visible();
        // Steps at most 10 frames until all comments are listed.
        RingtonesScreens.framesUntil(10, () -> RingtonesScreens.count(list) == page + 4);
        // page + 4 counts the page + 3 seeded comments and the inserted one, each once. With a
        // page of 10, the first load showed Comment 1 to Comment 10 and the next page begins with
        // Comment 10 again, so 14 rows means that repeat was not listed twice.
        assertEquals(page + 4, RingtonesScreens.count(list));
    }
}
