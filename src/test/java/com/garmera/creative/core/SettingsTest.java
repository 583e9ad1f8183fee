/*
 * Checks the values SettingsPreferences gives before anything is stored, and how stored values
 * read back. The night-mode tests fix the device configuration with a qualifier, so the
 * follow-the-system value can be checked in both a light and a night configuration.
 */
package com.garmera.creative.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.SettingsPreferences;

/**
 * The settings the start reads: their defaults and what a stored value means.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsBeforeAnythingIsStored() {
        SettingsPreferences settings = new SettingsPreferences(context);
        // 0 is the community home, in the order HomeChoiceTest checks.
        assertEquals(0, settings.getHome());
        // 2 follows the system, so a fresh install is dark only in a night configuration
        assertEquals(2, settings.getNightMode());
        assertFalse(settings.getSendError());
        assertTrue(settings.getNotificationLike());
        assertTrue(settings.getNotificationDownloadSave());
    }

    @Test
    public void storedValuesReadBackThroughEveryName() {
        SettingsPreferences settings = new SettingsPreferences(context);
        settings.setHome(3);
        settings.setNotificationLike(false);
        settings.setSendError(true);
        SettingsPreferences again = new SettingsPreferences(context);
        assertEquals(3, again.getHome());
        // getCloseMode reads the same stored value as getHome, so 3 comes back under both names.
        assertEquals(3, again.getCloseMode());
        assertFalse(again.getNotificationLike());
        assertTrue(again.getSendError());
    }

    @Test
    @Config(qualifiers = "notnight")
    public void nightModeMapsToDarkTheme() {
        SettingsPreferences settings = new SettingsPreferences(context);
        // Under the notnight qualifier: 1 gives dark, 0 gives light, 2 follows the light system,
        // and an unknown 7 is also not dark.
        settings.setNightMode(1);
        assertTrue(settings.isDarkMode());
        settings.setNightMode(0);
        assertFalse(settings.isDarkMode());
        settings.setNightMode(2);
        assertFalse(settings.isDarkTheme());
        settings.setNightMode(7);
        assertFalse(settings.isDarkMode());
    }

    @Test
    @Config(qualifiers = "night")
    public void systemNightModeIsFollowedOnlyWithTheDefault() {
        SettingsPreferences settings = new SettingsPreferences(context);
        // With nothing stored, the default 2 follows the night configuration and gives dark. A
        // stored 0 overrides the system.
        assertTrue(settings.isDarkMode());
        settings.setNightMode(0);
        assertFalse(settings.isDarkMode());
    }
}
