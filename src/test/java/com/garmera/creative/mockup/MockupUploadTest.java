/*
 * Drives the mockup upload and edit screens against the TestServer with a signed-in user. The
 * upload test goes from the home's button to MockupUploadActivity, feeds it a picked PNG through a
 * registered content URI, fills the form, confirms, and then checks the stored row and the picture
 * and thumbnail files behind its addresses. The edit tests open a mockup owned by the signed-in
 * user on its card, reach the edit screen through the card's bottom sheet, save, and hand the
 * edit's result back to the card by hand. Edits must keep fields not shown in the form, such as
 * corners and the transparent background, and an edit that changes nothing is refused. NATIVE
 * graphics mode makes Bitmap pixels, PNG compression and decoding real, which the picked frame
 * needs.
 */
package com.garmera.creative.mockup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.core.IntroState;
import app.core.SettingsPreferences;
import app.mockup.home.MockupCardBottomsheet;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.TestServer;

/** A signed-in user uploads a mockup from the mockup home, and its owner edits one from its card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MockupUploadTest {

    /**
     * The application context, set in start for each test.
     */
    private Context context;

    @Before
    public void start() throws Exception {
        TestServer.start();
        // The table is emptied, so the upload test can expect exactly one row afterwards.
        TestServer.store().table("mockup").clear();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Writes the user to the server and to the app's session with the same session string "s-" +
     * id and authorization 0.
     */
    private void signIn(String id) throws Exception {
        TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", id + "@example.org")
                .put("session", "s-" + id).put("authorization", 0).put("creativename", "N" + id)
                .put("creativenickname", "n" + id));
        SignInSession session = new SignInSession(context);
        session.setSession("s-" + id);
        session.setEmail(id + "@example.org");
        session.setId(id);
        SignInManager manager = new SignInManager(context);
        manager.setCreativeName("N" + id);
        manager.setCreativeNickname("n" + id);
        manager.setAuthorization(0);
        // as the app's start (IntroActivity) leaves it, signed in: an ad counted as just shown, none due yet
        new ads.InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
    }

    /**
     * Polls up to 1500 times, 10 ms apart (about 15 s), idling the main looper before each sleep.
     * The final idle runs work posted during the last wait, even when the condition was already
     * met. It returns without failing on timeout, so the assertions after it do the checking.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills a form field; the cast fails if the id belongs to a view that is not an EditText.
     */
    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void okTheLatestDialog() {
        // Idling first lets the dialog come up before the latest one is taken and its positive
        // button clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aPickedFrameIsUploadedAsAMockupWaitingForApproval() throws Exception {
        signIn("u5");
        new SettingsPreferences(context).setHome(4);
        new IntroState(context).markIntroSeen();
        // The home is built directly, without going through the intro.
        MockupHomeActivity home = Robolectric.buildActivity(MockupHomeActivity.class).setup().get();
        home.findViewById(R.id.fab_mockup).performClick();
        // The home's floating button starts the upload screen, and its intent is read back and
        // used to build that screen.
        Intent uploadIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(MockupUploadActivity.class.getName(), uploadIntent.getComponent().getClassName());
        MockupUploadActivity upload = Robolectric.buildActivity(MockupUploadActivity.class, uploadIntent).setup().get();

        // the frame: 720x1280, opaque around a transparent screen at (100,100)-(620,1180)
        Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The whole frame is gray, then the rectangle from x 100 to 619 and y 100 to 1179 (520 by
        // 1080 px) is made fully transparent.
        frame.eraseColor(Color.DKGRAY);
        for (int x = 100; x < 620; x++) for (int y = 100; y < 1180; y++) frame.setPixel(x, y, Color.TRANSPARENT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG keeps the alpha channel, so the transparent screen survives the encoding.
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://com.garmera.creative.test/frame.png");
        // Each open of the URI gets a new stream over the same PNG bytes, so the file can be read
        // more than once.
        shadowOf(upload.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // The image permission is granted up front, so the select button goes straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        upload.findViewById(R.id.button_select).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The picked URI is handed back as the picker's result would be, and the decode that
        // follows runs in the background, hence the wait.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> upload.mockupBitmap != null);

        text(upload, R.id.edittexttitle_mockupupload, "Phone");
        text(upload, R.id.mactextviewtext_mockupupload, "a phone #phone");
        // The screen resolution typed in is 1080 by 1920.
        text(upload, R.id.edittextscreenwidth_mockupupload, "1080");
        text(upload, R.id.edittextscreenheight_mockupupload, "1920");
        // The corners are the edges of the transparent rectangle, with the right and bottom edges
        // given as 620 and 1180, one past its last pixels.
        text(upload, R.id.edit_topleft_x, "100");
        text(upload, R.id.edit_topleft_y, "100");
        text(upload, R.id.edit_topright_x, "620");
        text(upload, R.id.edit_topright_y, "100");
        text(upload, R.id.edit_bottomleft_x, "100");
        text(upload, R.id.edit_bottomleft_y, "1180");
        text(upload, R.id.edit_bottomright_x, "620");
        text(upload, R.id.edit_bottomright_y, "1180");
        // The form has two steps, so next comes before upload, and idling in between lets the
        // second step show.
        upload.findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        upload.findViewById(R.id.button_upload).performClick();
        // The upload asks for confirmation in a dialog, which is accepted here.
        okTheLatestDialog();
        waitFor(() -> !TestServer.store().table("mockup").all().isEmpty());

        List<JSONObject> rows = TestServer.store().table("mockup").all();
        assertEquals(1, rows.size());
        JSONObject row = rows.get(0);
        // A new upload is stored with the "tobeapproved_" id prefix, which keeps it waiting for
        // approval.
        assertTrue(row.optString("id").startsWith("tobeapproved_"));
        assertEquals("u5", row.optString("user"));
        assertEquals("Phone", row.optString("title"));
        // The width 720 is the picked bitmap's width, since no width field was filled in.
        assertEquals(720, row.optInt("width"));
        assertEquals(620, row.optInt("rightbottomx"));
        // the picture and its thumbnail are stored where the row's addresses point
        String folder = context.getString(R.string.serverurl_httpmockup);
        assertTrue(row.optString("url").startsWith(folder));
        File stored = new File(TestServer.store().files(), "mockup/" + row.optString("url").substring(folder.length()));
        assertTrue(stored.isFile());
        assertTrue(new File(TestServer.store().files(), "mockup/" + row.optString("thumb").substring(folder.length())).isFile());
    }

    @Test
    public void theOwnerRenamesAMockupFromItsCard() throws Exception {
        signIn("u6");
        // The row is owned by u6, the signed-in user, with the same corners as the upload test.
        TestServer.store().table("mockup").insert(new JSONObject().put("id", "approved_3").put("user", "u6").put("datetime", 100)
                .put("url", "").put("thumb", "").put("title", "Old").put("text", "a phone #phone").put("tags", "phone")
                .put("colorpalette", 0).put("width", 720).put("height", 1280).put("screenresolution", "1080x1920")
                .put("lefttopx", 100).put("lefttopy", 100).put("righttopx", 620).put("righttopy", 100)
                .put("leftbottomx", 100).put("leftbottomy", 1180).put("rightbottomx", 620).put("rightbottomy", 1180)
                .put("transparentbackground", 0).put("screenshotwidth", 0).put("screenshotheight", 0)
                .put("screenshotcornerx", 0).put("screenshotcornery", 0).put("views", 0));
        MockupUtility utility = new MockupUtility(context);
        // The card is built from the stored row itself, so every field it shows matches the
        // server.
        Mockup mockup = utility.parseMockup(TestServer.store().table("mockup").first("id", "approved_3"), null);
        Intent cardIntent = utility.mockupToIntent(mockup);
        cardIntent.setClass(context, MockupCard.class);
        MockupCard card = Robolectric.buildActivity(MockupCard.class, cardIntent).setup().get();
        // Waits until the card has loaded the author and knows it is the signed-in user; the sheet
        // opened next is then expected to offer edit.
        waitFor(() -> card.author != null && card.author.isSignedInUser());

        // the card's sheet offers the owner "edit"
        card.findViewById(R.id.button_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = null;
        for (Fragment fragment : card.getSupportFragmentManager().getFragments())
            if (fragment instanceof MockupCardBottomsheet) sheet = (DialogFragment) fragment;
        assertNotNull(sheet);
        sheet.getDialog().findViewById(R.id.textviewedit_mockupcardbottomsheet).performClick();
        // The edit screen is started for a result, which is later handed back to the card by hand.
        Intent editIntent = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(MockupUploadActivity.class.getName(), editIntent.getComponent().getClassName());

        MockupUploadActivity edit = Robolectric.buildActivity(MockupUploadActivity.class, editIntent).setup().get();
        // The edit screen opens with the mockup's current title filled in.
        assertEquals("Old", ((EditText) edit.findViewById(R.id.edittexttitle_mockupupload)).getText().toString());
        text(edit, R.id.edittexttitle_mockupupload, "Renamed");
        edit.findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the upload, no confirmation dialog is accepted here before the saved title is
        // awaited.
        edit.findViewById(R.id.button_upload).performClick();
        waitFor(() -> "Renamed".equals(TestServer.store().table("mockup").first("id", "approved_3").optString("title")));

        JSONObject row = TestServer.store().table("mockup").first("id", "approved_3");
        assertEquals("Renamed", row.optString("title"));
        assertEquals("u6", row.optString("user"));
        // The corner entered at creation is unchanged by the title edit.
        assertEquals(620, row.optInt("rightbottomx"));
        waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());
        // back on the card, which shows the edited title
        shadowOf(card).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Renamed", ((TextView) card.findViewById(R.id.textviewtitle_mockupcard)).getText().toString());
    }

    @Test
    public void aMockupWithATransparentBackgroundKeepsItsCornersOnASecondEditFromItsCard() throws Exception {
        signIn("u8");
        // The same shape of row, but with transparentbackground set to 1.
        TestServer.store().table("mockup").insert(new JSONObject().put("id", "approved_5").put("user", "u8").put("datetime", 100)
                .put("url", "").put("thumb", "").put("title", "Old").put("text", "a phone #phone").put("tags", "phone")
                .put("colorpalette", 0).put("width", 720).put("height", 1280).put("screenresolution", "1080x1920")
                .put("lefttopx", 100).put("lefttopy", 100).put("righttopx", 620).put("righttopy", 100)
                .put("leftbottomx", 100).put("leftbottomy", 1180).put("rightbottomx", 620).put("rightbottomy", 1180)
                .put("transparentbackground", 1).put("screenshotwidth", 0).put("screenshotheight", 0)
                .put("screenshotcornerx", 0).put("screenshotcornery", 0).put("views", 0));
        MockupUtility utility = new MockupUtility(context);
        Mockup mockup = utility.parseMockup(TestServer.store().table("mockup").first("id", "approved_5"), null);
        // the lists open the card with the mockup's bundle
        Intent cardIntent = new Intent(context, MockupCard.class).putExtras(utility.mockupToBundle(mockup));
        MockupCard card = Robolectric.buildActivity(MockupCard.class, cardIntent).setup().get();
        waitFor(() -> card.author != null && card.author.isSignedInUser());

        // a first edit renames it; the card takes the edited mockup back from the edit's result
        Intent editIntent = openEdit(card);
        MockupUploadActivity edit = Robolectric.buildActivity(MockupUploadActivity.class, editIntent).setup().get();
        text(edit, R.id.edittexttitle_mockupupload, "Renamed");
        edit.findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a transparent background, the second step shows the corner sliders.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.slider_cornerx).getVisibility());
        edit.findViewById(R.id.button_upload).performClick();
        waitFor(() -> "Renamed".equals(TestServer.store().table("mockup").first("id", "approved_5").optString("title")));
        waitFor(edit::isFinishing);
        // The card takes the edited mockup from this result, and the second edit starts from it.
        shadowOf(card).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Renamed", ((TextView) card.findViewById(R.id.textviewtitle_mockupcard)).getText().toString());

        // a second edit still shows the transparent background's corner sliders
        MockupUploadActivity again = Robolectric.buildActivity(MockupUploadActivity.class, openEdit(card)).setup().get();
        again.findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.slider_cornerx).getVisibility());
    }

    /** The owner's "edit" in the card's sheet; returns the edit screen's intent. */
    private static Intent openEdit(MockupCard card) {
        card.findViewById(R.id.button_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = null;
        for (Fragment fragment : card.getSupportFragmentManager().getFragments())
            if (fragment instanceof MockupCardBottomsheet) sheet = (DialogFragment) fragment;
        assertNotNull(sheet);
        sheet.getDialog().findViewById(R.id.textviewedit_mockupcardbottomsheet).performClick();
        Intent editIntent = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(MockupUploadActivity.class.getName(), editIntent.getComponent().getClassName());
        return editIntent;
    }

    @Test
    public void anEditThatChangesNothingIsRefusedAndTheScreenStays() throws Exception {
        signIn("u7");
        // This same object is inserted and also used to build the edit intent, so the form starts
        // with exactly the stored values.
        JSONObject stored = new JSONObject().put("id", "approved_4").put("user", "u7").put("datetime", 100)
                .put("url", "").put("thumb", "").put("title", "Same").put("text", "a phone #phone").put("tags", "phone")
                .put("colorpalette", 0).put("width", 720).put("height", 1280).put("screenresolution", "1080x1920")
                .put("lefttopx", 100).put("lefttopy", 100).put("righttopx", 620).put("righttopy", 100)
                .put("leftbottomx", 100).put("leftbottomy", 1180).put("rightbottomx", 620).put("rightbottomy", 1180)
                .put("transparentbackground", 0).put("screenshotwidth", 0).put("screenshotheight", 0)
                .put("screenshotcornerx", 0).put("screenshotcornery", 0).put("views", 0);
        TestServer.store().table("mockup").insert(stored);
        MockupUtility utility = new MockupUtility(context);
        // The edit screen is opened directly from the mockup's bundle, without a card.
        Intent editIntent = new Intent(context, MockupUploadActivity.class).putExtras(utility.mockupToBundle(utility.parseMockup(stored, null)));
        MockupUploadActivity edit = Robolectric.buildActivity(MockupUploadActivity.class, editIntent).setup().get();

        // Nothing is changed before saving.
        edit.findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.button_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a background load may toast after it, so the edit error is looked for among the toasts shown
        assertTrue(ShadowToast.showedToast(context.getString(R.string.upload_editerror)));
        // The refused edit leaves the screen open.
        assertTrue(!edit.isFinishing());
    }
}
