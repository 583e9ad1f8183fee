/*
 * Robolectric tests with native graphics drive the mockup editor end to end against the local test
 * server. Setup writes a synthetic phone frame PNG into the server's file store. Each test builds
 * the editor from a mockup parsed out of JSON, answers its picker requests with solid-colour PNGs
 * served from registered content URIs, and polls the editor's bitmaps until rendering settles,
 * then samples pixels at known points. The server is started before and stopped after every test,
 * since both the frame download and the mockup's URL depend on it.
 */
package com.garmera.creative.mockup_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import app.mockup.MockupBackgroundFragment;
import app.mockup.MockupBottomFragment;
import app.mockup.MockupTextFragment;
import app.mockup2.Mockup;
import app.mockup2.MockupUtility;

import com.garmera.creative.R;
import com.garmera.creative.mockup.MockupCard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import server.TestServer;

/**
 * The mockup editor, opened from a mockup card's "use" button: pick a screenshot, which lands warped
 * into the phone frame over a backdrop; pick a backdrop image; add a text; save the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MockupEditorTest {

    /**
     * Two distinct solid colours, neither of them black, so a sampled pixel shows whether it came
     * from the screenshot, the backdrop or the frame band.
     */
    private static final int SCREENSHOT = Color.rgb(40, 120, 200);
    private static final int BACKDROP = Color.rgb(220, 30, 30);

    private Context context;

    @Before
    public void start() throws Exception {
        // The server must be up first, because the frame file goes into its store and the mockup
        // URL built in phone() points at it.
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // The phone frame: 400x800, an opaque band around a transparent screen at (100,100)-(300,700),
        // transparent outside the band, where the backdrop shows.
        Bitmap frame = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        // The band is 20 px wide, from x 80..319 and y 80..719, skipping the 100..299 by 100..699
        // screen rectangle. For example, (90,90) is black, (200,400) stays transparent for the
        // screenshot, and (20,20) lies outside the band, where the backdrop shows.
        for (int x = 80; x < 320; x++) {
            for (int y = 80; y < 720; y++) {
                if (x < 100 || x >= 300 || y < 100 || y >= 700) frame.setPixel(x, y, Color.BLACK);
            }
        }
        // The file name matches the "frame.png" that the mockup's URL ends with.
        File file = new File(TestServer.store().files(), "mockup/frame.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Polls up to 1500 times with 10 ms sleeps, about 15 s, running the main looper on each pass
     * so results posted back from other threads get delivered. A timeout returns silently, so the
     * assertion that follows reports the failure. The final idle flushes anything posted after the
     * last check.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Encodes a solid-colour PNG and registers a supplier that builds a new stream on each open,
     * so the editor can read the URI more than once.
     */
    private static Uri picture(Activity activity, String name, int width, int height, int color) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.garmera.creative.test/" + name + ".png");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /**
     * Compares red, green and blue within 11 each and ignores alpha, which absorbs resampling and
     * JPEG loss. For example, (40,120,200) against (45,115,205) is near, while against black it is
     * not.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    /**
     * Idles first so pending fragment transactions are committed, then returns the first attached
     * fragment of the type, or null if none is attached.
     */
    private static <T extends Fragment> T shown(MockupEditorActivity editor, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /**
     * Consumes the next activity started for result, which must be the GET_CONTENT picker, and
     * answers it with RESULT_OK and the URI as data. Call it only after the action that opened the
     * picker.
     */
    private static void pick(MockupEditorActivity editor, Uri uri) {
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A 400x800 phone whose screen is (100,100)-(300,700), for 720x1280 screenshots, with a transparent backdrop. */
    private Mockup phone() throws Exception {
        // The four corners match the frame's transparent screen rectangle, and the screenshot size
        // matches the screen resolution, so a 720x1280 screenshot is warped exactly onto
        // (100,100)-(300,700).
        return new MockupUtility(context).parseMockup(new JSONObject()
                .put("id", "approved_1").put("user", "u1").put("datetime", 100)
                .put("url", context.getString(R.string.serverurl_httpmockup) + "frame.png").put("thumb", "")
                .put("title", "Phone").put("text", "").put("tags", "").put("colorpalette", 0).put("width", 400)
                .put("height", 800).put("screenresolution", "720x1280").put("lefttopx", 100).put("lefttopy", 100)
                .put("righttopx", 300).put("righttopy", 100).put("leftbottomx", 100).put("leftbottomy", 700)
                .put("rightbottomx", 300).put("rightbottomy", 700).put("transparentbackground", 1)
                .put("screenshotwidth", 720).put("screenshotheight", 1280).put("screenshotcornerx", 0)
                .put("screenshotcornery", 0).put("views", 0), null);
    }

    @Test
    public void warpsAPickedScreenshotIntoTheFrameOverAPickedBackdropAddsTextAndSavesIt() throws Exception {
        // the card of a mockup with a transparent backdrop, its frame on the server
        Mockup mockup = phone();
        // The card is built from the same intent the app would use to open it, retargeted to
        // MockupCard.
        Intent cardIntent = new MockupUtility(context).mockupToIntent(mockup);
        cardIntent.setClass(context, MockupCard.class);
        MockupCard card = Robolectric.buildActivity(MockupCard.class, cardIntent).setup().get();
        card.findViewById(R.id.button_use).performClick();
        // The editor is then built from the intent the card started, so it receives the card's
        // extras.
        Intent editorIntent = shadowOf(card).getNextStartedActivity();
        assertEquals(MockupEditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        MockupEditorActivity editor = Robolectric.buildActivity(MockupEditorActivity.class, editorIntent).setup().get();
        assertNotNull(shown(editor, MockupBottomFragment.class));

        // the screenshot, through the add button
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(editor).clickMenuItem(R.id.action_add);
        pick(editor, picture(editor, "screenshot", 720, 1280, SCREENSHOT));
        waitFor(() -> editor.mockupBitmap != null);
        Bitmap rendered = editor.mockupBitmap;
        assertEquals(400, rendered.getWidth());
        assertEquals(800, rendered.getHeight());
        // (200,400) is the centre of the screen rectangle, and (90,90) is inside the black band.
        assertTrue(near(SCREENSHOT, rendered.getPixel(200, 400)));
        assertTrue(near(Color.BLACK, rendered.getPixel(90, 90)));
        // (20,20) is outside the band. It is kept so the test can show later that the backdrop
        // colour came from the picked image and not from what was already there.
        int gradient = rendered.getPixel(20, 20);

        // a backdrop image, through the background tab
        shown(editor, MockupBottomFragment.class).requireView().findViewById(R.id.buttonMockupBackground).performClick();
        MockupBackgroundFragment background = shown(editor, MockupBackgroundFragment.class);
        background.requireView().findViewById(R.id.layout_wallpaper_background).performClick();
        pick(editor, picture(editor, "backdrop", 400, 800, BACKDROP));
        // Polls until the backdrop corner turns red, then checks that the screen area at (200,150)
        // still shows the screenshot after the re-render.
        waitFor(() -> near(BACKDROP, editor.mockupBitmap.getPixel(20, 20)));
        assertTrue(near(BACKDROP, editor.mockupBitmap.getPixel(20, 20)));
        assertTrue(!near(BACKDROP, gradient));
        assertTrue(near(SCREENSHOT, editor.mockupBitmap.getPixel(200, 150)));
        background.requireView().findViewById(R.id.image_done).performClick();

        // a text, through the text tab: drawn over the middle of the picture
        shown(editor, MockupBottomFragment.class).requireView().findViewById(R.id.buttonMockupTetx).performClick();
        MockupTextFragment text = shown(editor, MockupTextFragment.class);
        assertNotNull(text);
        // Both the text layer and its bounds are set asynchronously, so the test waits for both.
        waitFor(() -> editor.textLayerBitmap != null && editor.textBounds != null);
        assertNotNull(editor.textLayerBitmap);
        assertTrue(editor.textBounds.contains(200, 400));
        // Waits until the pixel at the text bounds' centre no longer matches the screenshot
        // colour, which shows the text was composited into mockupBitmap itself.
        waitFor(() -> !near(SCREENSHOT, editor.mockupBitmap.getPixel((int) editor.textBounds.centerX(), (int) editor.textBounds.centerY())));
        text.requireView().findViewById(R.id.image_done).performClick();
        assertNotNull(shown(editor, MockupBottomFragment.class));

        // save: a JPEG of the picture goes to the pictures store under the mockup's name
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The URI is the one the shadow resolver's first insert into the images table is expected
        // to yield, so the editor's JPEG bytes land in saved.
        shadowOf(editor.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // a free user is offered the rewarded video first; the save follows it
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonwatch_rewardedvideo).performClick();
        // Waits for both the written bytes and the editor finishing, so the checks below see a
        // complete file.
        waitFor(() -> saved.size() > 0 && editor.isFinishing());
        // The decoded JPEG keeps the frame's 400x800 size, and colours are checked with near's
        // tolerance because of JPEG loss.
        Bitmap savedBitmap = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertNotNull(savedBitmap);
        assertEquals(400, savedBitmap.getWidth());
        assertEquals(800, savedBitmap.getHeight());
        assertTrue(near(SCREENSHOT, savedBitmap.getPixel(200, 150)));
        assertTrue(near(BACKDROP, savedBitmap.getPixel(20, 20)));
        assertEquals(editor.getString(R.string.mockup) + ".jpg",
                shadowOf(editor.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // the media store's date added is in seconds
        assertTrue(shadowOf(editor.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsLong(MediaStore.MediaColumns.DATE_ADDED) <= System.currentTimeMillis() / 1000);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aScreenshotBelow720PixelsIsRefusedAndNothingIsRendered() throws Exception {
        // This test builds the editor straight from the mockup's bundle, skipping the card.
        Intent editorIntent = new Intent(context, MockupEditorActivity.class).putExtras(new MockupUtility(context).mockupToBundle(phone()));
        MockupEditorActivity editor = Robolectric.buildActivity(MockupEditorActivity.class, editorIntent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(editor).clickMenuItem(R.id.action_add);
        // A width of 700 is below the 720 that phone() declares for screenshots, even though the
        // height of 1400 exceeds 1280.
        pick(editor, picture(editor, "small", 700, 1400, SCREENSHOT));
        shadowOf(Looper.getMainLooper()).idle();

        // Both bitmaps stay null, so the picked image was neither loaded as a template nor
        // rendered, and the refusal is shown as a toast ending in " 720px".
        assertNull(editor.templateBitmap);
        assertNull(editor.mockupBitmap);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 720px"));
    }
}
