/*
 * Opens HomescreenCard under Robolectric with native graphics against a TestServer that is
 * restarted around each test, and checks the server tables that each user action should change. A
 * card is always opened from an intent whose extras HomescreenUtility builds from a copy of a row
 * stored with HomescreenScreens.store. Because the card works in the background, the tests poll:
 * either for a server-side change, or with settled, which is handed the set of threads alive
 * before the card was opened. Two private helpers serve files from the server's store and find
 * bytes in the public Downloads collection. openAsVisitor leaves a visitor signed in who is not
 * the author.
 */
package com.garmera.creative.homescreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.core.TimestampedPreferences;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import server.TestServer;

/** A homescreen's card: the view count, the like count, likes, favourites, comments, sharing and the launcher backup download, all against the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomescreenCardTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
        // The sharing test sets this property, so clearing it keeps later tests on plain contexts.
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void openingTheCardCountsOneViewOnTheServer() throws Exception {
        JSONObject row = HomescreenScreens.store("approved_5", "2", "Harbour", 100);
        HomescreenUtility utility = new HomescreenUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomescreenCard.class)
                .putExtras(utility.toBundle(utility.fromJson(new JSONObject(row.toString()), null)));

        Robolectric.buildActivity(HomescreenCard.class, open).setup();
        // row is the server's own row, so the wait ends once the server has counted the view; the
        // assertion then reads it back from the table, expecting exactly one view.
        HomescreenScreens.waitFor(() -> row.optInt("views") > 0);

        assertEquals(1, TestServer.store().table("homescreen").first("id", "approved_5").optInt("views"));
    }

    @Test
    public void theCardOpenedAgainShowsItsHomescreensLikes() throws Exception {
        JSONObject row = HomescreenScreens.store("approved_5", "2", "Harbour", 100);
        TestServer.store().table("likehomescreen").insert(new JSONObject().put("homescreen", "approved_5").put("user", "3").put("datetime", 10));
        HomescreenUtility utility = new HomescreenUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomescreenCard.class)
                .putExtras(utility.toBundle(utility.fromJson(new JSONObject(row.toString()), null)));
        // each opening caches the homescreen anew; that cache does not count as the likes loaded
        for (int opened = 0; opened < 2; opened++) {
            // Snapshots the live threads before this opening, so that settled can wait for the
            // work this opening started and not for older threads.
            Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
            Robolectric.buildActivity(HomescreenCard.class, open).setup();
            HomescreenScreens.waitFor(() -> HomescreenScreens.settled(HomescreenCard.class, earlier));
        }
        HomescreenCard again = Robolectric.buildActivity(HomescreenCard.class, open).setup().get();
        TextView likes = again.findViewById(R.id.textview_viewlike);
        // The single like from user 3 should read as "1 " followed by the like string, so the test
        // waits for that prefix.
        HomescreenScreens.waitFor(() -> likes.getText().toString().startsWith("1 "));
        assertEquals("1 " + again.getString(R.string.like), likes.getText().toString());
    }

    /** A file kept by the server under files/homescreen/, and the address it is served at. */
    private static String served(String name, byte[] bytes) throws Exception {
        // The file goes under homescreen/ in the store's files directory, and the parent directory
        // is created first so the write cannot fail for a missing folder.
        File file = new File(TestServer.store().files(), "homescreen/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        // The address is the serverurl_httphomescreen resource with the name appended, for example
        // that prefix plus approved_5.jpg.
        return RuntimeEnvironment.getApplication().getString(R.string.serverurl_httphomescreen) + name;
    }

    /** A signed-in user (not the author) opens the card of creative1's approved_5. */
    private static HomescreenCard openAsVisitor(JSONObject row) throws Exception {
        // The author is signed in only so that creative1 exists on the server; the second sign-in
        // leaves creative7 as the current user, which is why the checks below look for user
        // creative7.
        HomescreenScreens.signIn(RuntimeEnvironment.getApplication(), "creative1", "author", 0);
        HomescreenScreens.signIn(RuntimeEnvironment.getApplication(), "creative7", "visitor", 0);
        // as the app's start (IntroActivity) leaves it, signed in: an ad counted as just shown, none due yet
        new ads.InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
        HomescreenUtility utility = new HomescreenUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomescreenCard.class)
                .putExtras(utility.toBundle(utility.fromJson(new JSONObject(row.toString()), null)));
        HomescreenCard card = Robolectric.buildActivity(HomescreenCard.class, open).setup().get();
        // Waits until the card has loaded its author, so that the buttons clicked by callers act
        // on a fully loaded card.
        HomescreenScreens.waitFor(() -> card.author != null);
        return card;
    }

    @Test
    public void theLikeButtonLikesTheHomescreen() throws Exception {
        HomescreenCard card = openAsVisitor(HomescreenScreens.store("approved_5", "creative1", "Harbour", 100));
        card.findViewById(R.id.button_like).performClick();
        // The like is written by background work, so the test polls the likehomescreen table for
        // creative7's row before reading it.
        HomescreenScreens.waitFor(() -> !TestServer.store().table("likehomescreen").find("user", "creative7").isEmpty());
        assertEquals("approved_5", TestServer.store().table("likehomescreen").first("user", "creative7").optString("homescreen"));
    }

    @Test
    public void theFavouriteButtonKeepsTheHomescreenAmongTheFavourites() throws Exception {
        HomescreenCard card = openAsVisitor(HomescreenScreens.store("approved_5", "creative1", "Harbour", 100));
        card.findViewById(R.id.button_favorite).performClick();
        HomescreenScreens.waitFor(() -> !TestServer.store().table("favoritehomescreen").find("user", "creative7").isEmpty());
        assertEquals("approved_5", TestServer.store().table("favoritehomescreen").first("user", "creative7").optString("homescreen"));
    }

    @Test
    public void aSentCommentIsStoredOnTheHomescreen() throws Exception {
        HomescreenCard card = openAsVisitor(HomescreenScreens.store("approved_5", "creative1", "Harbour", 100));
        ((EditText) card.findViewById(R.id.mactextviewcomment_card)).setText("lovely colours");
        card.findViewById(R.id.imagebutton_reply).performClick();
        HomescreenScreens.waitFor(() -> !TestServer.store().table("commenthomescreen").find("homescreen", "approved_5").isEmpty());
        JSONObject comment = TestServer.store().table("commenthomescreen").first("homescreen", "approved_5");
        assertEquals("creative7", comment.optString("user"));
        assertEquals("lovely colours", comment.optString("text"));
    }

    @Test
    public void theNextPageOfCommentsJoinsTheListWithoutChangingTheRowsShown() throws Exception {
        JSONObject row = HomescreenScreens.store("approved_5", "creative1", "Harbour", 100);
        HomescreenScreens.signIn(RuntimeEnvironment.getApplication(), "creative1", "author", 0);
        // page is the size of one load; storing page + 7 comments makes the first load full and
        // leaves 7 for the next, for example 27 rows with a page of 20.
        int page = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.serverurl_scrolllimit);
        for (int i = 0; i < page + 7; i++) {
            TestServer.store().table("commenthomescreen").insert(new JSONObject().put("id", "approved_c" + i).put("homescreen", "approved_5")
                    .put("user", "creative1").put("text", "comment " + i).put("tags", "").put("mentions", "").put("datetime", 200 + i));
        }
        HomescreenUtility utility = new HomescreenUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomescreenCard.class)
                .putExtras(utility.toBundle(utility.fromJson(new JSONObject(row.toString()), null)));
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        // the card's window is not laid out on its own: the comment rows are bound only as the list below scrolls
        HomescreenCard card = Robolectric.buildActivity(HomescreenCard.class, open).create().start().postCreate(null).resume().get();
        HomescreenScreens.waitFor(() -> HomescreenScreens.settled(HomescreenCard.class, earlier));
        RecyclerView comments = card.findViewById(R.id.recyclercomments_homescreencard);
        // Keeps the adapter of the first page so the test can check that its rows are not changed
        // when the next page arrives.
        RecyclerView.Adapter<?> firstPage = comments.getAdapter();
        assertEquals(page, firstPage.getItemCount());

        // Scrolling to the last row of the first page and laying out again binds that row, which
        // is what triggers the next page's load.
        HomescreenScreens.laidOut(comments).scrollToPosition(page - 1);
        HomescreenScreens.laidOut(comments);
        // the next page loads while the first is shown: the rows shown do not change under the list
        for (int i = 0; i < 60 && firstPage.getItemCount() == page; i++) Thread.sleep(25);
        assertEquals(page, firstPage.getItemCount());

        // The list as a whole must reach page + 7 rows once the second page has joined it.
        HomescreenScreens.waitFor(() -> HomescreenScreens.count(comments) == page + 7);
        assertEquals(page + 7, HomescreenScreens.count(comments));
    }

    @Test
    public void sharingFromTheSheetSendsTheHomescreensImage() throws Exception {
        // the card reads the screen's size from its display, which only activity contexts have
        System.setProperty("robolectric.createActivityContexts", "true");
        // A solid red 300 by 500 bitmap is saved as a JPEG at quality 90 and served as the
        // homescreen's url, so the shared image can be recognised by its colour.
        Bitmap picture = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        JSONObject row = HomescreenScreens.store("approved_5", "creative1", "Harbour", 100).put("url", served("approved_5.jpg", jpeg.toByteArray()));
        HomescreenCard card = openAsVisitor(row);
        card.findViewById(R.id.button_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The option sheet is a DialogFragment found by its tag, and the main looper is idled
        // first so that its transaction has run.
        DialogFragment sheet = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("HomescreenCardBottomsheet");
        sheet.getDialog().findViewById(R.id.textviewshareexternal_homescreencardbottomsheet).performClick();
        // The share intent is started only after the image is prepared, so the test polls for a
        // started ACTION_SEND intent before taking it.
        HomescreenScreens.waitFor(() -> shadowOf(card).peekNextStartedActivity() != null && Intent.ACTION_SEND.equals(shadowOf(card).peekNextStartedActivity().getAction()));

        Intent share = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("approved_5"));
        Bitmap sent;
        try (InputStream in = card.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            sent = BitmapFactory.decodeStream(in);
        }
        // JPEG is lossy, so the middle pixel is only required to be strongly red, with red above
        // 200 and green and blue below 50, and not exactly pure red.
        int middle = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50 && Color.blue(middle) < 50);
    }

    @Test
    public void theLauncherBackupDownloadsIntoDownloads() throws Exception {
        byte[] backup = "launcher backup".getBytes("UTF-8");
        // The row's launcherbackup points at a served file named nova.zip that holds known bytes,
        // so the download can be compared byte for byte.
        JSONObject row = HomescreenScreens.store("approved_5", "creative1", "Harbour", 100).put("launcherbackup", served("nova.zip", backup));
        HomescreenCard card = openAsVisitor(row);
        // Threads are snapshotted before the download starts, so that settled below waits for the
        // download's own work.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        card.findViewById(R.id.textviewlauncherbackup_homescreencard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomescreenScreens.waitFor(() -> Arrays.equals(backup, downloaded(card, "nova.zip")));

        assertArrayEquals(backup, downloaded(card, "nova.zip"));

        // the download is the user's: sharing the card afterwards leaves it in Downloads
        HomescreenScreens.waitFor(() -> HomescreenScreens.settled(HomescreenCard.class, earlier));
        // Sharing afterwards must not remove the downloaded file, so the same bytes are expected
        // in Downloads after it.
        HomescreenScreens.sheet(card).findViewById(R.id.textviewshareexternal_homescreencardbottomsheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(backup, downloaded(card, "nova.zip"));
    }

    @Test
    public void aFailedReloadKeepsTheLoadedCardOpen() throws Exception {
        JSONObject row = HomescreenScreens.store("approved_5", "2", "Harbour", 100);
        HomescreenUtility utility = new HomescreenUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomescreenCard.class)
                .putExtras(utility.toBundle(utility.fromJson(new JSONObject(row.toString()), null)));
        // The thread snapshot is taken before the first opening; both waits below use it, so the
        // second wait also covers the reload that the resume starts.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<HomescreenCard> controller = Robolectric.buildActivity(HomescreenCard.class, open).setup();
        HomescreenScreens.waitFor(() -> HomescreenScreens.settled(HomescreenCard.class, earlier));

        // the homescreen changed elsewhere, and the server is out of reach when the card comes back
        TestServer.stop();
        // Recording an edit time of now is what the card's resume is expected to see as a reason
        // to reload.
        new HomescreenRefresh(RuntimeEnvironment.getApplication()).setLastEditRefresh(System.currentTimeMillis());
        controller.pause().resume();
        HomescreenScreens.waitFor(() -> HomescreenScreens.settled(HomescreenCard.class, earlier));

        // The reload fails because the server is stopped, and the card must stay open on the data
        // it already loaded.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void aBannedUserBackOnTheCardIsToldOfTheBan() throws Exception {
        JSONObject row = HomescreenScreens.store("approved_5", "2", "Harbour", 100);
        HomescreenScreens.signIn(RuntimeEnvironment.getApplication(), "u_banned", "banned", 0);
        // The user is marked banned only after signing in, so the card's own requests are the ones
        // that meet the ban.
        TestServer.store().table("users").first("id", "u_banned").put("banned", 1);
        HomescreenUtility utility = new HomescreenUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomescreenCard.class)
                .putExtras(utility.toBundle(utility.fromJson(new JSONObject(row.toString()), null)));
        ActivityController<HomescreenCard> controller = Robolectric.buildActivity(HomescreenCard.class, open).setup();
        HomescreenCard card = controller.get();
        TimestampedPreferences errors = new TimestampedPreferences(card, card.getString(R.string.sharedpreferences_httpresponsecodeerror_file));
        // Waits until the card has stored "-4" under the response-code error key; only then is the
        // card paused and resumed.
        HomescreenScreens.waitFor(() -> "-4".equals(errors.getString(card.getString(R.string.sharedpreferences_httpresponsecodeerror_key))));

        controller.pause().resume();
        // Advances the main looper by five seconds, so that work posted with a delay on resume
        // gets to run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(card.getString(R.string.banned_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** The bytes of the file of that name in the public Downloads collection, or null. */
    private static byte[] downloaded(HomescreenCard card, String name) {
        // Looks the file up in MediaStore Downloads by display name, then opens the first match by
        // its _ID; with no match it returns null.
        try (Cursor download = card.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            if (download == null || !download.moveToFirst()) return null;
            try (InputStream in = card.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, download.getLong(0)))) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
