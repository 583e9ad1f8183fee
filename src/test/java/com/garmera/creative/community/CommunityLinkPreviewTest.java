/*
 * Writes an HTML page into the server's file store and seeds a post whose extra field links to it
 * and whose text carries the #sea tag. The sea tag screen, opened on tab 0, should list the post
 * in its TagTab1 list. Once the page has been read, the row's link area should fill with the
 * page's title and description and become visible.
 */
package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.tag.TagActivity;
import com.garmera.creative.tag.TagTab1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.TestServer;

/** A post that carries a link shows the page's title and description, read from the page the server holds. */
@RunWith(RobolectricTestRunner.class)
public class CommunityLinkPreviewTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void aLinkedPageShowsItsTitleAndDescription() throws Exception {
        File page = new File(TestServer.store().files(), "pages/sea.html");
        page.getParentFile().mkdirs();
        // The page has both a plain title and an og:title, and the row is expected to show the
        // og:title, Sea news.
        Files.write(page.toPath(), ("<html><head><title>plain title</title><meta property=\"og:title\" content=\"Sea news\">"
                + "<meta name=\"description\" content=\"Waves all week\"></head><body></body></html>").getBytes(StandardCharsets.UTF_8));
        // The test server's files path for the page written above.
        String url = "http://127.0.0.1:47265/files/pages/sea.html";
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "Morning at the #sea", 100).put("extra", "link?url=" + url);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", "sea").putExtra("tab", 0);
        TagActivity tags = Robolectric.buildActivity(TagActivity.class, open).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        CommunityScreens.waitFor(() -> {
            for (Fragment fragment : tags.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TagTab1 && fragment.getView() != null) list[0] = fragment.getView().findViewById(R.id.recyclerview_searchtab);
            }
            return CommunityScreens.count(list[0]) > 0;
        });
        TextView[] title = new TextView[1];
        // A second wait, because the preview fills in after the row first appears; the row is
        // looked up on every try since its holder can be rebound.
        CommunityScreens.waitFor(() -> {
            View row = CommunityScreens.laidOut(list[0]).findViewHolderForAdapterPosition(0).itemView;
            title[0] = row.findViewById(R.id.textviewurl_post);
            return "Sea news".equals(title[0].getText().toString());
        });

        View row = list[0].findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sea news", title[0].getText().toString());
        assertEquals("Waves all week", ((TextView) row.findViewById(R.id.textviewsummaryurl_post)).getText().toString());
        // The link area is shown once the preview is filled.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layouturl_post).getVisibility());
    }
}
