/*
 * Checks commenting on a wallpaper's card as signed-in user 9, and removing a comment through its
 * sheet. The first test stores four earlier "Lovely" comments by user 9 on other wallpapers and
 * expects a near-identical text to be refused with a dialog and nothing stored. A new text is then
 * posted and listed, and finally removed through the comment's sheet and a confirm dialog. The
 * second test stores two pages plus five comments and holds the main thread at each page end while
 * the card loads. It then checks that the rows the shown adapter reads did not grow during each
 * hold. comment, comments and sheet drive the card's views; the server store is read directly to
 * check the results.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import java.util.List;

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

import app.item.WallpaperUtility;
import app.session.SignInManager;
import app.session.SignInSession;
import server.TestServer;

/** A comment on a wallpaper's card is posted to the server and listed, unless the user already wrote the same text too often (comment/get_duplicatecommentswallpaper); its author removes it through the comment's sheet. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperCommentTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Types the text into the comment box and taps reply, as a user would.
     */
    private static void comment(WallpaperCard card, String text) {
        ((TextView) card.findViewById(R.id.mactextviewcomment_card)).setText(text);
        card.findViewById(R.id.imagebutton_reply).performClick();
    }

    private static RecyclerView comments(WallpaperCard card) {
        return card.findViewById(R.id.recyclercomments_wallpapercard);
    }

    /** Opens the sheet of the listed comment at position, as its more button does. */
    private static View sheet(WallpaperCard card, int position) {
        // Lays out the list so the holder exists, taps the row's more button and idles the looper
        // so the sheet's fragment is added; it returns the sheet dialog's decor view, so
        // findViewById reaches the sheet's content.
        RecyclerView list = WallpaperScreens.laidOut(comments(card));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageviewmore_comments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) card.getSupportFragmentManager().findFragmentByTag("WallpaperCardCommentBottomsheet")).getDialog().getWindow().getDecorView();
    }

    @Test
    public void aNewCommentIsPostedListedAndRemovedAndARepeatedOneIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // User 9's session "55509" matches the value written to SignInSession below; user 2, the
        // wallpaper's owner, has no session.
        TestServer.store().table("users").insert(new JSONObject().put("id", "9").put("email", "nine@example.org").put("session", "55509")
                .put("creativename", "Nine").put("creativenickname", "nine").put("banned", 0).put("authorization", 0));
        TestServer.store().table("users").insert(new JSONObject().put("id", "2").put("email", "two@example.org")
                .put("creativename", "Two").put("creativenickname", "two").put("banned", 0).put("authorization", 0));
        // an installed app is signed: the older request helper (ClsHttpUtility) sends its signatures
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("0a1b2c3d")};
        SignInSession session = new SignInSession(context);
        session.setEmail("nine@example.org");
        session.setId("9");
        // last: a new e-mail or id starts a new session
        session.setSession("55509");
        SignInManager manager = new SignInManager(context);
        manager.setCreativeName("Nine");
        manager.setCreativeNickname("nine");
        // the same words four times already (the limit is three)
        for (int i = 1; i <= 4; i++) {
            TestServer.store().table("commentwallpaper").insert(new JSONObject().put("id", "c" + i).put("wallpaper", "user_" + i)
                    .put("user", "9").put("text", "Lovely").put("datetime", 100 + i));
        }
        JSONObject row = WallpaperScreens.store("user_5", "2", "Harbour", 100);
        WallpaperUtility utility = new WallpaperUtility(context);
        Intent open = new Intent(context, WallpaperCard.class)
                .putExtras(utility.wallpaperToBundle(utility.wallpaperFromJson(new JSONObject(row.toString()), null)));
        WallpaperCard card = Robolectric.buildActivity(WallpaperCard.class, open).setup().get();
        // Waits for the startup request that counts the view, so the comment does not race it.
        WallpaperScreens.waitFor(() -> row.optInt("views") > 0);

        // "lovely" differs from the stored "Lovely" only in case, and the test expects a refusal
        // dialog and no comment stored on user_5.
        comment(card, "lovely");
        WallpaperScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(0, TestServer.store().table("commentwallpaper").find("wallpaper", "user_5").size());

        comment(card, "Great colours");
        // Polls until the posted comment shows as the list's only row.
        WallpaperScreens.waitFor(() -> WallpaperScreens.count(comments(card)) == 1);
        JSONObject posted = TestServer.store().table("commentwallpaper").first("wallpaper", "user_5");
        assertEquals("Great colours", posted.getString("text"));
        assertEquals("9", posted.getString("user"));
        assertEquals(1, WallpaperScreens.count(comments(card)));
        assertEquals(View.VISIBLE, comments(card).getVisibility());

        // Remove opens a confirm dialog, and its positive button deletes the comment.
        sheet(card, 0).findViewById(R.id.text_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no comments left, the list becomes INVISIBLE (not GONE), as asserted below.
        WallpaperScreens.waitFor(() -> comments(card).getVisibility() != View.VISIBLE);
        assertNull(TestServer.store().table("commentwallpaper").first("wallpaper", "user_5"));
        assertEquals(0, WallpaperScreens.count(comments(card)));
        assertEquals(View.INVISIBLE, comments(card).getVisibility());
    }

    @Test
    public void theNextPageOfCommentsJoinsTheListOnTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The page size comes from resources; with 10, for example, 2 × 10 + 5 = 25 comments make
        // two full pages and a partial third.
        int page = context.getResources().getInteger(R.integer.serverurl_scrolllimit);
        TestServer.store().table("users").insert(new JSONObject().put("id", "2").put("creativename", "Two").put("creativenickname", "two")
                .put("banned", 0).put("authorization", 0));
        for (int i = 1; i <= 2 * page + 5; i++) {
            TestServer.store().table("commentwallpaper").insert(new JSONObject().put("id", "c" + i).put("wallpaper", "user_5")
                    .put("user", "2").put("text", "Comment " + i).put("datetime", 100 + i));
        }
        JSONObject row = WallpaperScreens.store("user_5", "2", "Harbour", 100);
        WallpaperUtility utility = new WallpaperUtility(context);
        Intent open = new Intent(context, WallpaperCard.class)
                .putExtras(utility.wallpaperToBundle(utility.wallpaperFromJson(new JSONObject(row.toString()), null)));
        // Only create runs here, so the holds can be attached before the first page loads.
        ActivityController<WallpaperCard> controller = Robolectric.buildActivity(WallpaperCard.class, open).create();
        RecyclerView list = comments(controller.get());
        // The card's scroll view lays out every row, so binding the last row of a page asks for
        // the next page as soon as the page shows; the main thread is held there.
        List<int[]> holds = WallpaperScreens.holdAtPageEnds(list, page, 1500);
        // Runs the rest of the lifecycle, which starts the loads.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        // Polls until every stored comment is listed.
        WallpaperScreens.waitFor(() -> WallpaperScreens.count(list) == 2 * page + 5);

        // meanwhile the list the shown adapter reads did not grow
        assertFalse(holds.isEmpty());
        for (int[] held : holds) {
            // Each hold's two recorded values must be equal.
            assertEquals(held[0], held[1]);
        }
        assertEquals(2 * page + 5, WallpaperScreens.count(list));
    }
}
