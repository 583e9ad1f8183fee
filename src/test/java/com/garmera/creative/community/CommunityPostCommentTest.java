/*
 * Tests the comment list on a post screen opened from the home list, with user 9 signed in. The
 * first test finds the user's own comment by its text, removes it through the comment sheet and a
 * confirm dialog, and expects the other comment to remain. The second deletes the other comment on
 * the server while the confirm dialog is open, forces a reload, then confirms, and expects both
 * table and list to end empty. The third seeds one full page of comments plus seven, scrolls to
 * the page's end, and checks that the first page's adapter keeps its count until the next page
 * joins.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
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

import java.util.HashSet;
import java.util.Set;

import comment.CommentRefreshStore;
import community.ui.CommunityHomeTab;
import server.TestServer;

/** A post's comments: listed under the post; the signed-in user removes its own comment through the comment sheet. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPostCommentTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void theCommentSheetRemovesTheUsersOwnComment() throws Exception {
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storeUser("5", "carla", 0);
        // The only post, by user 7, so it is the home list's first row.
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "A post with comments", 100);
        TestServer.store().table("commentpost").insert(new JSONObject().put("id", "approved_11").put("post", "approved_1").put("user", "5")
                .put("datetime", "110").put("text", "Lovely colours").put("tags", "").put("mentions", ""));
        // User 9 is the one signed in below, so this comment is the user's own.
        TestServer.store().table("commentpost").insert(new JSONObject().put("id", "approved_12").put("post", "approved_1").put("user", "9")
                .put("datetime", "120").put("text", "My own comment").put("tags", "").put("mentions", ""));
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "9", "bruno", 0);

        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        CommunityScreens.waitFor(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CommunityHomeTab && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.recyclerview_communityhometab);
                }
            }
            return CommunityScreens.count(list[0]) > 0;
        });
        CommunityScreens.laidOut(list[0]).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_layout).performClick();

        CommunityPost post = Robolectric.buildActivity(CommunityPost.class, home.pendingIntent).setup().get();
        RecyclerView comments = post.findViewById(R.id.recycler_post);
        // The comments arrive after setup, so the test waits for at least two rows.
        CommunityScreens.waitFor(() -> CommunityScreens.count(comments) >= 2);
        CommunityScreens.laidOut(comments);
        // Rows are matched by text rather than by position, which depends on the datetimes.
        int own = -1;
        for (int position = 0; position < CommunityScreens.count(comments); position++) {
            TextView text = comments.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textview_comments);
            if ("My own comment".equals(text.getText().toString())) own = position;
        }
        comments.findViewHolderForAdapterPosition(own).itemView.findViewById(R.id.imageviewmore_comments).performClick();
        // The sheet's dialog is awaited before its remove item is pressed.
        CommunityScreens.waitFor(() -> post.commentSheet.getDialog() != null);
        post.commentSheet.getDialog().findViewById(R.id.text_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CommunityScreens.waitFor(() -> TestServer.store().table("commentpost").all().size() == 1);

        assertEquals(1, TestServer.store().table("commentpost").all().size());
        assertEquals("Lovely colours", TestServer.store().table("commentpost").all().get(0).optString("text"));
    }

    @Test
    public void aCommentRemovedAfterTheListReloadedShorterLeavesTheList() throws Exception {
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storeUser("5", "carla", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "A post with comments", 100);
        // Unlike the first test, the other comment is the newer one at 120 and the own comment the
        // older one at 110.
        TestServer.store().table("commentpost").insert(new JSONObject().put("id", "approved_11").put("post", "approved_1").put("user", "5")
                .put("datetime", "120").put("text", "Lovely colours").put("tags", "").put("mentions", ""));
        TestServer.store().table("commentpost").insert(new JSONObject().put("id", "approved_12").put("post", "approved_1").put("user", "9")
                .put("datetime", "110").put("text", "My own comment").put("tags", "").put("mentions", ""));
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "9", "bruno", 0);

        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        CommunityScreens.waitFor(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CommunityHomeTab && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.recyclerview_communityhometab);
                }
            }
            return CommunityScreens.count(list[0]) > 0;
        });
        CommunityScreens.laidOut(list[0]).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_layout).performClick();

        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<CommunityPost> screen = Robolectric.buildActivity(CommunityPost.class, home.pendingIntent).setup();
        CommunityPost post = screen.get();
        RecyclerView comments = post.findViewById(R.id.recycler_post);
        CommunityScreens.waitFor(() -> CommunityScreens.count(comments) >= 2);
        // the own comment is the older one, the list's last row
        TextView last = CommunityScreens.laidOut(comments).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textview_comments);
        assertEquals("My own comment", last.getText().toString());
        comments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageviewmore_comments).performClick();
        CommunityScreens.waitFor(() -> post.commentSheet.getDialog() != null);
        post.commentSheet.getDialog().findViewById(R.id.text_remove).performClick();
        // The confirm dialog is kept open and answered only after the list has changed under it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        // while the dialog is open, the other comment goes and the list reloads with one row
        TestServer.store().table("commentpost").remove(row -> "approved_11".equals(row.optString("id")));
        // A few milliseconds pass so the time stored next is later than stamps taken just before.
        Thread.sleep(5);
        // A newer last-edit-refresh time, followed by the pause and resume, is how the test gets
        // the screen to reload its comments.
        new CommentRefreshStore(post).setLastEditRefresh(System.currentTimeMillis());
        screen.pause().resume();
        // After the reload only the own comment is left, now at position 0 instead of 1.
        CommunityScreens.waitFor(() -> CommunityScreens.count(comments) == 1);
        assertEquals(1, CommunityScreens.count(comments));

        // Confirming now must remove the comment picked before the reload, not the row at its old
        // position, leaving table and list empty.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CommunityScreens.waitFor(() -> TestServer.store().table("commentpost").all().isEmpty() && CommunityScreens.count(comments) == 0);

        assertEquals(0, TestServer.store().table("commentpost").all().size());
        assertEquals(0, CommunityScreens.count(comments));
    }

    @Test
    public void theNextPageOfCommentsJoinsTheListWithoutChangingTheRowsShown() throws Exception {
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storeUser("5", "carla", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "A post with comments", 100);
        // page is the server's scroll limit, so page + 7 comments give one full page and a second
        // page of seven; with page at 20, that is 27 comments.
        int page = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.serverurl_scrolllimit);
        for (int i = 0; i < page + 7; i++) {
            // Ids run from approved_c0 upward and datetimes from 200 upward, one per comment.
            TestServer.store().table("commentpost").insert(new JSONObject().put("id", "approved_c" + i).put("post", "approved_1").put("user", "5")
                    .put("datetime", String.valueOf(200 + i)).put("text", "Comment " + i).put("tags", "").put("mentions", ""));
        }
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "9", "bruno", 0);

        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        CommunityScreens.waitFor(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CommunityHomeTab && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.recyclerview_communityhometab);
                }
            }
            return CommunityScreens.count(list[0]) > 0;
        });
        CommunityScreens.laidOut(list[0]).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_layout).performClick();

        // settled compares against this snapshot of threads, taken before the post screen starts.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        // the post's window is not laid out on its own: the comment rows are bound only as the list below scrolls
        CommunityPost post = Robolectric.buildActivity(CommunityPost.class, home.pendingIntent).create().start().postCreate(null).resume().get();
        CommunityScreens.waitFor(() -> CommunityScreens.settled(CommunityPost.class, earlier));
        RecyclerView comments = post.findViewById(R.id.recycler_post);
        RecyclerView.Adapter<?> firstPage = comments.getAdapter();
        // Without layout or scrolling, only one page has been loaded.
        assertEquals(page, firstPage.getItemCount());

        // Scrolls to the first page's last row; the second laidOut lays the list out again at that
        // position.
        CommunityScreens.laidOut(comments).scrollToPosition(page - 1);
        CommunityScreens.laidOut(comments);

        // the next page loads while the list shows the first: its rows do not change under it
        for (int i = 0; i < 60 && firstPage.getItemCount() == page; i++) Thread.sleep(25);
        // The adapter taken before scrolling still reports one page, whatever the next page has
        // done.
        assertEquals(page, firstPage.getItemCount());

        // The list itself reaches every seeded comment once the second page has joined.
        CommunityScreens.waitFor(() -> CommunityScreens.count(comments) == page + 7);
        assertEquals(page + 7, CommunityScreens.count(comments));
    }
}
