/*
 * Checks that a card saves the served image into the media store and shares it through
 * ACTION_SEND. It uses native graphics, so bitmaps hold real pixels and really encode as JPEG.
 * served writes bytes under the server's files folder and returns their address, redJpeg makes the
 * red test image, and saved reads a picture back from the media store by name. Cards are opened
 * through WallpaperCardActionsTest.open, so each one has finished its startup request first.
 * toasts counts shown toasts by text through Robolectric's shadows.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.DialogFragment;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import server.TestServer;

/** A wallpaper's card saves the served image into the media store under its own name and type, and shares it through ACTION_SEND. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperCardSaveTest {

    @Before
    public void start() {
        // Each test starts from an empty server store.
        TestServer.start();
        // as the app's start (IntroActivity) leaves it: an ad counted as just shown, none due yet
        new ads.InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
    }

    @After
    public void stop() {
        TestServer.stop();
        // Only the sharing test sets this property; clearing it keeps it from reaching tests that
        // run later.
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** A red JPEG kept by the server under files/wallpaper/, and the address it is served at. */
    private static String served(String name, byte[] bytes) throws Exception {
        // The file goes in wallpaper/ under the server's files folder; for "user_5.jpg" the
        // returned address is the wallpaper files address plus "user_5.jpg".
        File file = new File(TestServer.store().files(), "wallpaper/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return RuntimeEnvironment.getApplication().getString(R.string.serverurl_httpwallpaper) + name;
    }

    private static byte[] redJpeg() {
        // A 300×500 bitmap filled with red and compressed as JPEG at quality 90; the save test
        // expects these exact bytes back.
        Bitmap picture = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The bytes and MIME type of the picture of that name in the media store, or null. */
    private static Object[] saved(WallpaperCard card, String name) {
        // Looks up media-store images by DISPLAY_NAME and reads the id and MIME type of the first
        // match.
        try (Cursor row = card.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE},
                MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            // Returns null while no picture of that name exists yet.
            if (row == null || !row.moveToFirst()) return null;
            // Builds the content URI from the row's id and reads the whole picture.
            try (InputStream in = card.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0)))) {
                return new Object[]{in.readAllBytes(), row.getString(1)};
            }
        } catch (Exception e) {
            // Any failure, such as a file that is still being written, gives null, so the wait
            // keeps polling.
            return null;
        }
    }

    @Test
    public void downloadWritesTheServedImageToTheMediaStoreWithItsOwnType() throws Exception {
        byte[] image = redJpeg();
        // Points the stored row's url at the served JPEG, so the card downloads exactly these
        // bytes.
        JSONObject row = WallpaperScreens.store("user_5", "2", "Harbour", 100).put("url", served("user_5.jpg", image));
        WallpaperCard card = WallpaperCardActionsTest.open(RuntimeEnvironment.getApplication(), row);

        card.findViewById(R.id.button_download).performClick();
        // Waits until the picture exists and its bytes match, because the row can appear before
        // the write has finished.
        WallpaperScreens.waitFor(() -> saved(card, "user_5.jpg") != null && Arrays.equals(image, (byte[]) saved(card, "user_5.jpg")[0]));

        Object[] saved = saved(card, "user_5.jpg");
        assertNotNull(saved);
        assertArrayEquals(image, (byte[]) saved[0]);
        assertEquals("image/jpeg", saved[1]);
    }

    /** How many toasts so far said the text. */
    private static long toasts(String text) {
        // Reads each shown toast's text from its shadow's "text" field and counts the ones equal
        // to the given text.
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(toast -> text.equals(ReflectionHelpers.getField(Shadow.extract(toast), "text"))).count();
    }

    @Test
    public void downloadSaysOnceThatTheWallpaperWasSaved() throws Exception {
        JSONObject row = WallpaperScreens.store("user_5", "2", "Harbour", 100).put("url", served("user_5.jpg", redJpeg()));
        WallpaperCard card = WallpaperCardActionsTest.open(RuntimeEnvironment.getApplication(), row);
        String saved = card.getString(R.string.saved);

        card.findViewById(R.id.button_download).performClick();
        // Polls for the first toast.
        WallpaperScreens.waitFor(() -> toasts(saved) > 0);

        // Exactly one: a second "saved" toast for the same download fails the test.
        assertEquals(1, toasts(saved));
    }

    @Test
    public void sharingFromTheSheetSendsTheWallpapersImage() throws Exception {
        // the card reads the screen's size from its display, which only activity contexts have
        System.setProperty("robolectric.createActivityContexts", "true");
        // The same bytes are served as both the full image and the thumb, so either one decodes to
        // red.
        byte[] image = redJpeg();
        JSONObject row = WallpaperScreens.store("user_5", "2", "Harbour", 100)
                .put("url", served("user_5.jpg", image)).put("thumb", served("user_5_thumb.jpg", image));
        WallpaperCard card = WallpaperCardActionsTest.open(RuntimeEnvironment.getApplication(), row);

        // The option button opens the bottom sheet; idling the main looper runs the fragment
        // transaction that shows it.
        card.findViewById(R.id.button_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("WallpaperCardBottomsheet");
        sheet.getDialog().findViewById(R.id.textviewshareexternal_wallpapercardbottomsheet).performClick();
        // The share starts after background work, so the test polls until an activity start has
        // been recorded.
        WallpaperScreens.waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);

        Intent share = shadowOf(card).getNextStartedActivity();
        // When the card wraps the share in a chooser, the ACTION_SEND intent is taken from inside
        // it.
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must mention the wallpaper's id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("user_5"));
        Bitmap sent;
        // Reads back the image behind EXTRA_STREAM and decodes it.
        try (InputStream in = card.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            sent = BitmapFactory.decodeStream(in);
        }
        // Checks only the middle pixel, with loose bounds (red above 200, green and blue below
        // 50), because JPEG is lossy and the sent image may have been re-encoded.
        int middle = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50 && Color.blue(middle) < 50);
    }
}
