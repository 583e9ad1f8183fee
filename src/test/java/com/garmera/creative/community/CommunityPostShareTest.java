/*
 * Opens a post from the community home, opens its options sheet, taps external sharing and checks
 * the ACTION_SEND intent the post screen starts. Its text must hold the post's text and end with
 * the post id, and its stream must decode to the server's post picture. Native graphics mode gives
 * bitmaps real pixels, which the colour check at the end needs. The system property set before
 * each test is cleared after it, because system properties are shared by every test in the same
 * JVM.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

import community.ui.CommunityHomeTab;
import server.TestServer;

/** Sharing a post from its sheet sends the site's post picture with the post's text and link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityPostShareTest {

    @Before
    public void start() {
        TestServer.start();
        // the post screen sizes the shared picture to its display, which Robolectric gives activity contexts only so
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @After
    public void stop() {
        TestServer.stop();
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void theSheetsShareSendsThePostPictureWithItsLink() throws Exception {
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "A post to share", 100);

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

        post.findViewById(R.id.button_option).performClick();
        DialogFragment[] sheet = new DialogFragment[1];
        // The sheet is found by its fragment tag, and it counts as shown only once its dialog
        // exists, because the share row is looked up inside that dialog.
        CommunityScreens.waitFor(() -> (sheet[0] = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("CommunityPostCardBottomsheet")) != null
                && sheet[0].getDialog() != null);
        sheet[0].getDialog().findViewById(R.id.textviewshareexternal_communitypostcardbottomsheet).performClick();
        // the started activities: the post (opened from the home), then the share
        Intent[] share = new Intent[1];
        CommunityScreens.waitFor(() -> {
            // Intents that are not ACTION_SEND are taken off the queue and skipped. The loop stops
            // as soon as a share is found, and the check runs again while none has been started.
            for (Intent next; share[0] == null && (next = shadowOf(post).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_SEND.equals(next.getAction())) share[0] = next;
            }
            return share[0] != null;
        });

        assertNotNull(share[0]);
        assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("A post to share"));
        // The text must start with the post's text and end with its id, approved_1, so the post's
        // link is the last part of the message.
        assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).endsWith("approved_1"));
        Bitmap sent;
        // The stream extra is a content URI; opening it through the post's content resolver and
        // decoding it gives the picture that was actually shared.
        try (InputStream in = post.getContentResolver().openInputStream(share[0].getParcelableExtra(Intent.EXTRA_STREAM))) {
            sent = BitmapFactory.decodeStream(in);
        }
        // the server's post picture: a green square in its middle
        int middle = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2);
        // Ranges, not one exact colour, let the middle pixel pass when it is near the green
        // square's colour but not equal to it.
        assertTrue(Color.green(middle) > 120 && Color.red(middle) < 80 && Color.blue(middle) < 110);
    }
}
