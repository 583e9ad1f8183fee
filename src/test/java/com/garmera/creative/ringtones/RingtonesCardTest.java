/*
 * Robolectric tests that open RingtonesCard on a ringtone row stored on TestServer and check what
 * opening alone does. Opening counts one view on the server, the cover is measured with the
 * progress bar gone, and a tap on the cover starts a media player on the row's url. Each intent
 * carries extras built from a copy of the row, parsed by RingtonesUtility and packed into a
 * Bundle.
 */
package com.garmera.creative.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.content.Intent;
import android.view.View;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ringtones.RingtonesUtility;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import server.TestServer;

/** Opening a ringtone's card loads it from the server and counts the view there. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesCardTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void openingTheCardCountsOneViewOnTheServer() throws Exception {
        JSONObject row = RingtonesScreens.store("ringtone_5", "2", "Harbour", 1, 100);
        RingtonesUtility utility = new RingtonesUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RingtonesCard.class)
                .putExtras(utility.toBundle(utility.getRingtoneFromJson(new JSONObject(row.toString()), null)));

        Robolectric.buildActivity(RingtonesCard.class, open).setup();
        // The wait is on the view being counted on row; the server's table is then read to check
        // that it is exactly one, not more.
        RingtonesScreens.waitFor(() -> row.optInt("views") > 0);

        assertEquals(1, TestServer.store().table("ringtones").first("id", "ringtone_5").optInt("views"));
    }

    @Test
    public void aFreshCardShowsItsCoverAndATapOnItPlaysTheRingtoneFromItsAddress() throws Exception {
        JSONObject row = RingtonesScreens.store("ringtone_6", "2", "Chime", 1, 100);
        // The players are taken before the card is built, so that the one the tap creates is in
        // the list.
        List<ShadowMediaPlayer> players = RingtonesHomeTest.players(row);
        RingtonesUtility utility = new RingtonesUtility(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RingtonesCard.class)
                .putExtras(utility.toBundle(utility.getRingtoneFromJson(new JSONObject(row.toString()), null)));
        Activity card = Robolectric.buildActivity(RingtonesCard.class, open).setup().get();

        View cover = card.findViewById(R.id.imageview_cardringtones);

        // A measured size above zero in both directions shows that the cover was laid out after
        // setup.
        assertTrue(cover.getMeasuredWidth() > 0 && cover.getMeasuredHeight() > 0);
        assertEquals(View.GONE, card.findViewById(R.id.progressbar_cardringtones).getVisibility());
        cover.performClick();
        RingtonesScreens.waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);

        // The started player's data source must be the row's url, so the audio is played from that
        // address.
        assertEquals(DataSource.toDataSource(row.optString("url")), players.get(0).getDataSource());
    }
}
