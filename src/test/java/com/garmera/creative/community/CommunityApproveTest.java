/*
 * Tests the approval queue against the local server. In the first test, a user signed in with a
 * third argument of 2 opens the queue, finds the single tobeapproved_ post, opens it and confirms
 * approval. The post is expected to come back as one approved_ row with the same text. The second
 * test seeds two waiting posts and one approved post, and expects delete-all to remove only the
 * waiting pair.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

/** The approval queue: a moderator sees the waiting post, opens it and approves it, or deletes the whole queue. */
@RunWith(RobolectricTestRunner.class)
public class CommunityApproveTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void aModeratorApprovesTheWaitingPost() throws Exception {
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storePost("tobeapproved_4", "7", "ringtones", "A post waiting for a moderator", 100);
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "2", "mod", 2);

        CommunityApprove approve = Robolectric.buildActivity(CommunityApprove.class).setup().get();
        RecyclerView list = approve.findViewById(R.id.recyclerview_communityapprove);
        // Waiting for any row and then asserting exactly one shows that the queue lists only the
        // waiting post.
        CommunityScreens.waitFor(() -> CommunityScreens.count(list) > 0);
        assertEquals(1, CommunityScreens.count(list));

        // The list goes through laidOut before a row is looked up by position, as
        // findViewHolderForAdapterPosition finds only bound rows.
        CommunityScreens.laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutuser_community).performClick();
        // The click only records the intent under Robolectric, so the post screen is then built
        // from it by hand.
        Intent opened = shadowOf(approve).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("tobeapproved_4", opened.getStringExtra("id"));

        CommunityPost post = Robolectric.buildActivity(CommunityPost.class, opened).setup().get();
        // The test waits until the row's views count reaches 1, so the post screen's load has
        // reached the server before approving.
        CommunityScreens.waitFor(() -> TestServer.store().table("post").first("id", "tobeapproved_4").optInt("views") == 1);
        post.initialize_approvepost();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The old id disappearing while one row remains means the post moved to a new id rather
        // than being copied.
        CommunityScreens.waitFor(() -> TestServer.store().table("post").first("id", "tobeapproved_4") == null);

        assertEquals(1, TestServer.store().table("post").all().size());
        assertEquals("A post waiting for a moderator", TestServer.store().table("post").all().get(0).optString("text"));
        assertTrue(TestServer.store().table("post").all().get(0).optString("id").startsWith("approved_"));
    }

    @Test
    public void aModeratorsDeleteAllEmptiesTheQueue() throws Exception {
        CommunityScreens.storePost("tobeapproved_4", "7", "ringtones", "A waiting post", 100);
        CommunityScreens.storePost("tobeapproved_5", "7", "wallpapers", "Another waiting post", 200);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "A published post", 50);
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "2", "mod", 2);

        CommunityApprove approve = Robolectric.buildActivity(CommunityApprove.class).setup().get();
        RecyclerView list = approve.findViewById(R.id.recyclerview_communityapprove);
        // Exactly two rows, because the approved_1 post is not listed in the queue.
        CommunityScreens.waitFor(() -> CommunityScreens.count(list) == 2);
        shadowOf(approve).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CommunityScreens.waitFor(() -> TestServer.store().table("post").all().size() == 1);

        assertEquals(1, TestServer.store().table("post").all().size());
        assertEquals("approved_1", TestServer.store().table("post").all().get(0).optString("id"));
    }
}
