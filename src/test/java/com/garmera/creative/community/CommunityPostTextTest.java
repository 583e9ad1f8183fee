package com.garmera.creative.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import community.ui.CommunityHomeTab;
import server.TestServer;

/** A post's text: its hashtags and mentions are coloured, a hashtag opens the search and a mention the author. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPostTextTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private static ClickableSpan spanOver(Spanned text, String word) {
        int start = text.toString().indexOf(word);
        for (ClickableSpan span : text.getSpans(start, start + word.length(), ClickableSpan.class)) {
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == start + word.length()) return span;
        }
        return null;
    }

    @Test
    public void hashtagsAndMentionsAreColouredAndOpenTheirScreens() throws Exception {
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storeUser("5", "carla", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "Made with #dark colours, thanks @carla", 100);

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
        CommunityScreens.waitFor(() -> text.getText() instanceof Spanned && spanOver((Spanned) text.getText(), "@carla") != null);
        Spanned spanned = (Spanned) text.getText();
        for (String word : new String[]{"#dark", "@carla"}) {
            TextPaint paint = new TextPaint();
            paint.setColor(text.getCurrentTextColor());
            spanOver(spanned, word).updateDrawState(paint);
            assertNotEquals(text.getCurrentTextColor(), paint.getColor());
        }

        spanOver(spanned, "#dark").onClick(text);
        Intent search = shadowOf(post).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("dark", search.getStringExtra("search"));

        spanOver(spanned, "@carla").onClick(text);
        Intent author = shadowOf(post).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
    }
}
