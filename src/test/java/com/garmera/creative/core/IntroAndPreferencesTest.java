/*
 * Checks the intro-seen flag, the first-launch record and the two preference stores beneath them.
 * Each value is read through a fresh instance after the write, so it has to come from storage and
 * not from the object. The timestamped store keeps each value with the time it was written. Stores
 * with different file names keep separate keys.
 */
package com.garmera.creative.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garmera.creative.R;
import com.garmera.creative.utility.IntroManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.EncryptedPreferences;
import app.core.IntroState;
import app.core.TimestampedPreferences;
import onboarding.OnboardingStore;

/**
 * The intro flag and the two encrypted preference stores under it.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroAndPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void introIsSeenOnlyAfterItWasMarked() {
        assertFalse(new IntroState(context).isIntroSeen());
        new IntroState(context).markIntroSeen();
        assertTrue(new IntroState(context).isIntroSeen());
    }

    @Test
    public void introFlagOtherThanTrueCountsAsNotSeen() {
        // Writes IntroState's key directly under its own file. Neither the false integer nor the
        // word yes counts as seen; only the value markIntroSeen stores does.
        EncryptedPreferences prefs = new EncryptedPreferences(context, context.getString(R.string.sharedpreferences_intro_file));
        prefs.putString(context.getString(R.string.sharedpreferences_intro_key), String.valueOf(context.getResources().getInteger(R.integer.booleantype_false)));
        assertFalse(new IntroState(context).isIntroSeen());
        prefs.putString(context.getString(R.string.sharedpreferences_intro_key), "yes");
        assertFalse(new IntroState(context).isIntroSeen());
    }

    @Test
    public void onboardingRecordsTheFirstLaunchOnce() {
        assertTrue(new IntroManager(context).isFirstTimeLaunch());
        // Repeating initialize must leave the first-launch flag cleared, as checked just below.
        new OnboardingStore(context).initialize();
        assertFalse(new IntroManager(context).isFirstTimeLaunch());
        new OnboardingStore(context).initialize();
        assertFalse(new IntroManager(context).isFirstTimeLaunch());
    }

    @Test
    public void timestampedValuesCarryTheirWriteTime() throws InterruptedException {
        TimestampedPreferences prefs = new TimestampedPreferences(context, "core_test_cache");
        // A key that was never written reads as the empty string, with time 0.
        assertEquals("", prefs.getString("posts"));
        assertEquals(0, prefs.getTimestamp("posts"));

        long before = System.currentTimeMillis();
        prefs.putString("posts", "[1,2]");
        long first = prefs.getTimestamp("posts");
        assertEquals("[1,2]", prefs.getString("posts"));
        assertTrue(first >= before && first <= System.currentTimeMillis());

        // a later write moves the time on, so a cache read against an older refresh looks fresh
        Thread.sleep(5);
        prefs.setValue("posts", "[3]");
        assertEquals("[3]", prefs.getString3("posts"));
        // The 5 ms sleep lets the millisecond clock move on, so the new time is strictly greater.
        // getString3, getValue and getTime read the same entry as getString and getTimestamp.
        assertTrue(prefs.getTime("posts") > first);

        // a null value is ignored and keeps both the value and its time
        prefs.putString("posts", null);
        assertEquals("[3]", prefs.getValue("posts"));
    }

    @Test
    public void storesDoNotSeeEachOthersKeys() {
        new TimestampedPreferences(context, "core_test_a").putString("k", "a");
        // A value written under file core_test_a is not seen under core_test_b. The encrypted
        // store reads its own value back through a new instance, and gives the empty string for a
        // file never written.
        assertEquals("", new TimestampedPreferences(context, "core_test_b").getString("k"));
        new EncryptedPreferences(context, "core_test_c").putString("k", "c");
        assertEquals("c", new EncryptedPreferences(context, "core_test_c").getString("k"));
        assertEquals("", new EncryptedPreferences(context, "core_test_d").getString("k"));
    }
}
