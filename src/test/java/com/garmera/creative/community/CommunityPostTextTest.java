/*
 * Checks how post text is styled. On the post screen opened from the home, the hashtag and the
 * mention each carry a clickable span drawn in a colour other than the text's. The hashtag starts
 * a search for the tag without its #, and the mention starts the author screen. A second test
 * opens the tag screen directly and checks that a link written twice gets its own span at its
 * second place too. spanOver is the lookup both tests share: it returns the clickable span that
 * covers exactly one word.
 */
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
import com.garmera.creative.tag.TagActivity;
import com.garmera.creative.tag.TagTab1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /**
     * getSpans returns every span that merely overlaps the range, so only a span starting and
     * ending on the word's first occurrence is returned. A word not in the text gives a start of
     * -1, where no span starts, so the method returns null.
     */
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
        // The wait ends only when the text is Spanned and the mention, the later of the two words,
        // has its span, so the styling is in place before it is read.
        CommunityScreens.waitFor(() -> text.getText() instanceof Spanned && spanOver((Spanned) text.getText(), "@carla") != null);
        Spanned spanned = (Spanned) text.getText();
        for (String word : new String[]{"#dark", "@carla"}) {
            // A paint set to the text's own colour is passed through the span; if the colour comes
            // out unchanged, the span does not colour the word and the test fails.
            TextPaint paint = new TextPaint();
            paint.setColor(text.getCurrentTextColor());
            spanOver(spanned, word).updateDrawState(paint);
            assertNotEquals(text.getCurrentTextColor(), paint.getColor());
        }

        // Calling onClick runs what a tap on the word would run. The intent it starts must be the
        // search, carrying the tag without its #.
        spanOver(spanned, "#dark").onClick(text);
        Intent search = shadowOf(post).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("dark", search.getStringExtra("search"));

        spanOver(spanned, "@carla").onClick(text);
        Intent author = shadowOf(post).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
    }

    @Test
    public void aLinkWrittenTwiceIsALinkBothTimesInTheTagList() throws Exception {
        String url = "http://example.com/sea";
        CommunityScreens.storeUser("7", "anna", 0);
        CommunityScreens.storePost("approved_1", "7", "wallpapers", "Morning at the #sea " + url + " and again " + url, 100);

        // The tag screen is opened directly, for the tag sea on its first tab, without going
        // through the home.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", "sea").putExtra("tab", 0);
        TagActivity tags = Robolectric.buildActivity(TagActivity.class, open).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        CommunityScreens.waitFor(() -> {
            for (Fragment fragment : tags.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TagTab1 && fragment.getView() != null) list[0] = fragment.getView().findViewById(R.id.recyclerview_searchtab);
            }
            return CommunityScreens.count(list[0]) > 0;
        });
        TextView text = CommunityScreens.laidOut(list[0]).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textview_community);
        Spanned spanned = (Spanned) text.getText();
        // lastIndexOf finds the second copy of the link. Exactly one clickable span must overlap
        // that copy and start at it, so the copy neither lacks a span nor shares one that begins
        // at the first copy.
        int second = spanned.toString().lastIndexOf(url);
        ClickableSpan[] spans = spanned.getSpans(second, second + url.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(second, spanned.getSpanStart(spans[0]));
    }
}
