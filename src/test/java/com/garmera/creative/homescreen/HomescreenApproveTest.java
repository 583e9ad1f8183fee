/*
 * Drives the moderator's approval flow under Robolectric against a TestServer that is restarted
 * around each test. The first test signs a moderator in while HomescreenActivity is open, so the
 * resume runs the approval check, then follows the dialog's OK through to HomescreenApprove and
 * counts its list. The second test opens a waiting homescreen's HomescreenCard, approves it from
 * the option sheet and waits for the server row's id to change. It then opens HomescreenActivity
 * and clicks the homescreen in its first tab.
 */
package com.garmera.creative.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.homescreen.HomescreenUtility;
import server.TestServer;

/**
 * A moderator entering the homescreen section is told that homescreens wait for approval; the
 * dialog's OK opens the approve queue, which lists the waiting homescreens only. The Approve of a
 * waiting homescreen's card publishes it in the section's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomescreenApproveTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void moderatorIsSentFromTheApproveCheckToTheQueueOfWaitingHomescreens() throws Exception {
        // Of these two rows, only the tobeapproved_ one is expected in the queue, which must count
        // 1.
        HomescreenScreens.store("tobeapproved_1", "creative4", "Waiting", 100);
        HomescreenScreens.store("approved_2", "creative4", "Published", 200);

        // the moderator signs in while the section is open; coming back to it runs the check
        ActivityController<HomescreenActivity> controller = Robolectric.buildActivity(HomescreenActivity.class).setup();
        // This condition never holds, so the test depends on waitFor returning once its wait runs
        // out, which gives the section's first load time to run before the sign-in.
        HomescreenScreens.waitFor(() -> false);
        HomescreenScreens.signIn(RuntimeEnvironment.getApplication(), "creative9", "mo", 2);
        // The check runs on resume, so a pause and resume is needed once the sign-in has taken
        // place.
        controller.pause().resume();
        HomescreenActivity home = controller.get();
        // The dialog only appears once the check's work has finished, so the test polls for a
        // showing AlertDialog and does not read it straight away.
        HomescreenScreens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued main-looper work, so the started activity has been recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records the started intent without launching anything, so the queue is built
        // from that intent below.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomescreenApprove.class.getName(), next.getComponent().getClassName());

        HomescreenApprove queue = Robolectric.buildActivity(HomescreenApprove.class, next).setup().get();
        RecyclerView list = queue.findViewById(R.id.recyclerview_approvehomescreen);
        HomescreenScreens.waitFor(() -> HomescreenScreens.count(list) > 0);
        assertEquals(1, HomescreenScreens.count(list));
    }

    @Test
    public void moderatorApprovesAWaitingHomescreenFromItsCardAndTheTabsShowIt() throws Exception {
        // The returned object is the server's stored row itself: the wait below watches its id
        // change as the server approves it.
        JSONObject waiting = HomescreenScreens.store("tobeapproved_1", "creative4", "Waiting", 100);
        // Gives the author creative4 a users row; the card's author, which is awaited below, is
        // expected to be found for it.
        TestServer.store().table("users").insert(new JSONObject().put("id", "creative4").put("creativename", "owner")
                .put("creativenickname", "owner").put("authorization", 0).put("banned", 0));
        HomescreenScreens.signIn(RuntimeEnvironment.getApplication(), "creative9", "mo", 2);
        HomescreenUtility utility = new HomescreenUtility(RuntimeEnvironment.getApplication());
        // fromJson is given a copy parsed from the row's text, so nothing the app does to the
        // object it gets reaches the server's row.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomescreenCard.class)
                .putExtras(utility.toBundle(utility.fromJson(new JSONObject(waiting.toString()), null)));
        HomescreenCard card = Robolectric.buildActivity(HomescreenCard.class, open).setup().get();
        HomescreenScreens.waitFor(() -> card.author != null);

        HomescreenScreens.sheet(card).findViewById(R.id.textviewapprove_homescreencardbottomsheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Approval is expected to replace the tobeapproved_ prefix of the id with approved_; the
        // wait ends once the live row shows that.
        HomescreenScreens.waitFor(() -> waiting.optString("id").startsWith("approved_"));
        assertTrue(waiting.optString("id").startsWith("approved_"));

        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        HomescreenScreens.waitFor(() -> HomescreenScreens.count(HomescreenScreens.firstTabList(home)) > 0);
        // laidOut makes the tab create view holders, because findViewHolderForAdapterPosition
        // returns nothing for rows that are not laid out.
        RecyclerView tab = HomescreenScreens.laidOut(HomescreenScreens.firstTabList(home));
        View row = null;
        // Not every row in the tab carries the card view, so the loop stops at the first position
        // whose item view has it.
        for (int position = 0; row == null && position < HomescreenScreens.count(tab); position++) {
            row = tab.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.materialcardview_homescreen);
        }
        row.performClick();
        // The click is expected to prepare an intent on home.pendingIntent that carries the
        // approved homescreen's new id.
        assertEquals(waiting.optString("id"), home.pendingIntent.getStringExtra("id"));
    }
}
