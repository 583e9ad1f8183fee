/*
 * Exercises the add-post screen end to end. Text is typed, ranges are selected and styled through
 * the bottom panel and its colour and size panels, a picture is picked through a content URI and
 * an activity result, and the post is sent. The stored row is then checked on the test server,
 * including the uploaded picture file. The post is reopened from the home to check that BoldSpan,
 * ColorSpan, PostSizeSpan and PostImageSpan come back on the same words. A second test saves and
 * restores the image panel's state by hand. The helpers panel and spanned serve the first test.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import app.post.BoldSpan;
import app.post.ColorSpan;
import app.post.PostImageSpan;
import app.post.PostSizeSpan;
import com.google.android.material.slider.Slider;
import community.ui.CommunityAddPostImageFragment;
import community.ui.CommunityHomeTab;
import server.TestServer;

/**
 * Writing a post with rich text: bold, colour and size chosen in the add screen's panels and a
 * picked picture are stored with the post (the picture uploaded), and the post screen shows them back.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityRichPostTest {

    /**
     * The selections below are offsets into this text: Bold runs from 0 to 4, red from 12 to 15
     * and big from 23 to 26, and the picture goes after its end.
     */
    private static final String TEXT = "Bold words, red words, big words and a picture: ";

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * A panel is found by its tag and returned only once its view exists, because the test clicks
     * buttons inside that view.
     */
    private static Fragment panel(CommunityAddPost add, String tag) throws InterruptedException {
        CommunityScreens.waitFor(() -> add.getSupportFragmentManager().findFragmentByTag(tag) != null
                && add.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return add.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Works for any span type: a span counts only if it starts and ends exactly on the word's
     * first occurrence, and text that is not Spanned has no spans, so the answer is false.
     */
    private static boolean spanned(CharSequence text, Class<?> type, String word) {
        if (!(text instanceof Spanned)) return false;
        int start = text.toString().indexOf(word);
        for (Object span : ((Spanned) text).getSpans(start, start + word.length(), type)) {
            if (((Spanned) text).getSpanStart(span) == start && ((Spanned) text).getSpanEnd(span) == start + word.length()) return true;
        }
        return false;
    }

    @Test
    public void aRichPostIsStoredAndShownWithItsSpansAndPicture() throws Exception {
        // a moderator's post goes straight to the approved posts
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "9", "bruno", 2);
        CommunityAddPost add = Robolectric.buildActivity(CommunityAddPost.class).setup().get();
        add.setTopic("wallpapers");
        ((EditText) add.findViewById(R.id.edittext_title)).setText("Rich post");
        EditText text = add.findViewById(R.id.mactextview_text);
        text.setText(TEXT);
        text.requestFocus();

        text.setSelection(0, 4);
        panel(add, "CommunityAddPostBottom").getView().findViewById(R.id.button_bold_text).performClick();
        text.setSelection(12, 15);
        panel(add, "CommunityAddPostBottom").getView().findViewById(R.id.button_color_text).performClick();
        panel(add, "CommunityAddPostColor").getView().findViewById(R.id.cardview_primary1).performClick();
        add.handleBack();
        text.setSelection(23, 26);
        panel(add, "CommunityAddPostBottom").getView().findViewById(R.id.button_size_text).performClick();
        panel(add, "CommunityAddPostSize").getView().findViewById(R.id.relativelayout_title).performClick();
        add.handleBack();

        // The content URI serves this 40 by 30 picture of one colour, compressed to PNG; each read
        // gets a fresh stream over the same bytes.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 90, 200));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://com.garmera.creative.test/picture.png");
        shadowOf(add.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        text.setSelection(TEXT.length());
        panel(add, "CommunityAddPostBottom").getView().findViewById(R.id.button_image).performClick();
        // The picture button starts an activity for a result, and the test answers that same
        // request with RESULT_OK and the picked URI, as a picker would; the picture is in once one
        // PostImageSpan sits in the editor.
        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        CommunityScreens.waitFor(() -> text.getText().getSpans(0, text.length(), PostImageSpan.class).length == 1);

        add.findViewById(R.id.button_send).performClick();
        CommunityScreens.waitFor(() -> TestServer.store().table("post").all().size() == 1);
        JSONObject stored = TestServer.store().table("post").all().get(0);
        // The stored row is the failure message, so a failed check shows what was stored.
        assertTrue(stored.toString(), stored.optString("id").startsWith("approved_"));
        // the picture and its thumbnail were uploaded, and the post names them
        String extra = stored.optString("extra");
        // The offsets 4 and 7 are the lengths of url= and /files/. So url is the text between url=
        // and the first <;;;>, and the file name is whatever follows /files/ in it. A non-empty
        // file of that name in the server's files directory shows the picture was uploaded.
        String url = extra.substring(extra.indexOf("url=") + 4, extra.indexOf("<;;;>"));
        assertTrue(extra, new File(TestServer.store().files(), url.substring(url.indexOf("/files/") + 7)).length() > 0);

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
        TextView shown = post.findViewById(R.id.textview_post);
        // The wait needs both the bold span and the picture span, so the text has been styled and
        // the picture placed before any check runs.
        CommunityScreens.waitFor(() -> spanned(shown.getText(), BoldSpan.class, "Bold")
                && ((Spanned) shown.getText()).getSpans(0, shown.length(), PostImageSpan.class).length == 1);

        assertTrue(spanned(shown.getText(), BoldSpan.class, "Bold"));
        assertTrue(spanned(shown.getText(), ColorSpan.class, "red"));
        assertTrue(spanned(shown.getText(), PostSizeSpan.class, "big"));
        // The size option tapped in the size panel must give a size change of exactly 1.5.
        assertEquals(1.5f, ((Spanned) shown.getText()).getSpans(0, shown.length(), PostSizeSpan.class)[0].getSizeChange(), 0f);
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), PostImageSpan.class).length);
    }

    @Test
    public void anImagePanelRebuiltByTheSystemKeepsItsImageAndSize() throws Exception {
        CommunityScreens.signIn(RuntimeEnvironment.getApplication(), "9", "bruno", 2);
        CommunityAddPost add = Robolectric.buildActivity(CommunityAddPost.class).setup().get();
        FragmentManager fm = add.getSupportFragmentManager();
        // The panel is built with a span from 16 to 18 and a size of 50, values the rebuilt panel
        // can only get back from saved state.
        CommunityAddPostImageFragment shown = new CommunityAddPostImageFragment(16, 18, 50);
        fm.beginTransaction().replace(R.id.framelayout, shown, "CommunityAddPostImage").commitNow();

        // the screen replaces a restored panel at once, so the panel's own save and restore is run directly
        Fragment.SavedState state = fm.saveFragmentInstanceState(shown);
        // The rebuilt panel uses the empty constructor, as the system does when it recreates a
        // fragment, so only setInitialSavedState can carry the values over.
        CommunityAddPostImageFragment rebuilt = new CommunityAddPostImageFragment();
        rebuilt.setInitialSavedState(state);
        fm.beginTransaction().replace(R.id.framelayout, rebuilt, "CommunityAddPostImage").commitNow();

        assertEquals(16, rebuilt.spanStart);
        assertEquals(18, rebuilt.spanEnd);
        assertEquals(50f, ((Slider) rebuilt.getView().findViewById(R.id.slider_size)).getValue(), 0f);
    }
}
