/*
 * Opens TagActivity for a tag against TestServer rows in the post, wallpaper, ringtones and
 * homescreen tables, and checks the row counts of the tab fragments TagTab1 to TagTab4, ad rows
 * and paging included. It also covers the like button, stopping a ringtone on a tab change or a
 * pause, cleaning a typed or passed-in tag, and the colour a wallpaper row hands to its card. Data
 * arrives off the main thread and reaches the adapters only when the main looper runs, so the
 * tests poll with waitFor and read counts through rows. The server is started before each test and
 * stopped after it.
 */
package com.garmera.creative.tag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.user.ClsSignIn;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import server.TestServer;

/** The tag screen: each tab lists what carries the tag, from the server stand-in's tag scripts. */
@RunWith(RobolectricTestRunner.class)
public class TagScreenTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Tries up to 240 times, idling the looper and sleeping 25 ms each time, about 6 s; it returns
     * without failing, so the caller's assertEquals reports the count it finally saw. The last
     * idle delivers whatever arrived during the final sleep.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 240 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the adapter's count, ad rows included, from the first fragment of this class that
     * has a view; 0 when the list has no adapter or is not visible, and -1 while no such fragment
     * exists yet, which keeps waitFor polling.
     */
    private static int rows(TagActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerview_searchtab);
                return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getItemCount();
            }
        }
        return -1;
    }

    /**
     * Every row gets user 7, a title equal to its id, and the tags and datetime given; callers add
     * more fields to the returned object.
     */
    private static JSONObject row(String table, String id, String tags, long datetime) throws Exception {
        JSONObject row = new JSONObject().put("id", id).put("user", "7").put("tags", tags).put("text", "").put("title", id)
                .put("url", "http://127.0.0.1/files/" + table + "/" + id).put("thumb", "http://127.0.0.1/files/" + table + "/" + id + "_t")
                .put("date", "2024-05-01").put("datetime", datetime);
        return TestServer.store().table(table).insert(row);
    }

    @Test
    public void eachTabListsWhatCarriesTheTag() throws Exception {
        // approved_1 has no tags but its text carries #Sea, while approved_2 is tagged city; the
        // posts tab expects one row.
        row("post", "approved_1", "", 100).put("text", "Morning at the #Sea");
        row("post", "approved_2", "city", 200);
        // user_3 lists sea among its tags and user_4 has only seaside; one wallpaper row is
        // expected, so a tag that merely starts with sea does not match.
        row("wallpaper", "user_3", "sea,blue", 100);
        row("wallpaper", "user_4", "seaside", 200);
        // Both ringtones carry sea, but only one row is expected, so the row with the tobeapproved
        // prefix is not listed; both homescreen rows are.
        row("ringtones", "official_5", "sea", 100);
        row("ringtones", "tobeapproved_6", "sea", 200);
        row("homescreen", "user_7", "sea", 100);
        row("homescreen", "user_8", "sea", 200);

        // The tab extra picks the tab shown first; 0 is the posts tab.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", "sea").putExtra("tab", 0);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, open).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout_tagactivity);

        waitFor(() -> rows(activity, TagTab1.class) == 1);
        assertEquals(1, rows(activity, TagTab1.class));
        // Selecting a tab creates its fragment, so until then rows returns -1 for that tab.
        tabs.getTabAt(1).select();
        waitFor(() -> rows(activity, TagTab2.class) == 1);
        assertEquals(1, rows(activity, TagTab2.class));
        tabs.getTabAt(2).select();
        waitFor(() -> rows(activity, TagTab3.class) == 1);
        assertEquals(1, rows(activity, TagTab3.class));
        tabs.getTabAt(3).select();
        waitFor(() -> rows(activity, TagTab4.class) == 2);
        assertEquals(2, rows(activity, TagTab4.class));
    }

    @Test
    public void theLastWallpaperOfTheTagGetsARowAfterTheAds() throws Exception {
        // Ten rows with datetimes 1 to 10.
        for (int i = 1; i <= 10; i++) row("wallpaper", "user_" + i, "sea", i);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", "sea").putExtra("tab", 1);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, open).setup().get();

        // ten wallpapers with ads at rows 5 and 10: the tenth wallpaper is row 11
        waitFor(() -> rows(activity, TagTab2.class) == 12);
        // 10 wallpapers plus 2 ad rows gives 12.
        assertEquals(12, rows(activity, TagTab2.class));
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextOneWithoutChangingTheRowsShown() throws Exception {
        // 25 rows in each table, one more page than the first page of 20 holds.
        for (int i = 1; i <= 25; i++) {
            row("post", "approved_" + i, "sea", i);
            row("wallpaper", "user_" + i, "sea", i);
            row("ringtones", "official_" + i, "sea", i);
            row("homescreen", "user_" + i, "sea", i);
        }

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", "sea").putExtra("tab", 0);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, open).setup().get();
        // 20 items (one page) and their ad rows, then all 25 and theirs; ringtones have an ad row after every 9
        nextPage(activity, 0, TagTab1.class, 24, 30);
        // Ads every 5 items: 20 + 4 = 24 and 25 + 5 = 30.
        nextPage(activity, 1, TagTab2.class, 24, 30);
        // Ringtones have ads after items 9 and 18: 20 + 2 = 22, and 25 + 2 = 27.
        nextPage(activity, 2, TagTab3.class, 22, 27);
        nextPage(activity, 3, TagTab4.class, 24, 30);
    }

    /**
     * Shows the tab, scrolls its first page to its end and waits for the next page. While it loads
     * the adapter's rows do not change off the main thread: they change only once the main looper runs.
     */
    private static void nextPage(TagActivity activity, int position, Class<? extends Fragment> tab, int rows, int more) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tablayout_tagactivity)).getTabAt(position).select();
        // The first page, with its ad rows, must be shown before the scroll.
        waitFor(() -> rows(activity, tab) == rows);
        RecyclerView list = null;
        // If several fragments match the class, the last one's list is used.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) list = fragment.getView().findViewById(R.id.recyclerview_searchtab);
        }
        // Measuring and laying out the list by hand at 1080 by 1920 px gives it a size, so
        // scrollToPosition has rows to move through.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The second measure and layout apply the pending scroll to the last row, which is what is
        // expected to start the load of the next page.
        list.scrollToPosition(rows - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Sleeps up to 60 times 25 ms, 1.5 s, without running the looper; the count must stay the
        // same because loaded rows can reach the adapter only through the main looper.
        for (int i = 0; i < 60 && adapter.getItemCount() == rows; i++) Thread.sleep(25);
        assertEquals(rows, adapter.getItemCount());

        waitFor(() -> rows(activity, tab) == more);
        assertEquals(more, rows(activity, tab));
    }

    /** Opens the tag's posts tab and taps the like button of the row at position (the adapter takes one like at a time). */
    private static void tapLike(String tag, int posts, int position) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", tag).putExtra("tab", 0);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, open).setup().get();
        // The row at position exists only once the posts count is reached.
        waitFor(() -> rows(activity, TagTab1.class) == posts);
        RecyclerView list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TagTab1) list = fragment.getView().findViewById(R.id.recyclerview_searchtab);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition finds only rows that are laid out, which is why the
        // list is laid out first.
        View like = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.button_likes);
        // Down and up go to the button itself, at its own (0, 0), so its touch handling receives
        // them as a tap.
        like.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        like.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void theLikeButtonLikesThePostOrTheWallpaperItShares() throws Exception {
        // User 9 exists on the server, and ClsSignIn marks the app as signed in as that user, so
        // likes are recorded for it.
        TestServer.store().table("users").insert(new JSONObject().put("id", "9").put("email", "nine@example.org")
                .put("creativename", "Nine").put("banned", 0).put("authorization", 0));
        new ClsSignIn(RuntimeEnvironment.getApplication()).set_id("9");
        row("wallpaper", "user_5", "", 50);
        row("post", "approved_1", "sea", 100);
        // approved_2 is newer, so it is at position 0, and its extra names wallpaper user_5.
        row("post", "approved_2", "sea", 200).put("extra", "wallpaper?id=user_5<;>wallpaper?thumb=http://127.0.0.1/files/wallpaper/user_5_t");

        // newest first: the post sharing the wallpaper, then the plain post
        tapLike("sea", 2, 1);
        // Tapping position 1 records a post like for user 9 on approved_1.
        waitFor(() -> !TestServer.store().table("likepost").find("user", "9").isEmpty());
        assertEquals("approved_1", TestServer.store().table("likepost").first("user", "9").getString("post"));
        // Tapping the post that shares the wallpaper records the like against user_5 in
        // likewallpaper.
        tapLike("sea", 2, 0);
        waitFor(() -> !TestServer.store().table("likewallpaper").find("user", "9").isEmpty());
        assertEquals("user_5", TestServer.store().table("likewallpaper").first("user", "9").getString("wallpaper"));
        // likepost still holds one row, so the second tap did not also like approved_2.
        assertEquals(1, TestServer.store().table("likepost").all().size());
    }

    @Test
    public void changingTheTabStopsTheRingtoneThatPlays() throws Exception {
        // The ringtone row carries author, duration and size.
        JSONObject ringtone = row("ringtones", "official_1", "sea", 100).put("author", "band").put("duration", "30").put("size", "1 MB");
        // the player's stand-in knows the file: 30 s long, ready 1 s after it is asked to prepare
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ringtone.getString("url")), new ShadowMediaPlayer.MediaInfo(30000, 1000));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", "sea").putExtra("tab", 2);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, open).setup().get();
        waitFor(() -> rows(activity, TagTab3.class) == 1);
        RecyclerView list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TagTab3) list = fragment.getView().findViewById(R.id.recyclerview_searchtab);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        View play = row.findViewById(R.id.imageviewbutton_ringtones);
        View loading = row.findViewById(R.id.circularprogressbar_ringtones);

        // Right after the tap, before the looper runs and within the 1 s preparation, the button
        // is hidden and the progress spinner is shown.
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());

        ((TabLayout) activity.findViewById(R.id.tablayout_tagactivity)).getTabAt(0).select();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void leavingTheScreenStopsTheRingtoneThatPlays() throws Exception {
        JSONObject ringtone = row("ringtones", "official_1", "sea", 100).put("author", "band").put("duration", "30").put("size", "1 MB");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ringtone.getString("url")), new ShadowMediaPlayer.MediaInfo(30000, 1000));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", "sea").putExtra("tab", 2);
        org.robolectric.android.controller.ActivityController<TagActivity> controller = Robolectric.buildActivity(TagActivity.class, open).setup();
        TagActivity activity = controller.get();
        waitFor(() -> rows(activity, TagTab3.class) == 1);
        RecyclerView list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TagTab3) list = fragment.getView().findViewById(R.id.recyclerview_searchtab);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        android.widget.ImageView play = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageviewbutton_ringtones);

        play.performClick();
        // prepared after its second: it plays, and the button shows stop
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // getCreatedFromResId tells which drawable resource the button now shows.
        assertEquals(R.drawable.ic_player_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, play.getVisibility());

        // Only pause runs; the activity is not stopped or destroyed.
        controller.pause();
        assertEquals(R.drawable.ic_player_ringtones, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void aSubmittedTagKeepsOnlyLettersAndUnderscoresAndReloadsTheTabs() throws Exception {
        row("wallpaper", "user_1", "sea", 100);
        row("wallpaper", "user_2", "deep_forest", 200);
        row("wallpaper", "user_3", "deep_forest", 300);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", "sea").putExtra("tab", 1);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, open).setup().get();
        waitFor(() -> rows(activity, TagTab2.class) == 1);

        // Submitting with true runs the search; "deep_fo-rest 2" is expected to become
        // "deep_forest", dropping the hyphen, the space and the digit.
        activity.searchview.setQuery("deep_fo-rest 2", true);
        // Both deep_forest rows replace the single sea row.
        waitFor(() -> rows(activity, TagTab2.class) == 2);

        assertEquals("deep_forest", activity.searchview.getQuery().toString());
        assertEquals(2, rows(activity, TagTab2.class));
    }

    @Test
    public void theTagTheScreenOpensWithKeepsOnlyLettersAndUnderscores() throws Exception {
        row("wallpaper", "user_1", "deepforest", 100);

        // "deep-forest" is expected to become "deepforest", which matches user_1's tag.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", "deep-forest").putExtra("tab", 1);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, open).setup().get();
        waitFor(() -> rows(activity, TagTab2.class) == 1);

        assertEquals("deepforest", activity.searchview.getQuery().toString());
        assertEquals(1, rows(activity, TagTab2.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWallpaperRowTakesItsColourFromItsPictureAndHandsItToTheCard() throws Exception {
        // the wallpaper's thumb, one dark blue (5 bits a channel, as the palette keeps colours)
        int blue = Color.rgb(0x10, 0x40, 0xA0);
        // The file sits under the server's files directory in wallpaper/, next to the name used in
        // the thumb below.
        File file = new File(TestServer.store().files(), "wallpaper/user_3_t.png");
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // 0x10 = 16, 0x40 = 64 and 0xA0 = 160 are all multiples of 8, so cutting each channel to 5
        // bits keeps the colour exact; all 64 by 64 pixels carry that one colour.
        picture.eraseColor(blue);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The thumb is built from the app's own wallpaper address resource plus the file's name.
        row("wallpaper", "user_3", "sea", 100).put("thumb", RuntimeEnvironment.getApplication().getString(R.string.serverurl_httpwallpaper) + "user_3_t.png");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tag", "sea").putExtra("tab", 1);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, open).setup().get();
        waitFor(() -> rows(activity, TagTab2.class) == 1);
        RecyclerView list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TagTab2) list = fragment.getView().findViewById(R.id.recyclerview_searchtab);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // rv_large is the view in the row that the card is opened from.
        View card = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_large);

        // the card opened from the row carries the colour once the row's picture has come; Picasso
        // delivers its download's batch after a delay, so the clock moves on too
        int colour = 0;
        // Each try moves the looper 50 ms, sleeps 20 ms, clicks the card and reads colorpalette
        // from the intent it starts; 0 means the colour has not come yet, and 300 tries allow 15 s
        // of looper time.
        for (int i = 0; i < 300 && colour == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
            card.performClick();
            colour = shadowOf(activity).getNextStartedActivity().getIntExtra("colorpalette", 0);
        }
        // Comparing hex strings makes a failure show both colours, for example ff1040a0 for the
        // blue, alpha included.
        assertEquals(Integer.toHexString(blue), Integer.toHexString(colour));
    }
}
