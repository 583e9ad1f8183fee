/*
 * Drives the hashtag path end to end against the local TestServer. Two wallpapers in different
 * tags are stored, and the card of one is opened from its JSON row. The test waits for the
 * clickable hashtag span in the card's text and clicks it. That click must start SearchActivity
 * with the bare tag as its search extra, and the test then launches that intent by hand. The
 * search screen's wallpapers tab is polled until rows arrive; it must list only the wallpaper of
 * the clicked tag, and tapping that row must open it by its id.
 */
package com.garmera.creative.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsClickableSpan;
import com.garmera.creative.search.SearchActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.item.WallpaperUtility;
import app.search.SearchTabFragment;
import server.TestServer;

/** A hashtag in a wallpaper card's text opens the search screen on its wallpapers tab, which lists the wallpapers of that tag. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTagTest {

    @Before
    public void start() {
        // Every test here talks to the local TestServer, which is started before each test and
        // stopped again in stop().
        TestServer.start();
        // as the app's start (IntroActivity) leaves it: an ad counted as just shown, none due yet
        new ads.InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Returns the list of the first SearchTabFragment whose view exists, or null while none has
     * one; it is called anew inside each wait so it picks up fragments created after setup.
     */
    private static RecyclerView wallpapersTab(SearchActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchTabFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_searchtab);
            }
        }
        return null;
    }

    @Test
    public void tappingAHashtagOfTheCardListsThatTagsWallpapers() throws Exception {
        // The second wallpaper, tagged desert, is there so the later count of exactly one shows
        // that only the clicked tag's wallpapers are listed.
        JSONObject row = WallpaperScreens.store("user_5", "creative4", "Harbour", 100).put("text", "evening #sea").put("tags", "sea,");
        WallpaperScreens.store("user_6", "creative4", "Dunes", 200).put("text", "sand #desert").put("tags", "desert,");
        WallpaperUtility utility = new WallpaperUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WallpaperCard.class)
                .putExtras(utility.wallpaperToBundle(utility.wallpaperFromJson(new JSONObject(row.toString()), null)));
        WallpaperCard card = Robolectric.buildActivity(WallpaperCard.class, open).setup().get();
        TextView text = card.findViewById(R.id.textviewtext_wallpapercard);
        // The clickable spans may not be on the text right after setup, so the wait holds until at
        // least one ClsColorizeCharsClickableSpan is present; the text has a single hashtag, so
        // the first span is "#sea".
        WallpaperScreens.waitFor(() -> text.getText() instanceof Spanned
                && ((Spanned) text.getText()).getSpans(0, text.length(), ClsColorizeCharsClickableSpan.class).length > 0);

        ((Spanned) text.getText()).getSpans(0, text.length(), ClsColorizeCharsClickableSpan.class)[0].onClick(text);
        // The span's click starts an activity rather than showing one, so Robolectric records the
        // intent and the test reads it back here.
        Intent search = shadowOf(card).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The extra holds the tag without its leading '#'.
        assertEquals("sea", search.getStringExtra("search"));
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // The tab fills from the server after setup, so the test waits for its first row before
        // counting.
        WallpaperScreens.waitFor(() -> WallpaperScreens.count(wallpapersTab(screen)) > 0);

        // Only Harbour carries the tag sea, so Dunes must not appear.
        assertEquals(1, WallpaperScreens.count(wallpapersTab(screen)));
        // A view holder exists only for a row that has been laid out, hence laidOut before asking
        // for position 0.
        WallpaperScreens.laidOut(wallpapersTab(screen)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.materialcardview).performClick();
        // The opened wallpaper must be Harbour, stored under the id user_5.
        assertEquals("user_5", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
    }
}
