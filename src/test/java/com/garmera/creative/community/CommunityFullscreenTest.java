/*
 * Seeds a picture file in the server's file store and a post whose extra field marks the text
 * range 18..20 as an image pointing at that file. The post is opened from the home list and the
 * clickable span over that range is invoked. The fullscreen pager built from the started intent
 * should hold one page. Its download button should write the file's bytes unchanged to the media
 * store, with a row named after the file and typed as JPEG.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import community.ui.CommunityHomeTab;
import server.TestServer;

/** A post's inline image opens the fullscreen pager, whose download copies the stored picture into the media store as a JPEG. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFullscreenTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void thePostsImageOpensFullscreenAndDownloadsAsJpeg() throws Exception {
        // Not real image data; the test only checks that the bytes are copied unchanged.
        byte[] picture = "a stored picture".getBytes(StandardCharsets.UTF_8);
        File file = new File(TestServer.store().files(), "post/7/sea.jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), picture);
        // The test server's files path for the file written above, given both as the image and as
        // its thumbnail.
        String url = "http://127.0.0.1:47265/files/post/7/sea.jpg";
        // the text holds a two-unit placeholder where the image stands (18..20), as the add screen writes it
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "Our new wallpaper \ud83d\uddbc done", 100)
                .put("extra", "textspan:start=18<;;>end=20<;;>flags=33<;;>object=image<;;>value=url=" + url + "<;;;>thumb=" + url
                        + "<;;;>width=4<;;;>height=4<;;;>size=100<;;;>palette=-16777216<;;;><;;><;>");
        // The viewer is user 9, not the author.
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
        TextView text = post.findViewById(R.id.textview_post);
        // The wait holds until the text is Spanned and has a ClickableSpan over 18..20, the image
        // range set in the extra.
        CommunityScreens.waitFor(() -> text.getText() instanceof Spanned && ((Spanned) text.getText()).getSpans(18, 20, ClickableSpan.class).length > 0);
        ((Spanned) text.getText()).getSpans(18, 20, ClickableSpan.class)[0].onClick(text);
        Intent open = shadowOf(post).getNextStartedActivity();
        assertEquals(CommunityFullscreenActivity.class.getName(), open.getComponent().getClassName());

        CommunityFullscreenActivity fullscreen = Robolectric.buildActivity(CommunityFullscreenActivity.class, open).setup().get();
        ViewPager2 pager = fullscreen.findViewById(R.id.viewpager_fullscreencommunity);
        // One image in the post, one page.
        assertEquals(1, pager.getAdapter().getItemCount());

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The download is expected to write to the first image inserted under
        // EXTERNAL_CONTENT_URI, which Robolectric numbers 1; registering a buffer there captures
        // the bytes written.
        shadowOf(fullscreen.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        fullscreen.findViewById(R.id.imageviewdownload_fullscreencommunity).performClick();
        // Waits until as many bytes as the picture holds have been written.
        CommunityScreens.waitFor(() -> saved.size() == picture.length);

        assertArrayEquals(picture, saved.toByteArray());
        // The first recorded insert holds the values the download set for the new image.
        android.content.ContentValues values = shadowOf(fullscreen.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("sea.jpg", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }
}
