/*
 * Robolectric tests that fill TestServer's tables, open a ringtones screen and count the rows its
 * RecyclerView shows once loading ends. A fresh TestServer is started before each test and stopped
 * after it, so rows stored in one test are not seen by the next. Each test polls the list until
 * rows arrive, because they show up only after setup returns, and then asserts the exact count.
 */
package com.garmera.creative.ringtones;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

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
import server.TestServer;

/** A moderator's approve queue lists the waiting ringtones only; a ringtone's likes list shows who liked it. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesApproveAndLikesTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void approveQueueListsTheWaitingRingtonesForAModerator() throws Exception {
        // Of the two rows by creative4, only the tobeapproved_ one is expected in the queue; the
        // published ringtone_2 is there so that it can be left out.
        RingtonesScreens.store("tobeapproved_1", "creative4", "Waiting", 1, 100);
        RingtonesScreens.store("ringtone_2", "creative4", "Published", 1, 200);
        // Signs in creative9 with 2 as the last argument, which this test relies on to be shown
        // the moderator's queue.
        RingtonesScreens.signIn(RuntimeEnvironment.getApplication(), "creative9", "mo", 2);

        RingtonesApprove queue = Robolectric.buildActivity(RingtonesApprove.class).setup().get();
        RecyclerView list = queue.findViewById(R.id.recyclerview_approveringtones);
        // The wait ends at the first row; the assert below then requires exactly one, so the test
        // fails if ringtone_2 is listed too.
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(list) > 0);

        assertEquals(1, RingtonesScreens.count(list));
    }

    @Test
    public void likesListShowsTheUsersWhoLikedTheRingtone() throws Exception {
        JSONObject row = RingtonesScreens.store("ringtone_5", "creative4", "Harbour", 1, 100);
        for (String user : new String[]{"creative7", "creative8"}) {
            // Each liker gets a users row as well as a likeringtones row for ringtone_5, so the
            // list has two names to show.
            TestServer.store().table("users").insert(new JSONObject().put("id", user).put("creativename", user)
                    .put("creativenickname", user).put("authorization", 1).put("banned", 0));
            TestServer.store().table("likeringtones").insert(new JSONObject().put("ringtones", "ringtone_5").put("user", user).put("datetime", 100));
        }
        RingtonesUtility utility = new RingtonesUtility(RuntimeEnvironment.getApplication());
        // The extras are built from a copy of row, parsed into a ringtone and packed into a
        // Bundle, so row itself stays apart from whatever the parsing does.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RingtonesLikesActivity.class)
                .putExtras(utility.toBundle(utility.getRingtoneFromJson(new JSONObject(row.toString()), null)));

        RingtonesLikesActivity likes = Robolectric.buildActivity(RingtonesLikesActivity.class, open).setup().get();
        RecyclerView list = likes.findViewById(R.id.recyclerview_user);
        RingtonesScreens.waitFor(() -> RingtonesScreens.count(list) >= 2);

        assertEquals(2, RingtonesScreens.count(list));
    }
}
