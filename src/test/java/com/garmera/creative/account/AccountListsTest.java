/*
 * Checks three account screens against rows seeded into the in-process test server: who liked one
 * account's content, whom that account follows, and a ranking of users by likes received. Each
 * test starts the activity with Robolectric and polls the main looper until the screen's
 * RecyclerView adapter holds the expected number of rows. It then forces a full-screen layout so
 * the rows are bound and their text views can be read by child index. Users a to d and their
 * content and likes are inserted before every test.
 */
package com.garmera.creative.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.TestServer;

/** The own account's likes, add-friends and ranking lists, on the older plain scripts of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountListsTest {

    @Before
    public void start() throws Exception {
        // The server has to be running before the inserts below, since each one goes through its
        // store.
        TestServer.start();
        // Each user's creative name is "N" plus the id, and that is the text the rows display, so
        // "Nb" in an assertion means user b.
        for (String id : new String[]{"a", "b", "c", "d"}) {
            TestServer.store().table("users").insert(new JSONObject().put("id", id).put("email", id + "@example.org")
                    .put("displayname", "D" + id).put("creativename", "N" + id).put("creativephoto", "null").put("photo", "")
                    .put("authorization", 0).put("banned", 0).put("bannedend", 0L));
        }
        // a's post and wallpaper: b likes both, c the post; d's post: b likes it.
        content("post", "p1", "a");
        content("wallpaper", "w1", "a");
        content("post", "p2", "d");
        // Totals from these likes: a's content receives three (two from b, one from c), d's post
        // receives one (from b), and b and c own nothing.
        like("post", "p1", "b");
        like("wallpaper", "w1", "b");
        like("post", "p1", "c");
        like("post", "p2", "b");
    }

    @After
    public void stop() {
        // JUnit runs @After after every test, passed or failed, so each start in start() is
        // matched by a stop.
        TestServer.stop();
    }

    /**
     * A content row needs only an id and its owner; kind picks the table, "post" or "wallpaper".
     */
    private static void content(String kind, String id, String user) throws Exception {
        TestServer.store().table(kind).insert(new JSONObject().put("id", id).put("user", user));
    }

    /**
     * Like rows go into a table named "like" plus the kind, with a column named after the kind;
     * like("post", "p1", "b") writes {post: p1, user: b} into "likepost".
     */
    private static void like(String kind, String id, String user) throws Exception {
        TestServer.store().table("like" + kind).insert(new JSONObject().put(kind, id).put("user", user));
    }

    /**
     * Polls up to 400 times. Each pass advances the main looper's clock by 20 ms and runs what
     * became due, then sleeps 20 ms of real time so work on other threads can progress, which caps
     * the wait near 8 seconds. On timeout it returns quietly and leaves the failure to the
     * caller's assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle runs any tasks posted during the pass that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list once its adapter is set, laid out so its rows are bound. */
    private static RecyclerView list(Activity activity, int id, int rows) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        // The wait is for the exact row count, not just for an adapter, since an adapter can be
        // set before its data arrives.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        View root = activity.getWindow().getDecorView();
        // RecyclerView creates and binds child rows only during layout, so without this measure
        // and layout getChildAt would find no rows. A 1080 by 1920 window is tall enough for the
        // two or three rows these tests expect.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Repeats the count check, so a wait that timed out fails here and shows the actual count.
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    /**
     * The row argument is a child index. It matches the adapter position here because the list is
     * laid out from the top and every row fits.
     */
    private static String text(RecyclerView list, int row, int id) {
        return String.valueOf(((TextView) list.getChildAt(row).findViewById(id)).getText());
    }

    @Test
    public void likesListTheUsersWhoLikedTheAccountsContentMostFirst() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountLikesActivity.class).putExtra("author", "a");
        AccountLikesActivity activity = Robolectric.buildActivity(AccountLikesActivity.class, intent).setup().get();
        // Two rows: b with two likes, on a's post and on a's wallpaper, and c with one. b's like
        // on d's post does not count toward a.
        RecyclerView list = list(activity, R.id.recycler_accountlikes, 2);
        assertEquals("Nb", text(list, 0, R.id.textviewname_rowlikes));
        assertEquals("2 likes", text(list, 0, R.id.textviewposition_rowlikes));
        assertEquals("Nc", text(list, 1, R.id.textviewname_rowlikes));
        assertEquals("1 likes", text(list, 1, R.id.textviewposition_rowlikes));

        // a row opens that user's profile, by the id the author screen reads
        list.getChildAt(0).findViewById(R.id.cardview_rowlikes).performClick();
        // getNextStartedActivity returns the intent recorded for the click, so the assertions can
        // read its target class and its "id" extra.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("b", opened.getStringExtra("id"));
    }

    @Test
    public void addFriendsListsTheUsersTheAccountFollows() throws Exception {
        // A follower row means the follower follows the user. Here a follows b (datetime 1) and d
        // (datetime 2), while c follows a.
        TestServer.store().table("follower").insert(new JSONObject().put("user", "b").put("follower", "a").put("datetime", 1));
        TestServer.store().table("follower").insert(new JSONObject().put("user", "d").put("follower", "a").put("datetime", 2));
        TestServer.store().table("follower").insert(new JSONObject().put("user", "a").put("follower", "c").put("datetime", 3));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountAddFriendsActivity.class).putExtra("author", "a");
        AccountAddFriendsActivity activity = Robolectric.buildActivity(AccountAddFriendsActivity.class, intent).setup().get();
        // Two rows, d (datetime 2) before b (datetime 1). c follows a rather than being followed
        // by a, so c is absent.
        RecyclerView list = list(activity, R.id.recycler_account_add_friends, 2);
        assertEquals("Nd", text(list, 0, R.id.textviewname_rowfriends));
        assertEquals("Nb", text(list, 1, R.id.textviewname_rowfriends));
    }

    @Test
    public void rankingOrdersTheUsersByTheLikesTheirContentReceived() throws Exception {
        // Marks c as banned before the screen loads.
        TestServer.store().table("users").first("id", "c").put("banned", 1);
        AccountRankingActivity activity = Robolectric.buildActivity(AccountRankingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountRankingActivity.class)).setup().get();
        // Three rows from four users: a received three likes, d one, b none, and the banned c is
        // left out, giving the order a, d, b.
        RecyclerView list = list(activity, R.id.recycler_accountranking, 3);
        assertEquals("Na", text(list, 0, R.id.textviewname_rowranking));
        // The position text is the rank number followed by a degree sign.
        assertEquals("1\u00b0 ranking", text(list, 0, R.id.textviewposition_rowranking));
        assertEquals("Nd", text(list, 1, R.id.textviewname_rowranking));
        assertEquals("Nb", text(list, 2, R.id.textviewname_rowranking));
    }
}
