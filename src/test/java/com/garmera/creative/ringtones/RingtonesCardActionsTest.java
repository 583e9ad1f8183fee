/*
 * Robolectric tests of RingtonesCard's actions against rows stored on TestServer: like and
 * favourite, a second like refused while the first is still being stored, replaying audio,
 * moderator approval, setting a ringtone as the notification sound, the rewarded-video offer,
 * sharing, and tag links. open builds the card from a stored row the same way each time. settled
 * waits until no code of RingtonesCard runs on any thread, so that a tap does not land while an
 * earlier load or action is still in progress. span and searchList find the parts of the screen
 * that the tag test needs.
 */
package com.garmera.creative.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;
import com.garmera.creative.search.SearchActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.search.SearchRingtonesFragment;
import ringtones.RingtoneCounter;
import ringtones.RingtonesUtility;
import server.Store;
import server.TestServer;

/** A ringtone card's like, favourite, set-as, share and approve actions and its tags, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesCardActionsTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Builds the card's intent from a copy of row, parsed by RingtonesUtility and packed into a
     * Bundle, and returns the card after Robolectric's setup.
     */
    private static RingtonesCard open(JSONObject row) throws Exception {
        RingtonesUtility utility = new RingtonesUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RingtonesCard.class)
                .putExtras(utility.toBundle(utility.getRingtoneFromJson(new JSONObject(row.toString()), null)));
        return Robolectric.buildActivity(RingtonesCard.class, open).setup().get();
    }

    /** Until no load or action of the card runs on its worker threads (a tap while one runs may be refused or overtaken). */
    private static void settled() throws InterruptedException {
        // The condition scans every live thread's stack each time it is polled; the wait ends once
        // a full scan finds no frame from the card.
        RingtonesScreens.waitFor(20, () -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    // Nested and anonymous classes of RingtonesCard are named with a $ after the
                    // card's name, so their frames also count as card work still running.
                    if (frame.getClassName().equals(RingtonesCard.class.getName()) || frame.getClassName().startsWith(RingtonesCard.class.getName() + "$")) return false;
                }
            }
            return true;
        });
    }

    @Test
    public void likeAndFavouriteAreStoredForTheSignedInUserAndASecondTapTakesTheFavouriteBack() throws Exception {
        JSONObject row = RingtonesScreens.store("ringtone_5", "creative4", "Harbour", 1, 100);
        RingtonesScreens.signIn(RuntimeEnvironment.getApplication(), "creative9", "lia", 0);
        RingtonesCard card = open(row);
        // The view counted on opening is awaited first, so the taps below do not overlap the
        // opening requests.
        RingtonesScreens.waitFor(() -> row.optInt("views") > 0);
        settled();

        card.findViewById(R.id.button_like).performClick();
        // Waits until creative9 has a like stored, then checks that it is for ringtone_5.
        RingtonesScreens.waitFor(() -> !TestServer.store().table("likeringtones").find("user", "creative9").isEmpty());
        assertEquals("ringtone_5", TestServer.store().table("likeringtones").first("user", "creative9").optString("ringtones"));

        // the view the card counted on opening is no favourite: the first tap adds one
        settled();
        card.findViewById(R.id.button_favorite).performClick();
        RingtonesScreens.waitFor(() -> !TestServer.store().table("favoriteringtones").find("user", "creative9").isEmpty());
        assertEquals("ringtone_5", TestServer.store().table("favoriteringtones").first("user", "creative9").optString("ringtones"));

        // Waiting again before the second tap keeps it from being refused or overtaken while the
        // first favourite is still being stored.
        settled();
        card.findViewById(R.id.button_favorite).performClick();
        // The second tap is expected to remove the favourite row, not add another, so the wait is
        // for the table to be empty for this user.
        RingtonesScreens.waitFor(() -> TestServer.store().table("favoriteringtones").find("user", "creative9").isEmpty());
        assertTrue(TestServer.store().table("favoriteringtones").find("user", "creative9").isEmpty());
    }

    @Test
    public void aSecondTapOnLikeWhileTheFirstIsBeingStoredIsRefusedAndTheLikeCountsOnce() throws Exception {
        JSONObject row = RingtonesScreens.store("ringtone_11", "creative4", "Harbour", 1, 100);
        RingtonesScreens.signIn(RuntimeEnvironment.getApplication(), "creative9", "lia", 0);
        RingtonesCard card = open(row);
        RingtonesScreens.waitFor(() -> row.optInt("views") > 0);
        settled();

        // the server holds the first like at its likes table until the second tap is done
        Store.Table likes = TestServer.store().table("likeringtones");
        // Holding the table's monitor keeps the first like's insert waiting on the server, so it
        // is still in flight when the second tap comes.
        synchronized (likes) {
            card.findViewById(R.id.button_like).performClick();
            // The second tap waits until some thread's stack shows RingtonesCard.insertLike, which
            // proves that the first like's request has begun.
            RingtonesScreens.waitFor(() -> Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().equals(RingtonesCard.class.getName()) && frame.getMethodName().equals("insertLike"))));
            card.findViewById(R.id.button_like).performClick();
        }
        // Checked right after the monitor is released: the second tap is expected to have been
        // answered with the error_severalactions toast.
        assertTrue(ShadowToast.showedToast(card.getString(R.string.error_severalactions)));
        settled();
        // One row only, though there were two taps, and the card's text reads a count of one like.
        assertEquals(1, likes.find("user", "creative9").size());
        assertEquals("1 " + card.getString(R.string.like), ((TextView) card.findViewById(R.id.textview_viewlike)).getText().toString());
    }

    @Test
    public void playingTheRingtoneAgainReleasesThePlayerOfTheEarlierPlay() throws Exception {
        JSONObject row = RingtonesScreens.store("ringtone_12", "creative4", "Harbour", 1, 100);
        // The players are taken before the card is opened, so that the first play's player is in
        // the list too.
        List<ShadowMediaPlayer> players = RingtonesHomeTest.players(row);
        RingtonesCard card = open(row);
        settled();

        card.findViewById(R.id.imageview_cardringtones).performClick();
        // The first tap is expected to start player 0 for the card's audio.
        RingtonesScreens.waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // a tap stops it, the next plays it again from the start
        card.findViewById(R.id.imageview_cardringtones).performClick();
        card.findViewById(R.id.imageview_cardringtones).performClick();
        RingtonesScreens.waitFor(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // END is the state a released player is in, so the earlier play's player was released and
        // not left to run beside the new one.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aModeratorApprovesAWaitingRingtoneAndTheListPlaysItsAudio() throws Exception {
        byte[] audio = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 9, 8, 7, 6, 5, 4, 3, 2, 1};
        // The audio is written into TestServer's files folder under ringtones/, which the url
        // below reaches through /files/.
        File served = new File(TestServer.store().files(), "ringtones/tobeapproved_ringtone_2.mp3");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), audio);
        // The row is stored under a tobeapproved_ id and its url points at the file written above.
        JSONObject row = RingtonesScreens.store("tobeapproved_ringtone_2", "creative4", "Harbour", 1, 100).put("size", "62,5 Kb")
                .put("url", "http://127.0.0.1:" + TestServer.port() + "/files/ringtones/tobeapproved_ringtone_2.mp3");
        // The owner creative4 gets a users row, because the approval works on a ringtone that
        // belongs to a known user.
        TestServer.store().table("users").insert(new JSONObject().put("id", "creative4").put("creativename", "owner")
                .put("creativenickname", "owner").put("banned", 0).put("authorization", 0));
        // Signs in with 2 as the last argument, as the moderator's approve queue test does, so
        // that the sheet offers approval.
        RingtonesScreens.signIn(RuntimeEnvironment.getApplication(), "creative9", "mo", 2);
        RingtonesCard card = open(row);
        settled();

        card.findViewById(R.id.button_option).performClick();
        // Idling the main looper lets the bottom sheet's fragment be added and its dialog be made
        // before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) card.getSupportFragmentManager().findFragmentByTag("ringtonesCardBottomsheet")).getDialog()
                .findViewById(R.id.textviewapprove_ringtonescardbottomsheet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Approval is awaited by the row's id turning from its tobeapproved_ form to a ringtone_
        // one.
        RingtonesScreens.waitFor(() -> row.optString("id").startsWith("ringtone_"));

        // the approved ringtone's address serves its audio, and the list plays it from there
        try (InputStream in = new URL(row.optString("url")).openStream()) {
            // The bytes read from the url must match the written audio exactly.
            assertArrayEquals(audio, in.readAllBytes());
        }
        // A RingtonesActivity plays its first row, and the player's data source must be the
        // approved row's url.
        ShadowMediaPlayer playing = RingtonesHomeTest.playFirstRow(Robolectric.buildActivity(RingtonesActivity.class), RingtonesHomeTest.players(row));
        assertEquals(DataSource.toDataSource(row.optString("url")), playing.getDataSource());
    }

    @Test
    public void setAsNotificationDownloadsTheFileIntoTheRingtonesAndMakesItTheNotificationSound() throws Exception {
        byte[] audio = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 9, 8, 7, 6, 5, 4, 3, 2, 1};
        File served = new File(TestServer.store().files(), "ringtones/harbour.mp3");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), audio);
        JSONObject row = RingtonesScreens.store("ringtone_6", "creative4", "Harbour", 1, 100)
                .put("url", "http://127.0.0.1:" + TestServer.port() + "/files/ringtones/harbour.mp3");
        // Changing the default notification sound through RingtoneManager needs WRITE_SETTINGS, so
        // it is granted before the card is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // as the app's start (IntroActivity) leaves it: an ad counted as just shown, none due yet
        new ads.InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
        RingtonesCard card = open(row);

        // The set button opens a chooser dialog; the notification choice is checked and confirmed
        // with OK.
        card.findViewById(R.id.button_set).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((RadioButton) chooser.findViewById(R.id.radiobuttonnotification_ringtonescardset)).setChecked(true);
        chooser.findViewById(R.id.buttonok_ringtonescardset).performClick();
        // The download counted on row marks that the set action has reached the server.
        RingtonesScreens.waitFor(() -> row.optInt("downloads") > 0);
        // the file is in the device's ringtones under its own name, and is the notification sound now
        Uri entry;
        // The entry is looked up in MediaStore by the file name from the url, harbour.mp3, and its
        // title must be the row's title, Harbour.
        try (Cursor c = card.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{"harbour.mp3"}, null)) {
            assertTrue(c.moveToFirst());
            entry = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            assertEquals("Harbour", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
        }
        // The stored entry's content must be byte for byte the audio the server served.
        try (InputStream in = card.getContentResolver().openInputStream(entry)) {
            assertArrayEquals(audio, in.readAllBytes());
        }
        // The entry found above must now be the notification default, which shows that the set
        // action used the downloaded file.
        assertEquals(entry, RingtoneManager.getActualDefaultRingtoneUri(card, RingtoneManager.TYPE_NOTIFICATION));
        // Exactly one download is counted on the server for the single set.
        assertEquals(1, TestServer.store().table("ringtones").first("id", "ringtone_6").optInt("downloads"));
    }
    @Test
    public void aFreeUsersDownloadDueForAnAdOffersTheRewardedVideoTheCardLoaded() throws Exception {
        JSONObject row = RingtonesScreens.store("ringtone_10", "creative4", "Harbour", 1, 100);
        RingtonesScreens.signIn(RuntimeEnvironment.getApplication(), "creative9", "lia", 0);
        // a free user with no ad shown lately (none recorded) who has downloaded up to the limit without one
        RingtoneCounter downloads = new RingtoneCounter(RuntimeEnvironment.getApplication());
        while (!downloads.reachedShowLimit()) downloads.incrementDownloadCount();
        RingtonesCard card = open(row);
        settled();

        card.findViewById(R.id.button_download).performClick();
        // the video the card loaded on opening is offered, not the ad blocker message, and nothing is downloaded before it
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer has to be showing and has to be the rewarded video dialog with its watch
        // button.
        assertTrue(offer.isShowing() && offer.findViewById(R.id.buttonwatch_rewardedvideo) != null);
        // No download is counted on the server before the video is watched.
        assertEquals(0, TestServer.store().table("ringtones").first("id", "ringtone_10").optInt("downloads"));
    }

    @Test
    public void sharingFromTheSheetSendsThePreviewPictureWithTheCardsLink() throws Exception {
        RingtonesCard card = open(RingtonesScreens.store("ringtone_9", "creative4", "Harbour", 1, 100));
        card.findViewById(R.id.button_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Found by the tag ringtonesCardBottomsheet, after idling the looper so that the sheet has
        // been added.
        DialogFragment sheet = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("ringtonesCardBottomsheet");
        sheet.getDialog().findViewById(R.id.textviewshareexternal_ringtonescardbottomsheet).performClick();
        // peekNextStartedActivity looks without taking the intent, so it is still there for
        // getNextStartedActivity below.
        RingtonesScreens.waitFor(() -> shadowOf(card).peekNextStartedActivity() != null && Intent.ACTION_SEND.equals(shadowOf(card).peekNextStartedActivity().getAction()));

        Intent share = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text has to end with the ringtone's id, ringtone_9, which is how the card's
        // link is checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("ringtone_9"));
        Bitmap sent;
        // The picture is read back from the EXTRA_STREAM uri through the content resolver and
        // decoded as a Bitmap.
        try (InputStream in = card.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            sent = BitmapFactory.decodeStream(in);
        }
        // the server's ringtones preview picture: a red disc in its middle
        int middle = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2);
        // The middle pixel must be strongly red with little green or blue.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50 && Color.blue(middle) < 50);
    }

    @Test
    public void aTagOfTheCardOpensTheSearchOfItsRingtones() throws Exception {
        JSONObject row = RingtonesScreens.store("ringtone_7", "creative4", "Harbour", 1, 100).put("text", "Waves #calm");
        // ringtone_8 has a different tag, loud, so it must not appear in the search for calm.
        RingtonesScreens.store("ringtone_8", "creative4", "Storm", 1, 200).put("tags", "loud").put("text", "Thunder");
        RingtonesCard card = open(row);
        TextView text = card.findViewById(R.id.textviewtext_ringtonescard);
        // Waits until the card has turned #calm in its text into a tappable span.
        RingtonesScreens.waitFor(() -> span(text, "#calm") != null);

        span(text, "#calm").onClick(text);
        // The span's click starts an activity, which is read back here and then built so that it
        // runs.
        Intent opened = shadowOf(card).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        // searchList is null until the ringtones fragment has a view, and the count is polled
        // until that list has rows.
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(searchList(search)) > 0);

        // the search opens on its ringtones tab, with the ringtones of that tag only
        RecyclerView list = RingtonesScreens.laidOut(searchList(search));
        // Only the row with the calm tag is expected, so exactly one.
        assertEquals(1, RingtonesScreens.count(list));
        assertEquals(3, ((ViewPager2) search.findViewById(R.id.viewpager_searchactivity)).getCurrentItem());
    }

    /** The tappable part of a colourized text that reads word, or null. */
    private static ClickableSpan span(TextView text, String word) {
        // Until the card has colourized its text, the text is not Spanned and null is returned,
        // which lets the wait keep polling.
        if (!(text.getText() instanceof Spanned)) return null;
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // The span's covered text must equal word exactly, so #calm matches while calm does
            // not.
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(word)) return span;
        }
        return null;
    }

    private static RecyclerView searchList(SearchActivity search) {
        // The first SearchRingtonesFragment that has a view is used; without one the result is
        // null.
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchRingtonesFragment && fragment.getView() != null) return fragment.getView().findViewById(R.id.recyclerview_searchtab);
        }
        return null;
    }
}
