/*
 * Robolectric tests of RingtonesActivity against the in-process TestServer. Each test seeds rows
 * with RingtonesScreens.store, sets up the activity and waits until the first RingtonesTab's list
 * has enough items. Rows are read by binding fresh view holders of view type 1 through the list's
 * adapter, so a row's title and play button are reached whether or not the row is on screen. The
 * play tests first register, through players(), media info for the row's URL and a listener that
 * collects every ShadowMediaPlayer created. playFirstRow then starts the first row, and the tests
 * check that the player goes back to IDLE after a second tap, a tab change, or pausing and
 * stopping the activity.
 */
package com.garmera.creative.ringtones;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ringtones.RingtonesTab;
import server.TestServer;

/** The ringtone section: its first tab lists the server's published ringtones of the ringtone type, and plays and stops one (also when the tab or the screen changes). */
@RunWith(RobolectricTestRunner.class)
public class RingtonesHomeTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * The first RingtonesTab whose view exists is taken. Before any such tab has a view this
     * answers null, which is why callers read it inside waitFor.
     */
    private static RecyclerView firstTabList(RingtonesActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RingtonesTab && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview_ringtonestab);
            }
        }
        return null;
    }

    @Test
    public void firstTabListsThePublishedRingtonesOnly() throws Exception {
        // Only the two ringtone_ rows of type 1 should be listed; the type 2 tone and the
        // tobeapproved_ row should not.
        RingtonesScreens.store("ringtone_1", "1", "Older", 1, 100);
        RingtonesScreens.store("ringtone_2", "1", "Newer", 1, 200);
        RingtonesScreens.store("tone_3", "1", "A tone", 2, 250);
        RingtonesScreens.store("tobeapproved_4", "2", "Waiting", 1, 300);

        RingtonesActivity activity = Robolectric.buildActivity(RingtonesActivity.class).setup().get();
        // the best-ringtones row and both ringtone rows
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(firstTabList(activity)) >= 3);

        RecyclerView list = firstTabList(activity);
        // the ringtone rows, newest first, under the best-ringtones row (each bound as the list binds it)
        java.util.List<String> titles = new java.util.ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // View type 1 is a ringtone row; the best-ringtones row and any other type are
            // skipped.
            if (adapter.getItemViewType(position) != 1) continue;
            // A fresh holder is created and bound for each position, so rows that were never laid
            // out are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
            adapter.bindViewHolder(holder, position);
            titles.add(((TextView) holder.itemView.findViewById(R.id.textviewtitle_ringtones)).getText().toString());
        }
        // "Newer" (datetime 200) comes before "Older" (datetime 100), and neither the tone nor the
        // unapproved row appears.
        assertEquals(java.util.Arrays.asList("Newer", "Older"), titles);
    }

    /** The titles of the list's ringtone rows, each bound as the list binds it. */
    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // A null list or adapter gives an empty list, so this can be polled before the tab exists.
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        for (int position = 0; adapter != null && position < adapter.getItemCount(); position++) {
            if (adapter.getItemViewType(position) != 1) continue;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
            adapter.bindViewHolder(holder, position);
            titles.add(((TextView) holder.itemView.findViewById(R.id.textviewtitle_ringtones)).getText().toString());
        }
        return titles;
    }

    @Test
    public void sortedByPopularTheListShowsAllRingtonesTheMostDownloadedFirst() throws Exception {
        // Times are seconds counted back from now: 10, 5 and 1 days ago. Sorted by date, the rows
        // read Market chime, Fog horn, Harbour bell; by downloads (9, 4, 2) they read Fog horn,
        // Harbour bell, Market chime.
        long day = 86400, now = System.currentTimeMillis() / 1000;
        RingtonesScreens.store("ringtone_1", "1", "Harbour bell", 1, now - 10 * day).put("downloads", 4);
        RingtonesScreens.store("ringtone_2", "1", "Fog horn", 1, now - 5 * day).put("downloads", 9);
        RingtonesScreens.store("ringtone_3", "1", "Market chime", 1, now - day).put("downloads", 2);

        RingtonesActivity activity = Robolectric.buildActivity(RingtonesActivity.class).setup().get();
        // the best-ringtones row and the three rows, newest first
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(firstTabList(activity)) == 4);
        // The sort dialog offers the popular order, and its button applies the choice.
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioButtonPopular).performClick();
        dialog.findViewById(R.id.dialogButton).performClick();

        List<String> popular = Arrays.asList("Fog horn", "Harbour bell", "Market chime");
        // The list reloads in the new order asynchronously.
        RingtonesScreens.waitFor(() -> popular.equals(rowTitles(firstTabList(activity))));
        assertEquals(popular, rowTitles(firstTabList(activity)));
    }

    @Test
    public void aRowsPlayButtonPlaysItsRingtoneAndASecondTapStopsIt() throws Exception {
        JSONObject row = RingtonesScreens.store("ringtone_1", "1", "Bell", 1, 100);
        // A 3000 ms media info for the row's URL lets the shadow player load that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row.optString("url")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, and the last one is taken as the one
        // playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        RingtonesActivity activity = Robolectric.buildActivity(RingtonesActivity.class).setup().get();
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(firstTabList(activity)) >= 2);
        RecyclerView list = firstTabList(activity);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Skips the rows before the first ringtone row, such as the best-ringtones row.
        int position = 0;
        while (adapter.getItemViewType(position) != 1) position++;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(holder, position);

        holder.itemView.findViewById(R.id.imageviewbutton_ringtones).performClick();
        // Playing starts asynchronously, so the wait ends when the newest player reaches STARTED.
        RingtonesScreens.waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        assertEquals(DataSource.toDataSource(row.optString("url")), playing.getDataSource());

        holder.itemView.findViewById(R.id.imageviewbutton_ringtones).performClick();
        // The condition is never true, so this only lets the second tap's work run before the
        // state is read.
        RingtonesScreens.waitFor(() -> false);
        // the adapter resets its player: the ringtone no longer plays
        assertEquals(ShadowMediaPlayer.State.IDLE, playing.getState());
    }
    /** Opens the ringtone section and plays its first ringtone row; answers the playing player. */
    static ShadowMediaPlayer playFirstRow(ActivityController<RingtonesActivity> screen, List<ShadowMediaPlayer> players) throws Exception {
        // The controller is set up here, so the caller keeps it for later lifecycle calls and view
        // lookups.
        RingtonesActivity activity = screen.setup().get();
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(firstTabList(activity)) >= 2);
        RecyclerView list = firstTabList(activity);
        RecyclerView.Adapter adapter = list.getAdapter();
        int position = 0;
        while (adapter.getItemViewType(position) != 1) position++;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.imageviewbutton_ringtones).performClick();
        // Playing starts asynchronously, so the wait ends when the newest player reaches STARTED.
        RingtonesScreens.waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        return players.get(players.size() - 1);
    }

    static List<ShadowMediaPlayer> players(JSONObject row) {
        // The 30000 ms duration outlasts the tab-change loop, which runs at most 100 × 50 ms =
        // 5000 ms, so playback cannot end on its own during the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row.optString("url")), new ShadowMediaPlayer.MediaInfo(30000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    @Test
    public void thePlayingRingtoneStopsWhenAnotherTabIsChosen() throws Exception {
        List<ShadowMediaPlayer> players = players(RingtonesScreens.store("ringtone_1", "1", "Bell", 1, 100));
        ActivityController<RingtonesActivity> screen = Robolectric.buildActivity(RingtonesActivity.class);
        ShadowMediaPlayer playing = playFirstRow(screen, players);

        ((BottomNavigationView) screen.get().findViewById(R.id.bottom_navigation_ringtones)).setSelectedItemId(R.id.page_ringtones_tone);
        // The main looper is moved on in 50 ms steps, at most 100 times, and the loop stops as
        // soon as the player is IDLE.
        for (int i = 0; i < 100 && playing.getState() != ShadowMediaPlayer.State.IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        // Index 1 of the view pager is the tone page chosen in the bottom navigation.
        assertEquals(1, ((ViewPager2) screen.get().findViewById(R.id.viewpager_ringtones)).getCurrentItem());
        assertEquals(ShadowMediaPlayer.State.IDLE, playing.getState());
    }

    @Test
    public void thePlayingRingtoneStopsWhenTheScreenIsLeft() throws Exception {
        List<ShadowMediaPlayer> players = players(RingtonesScreens.store("ringtone_1", "1", "Bell", 1, 100));
        ActivityController<RingtonesActivity> screen = Robolectric.buildActivity(RingtonesActivity.class);
        ShadowMediaPlayer playing = playFirstRow(screen, players);

        // Pausing and then stopping, as leaving the screen does; the state is read right after,
        // with no idling in between.
        screen.pause().stop();

        assertEquals(ShadowMediaPlayer.State.IDLE, playing.getState());
    }
}
