package com.garmera.creative.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.ActivityClassProvider;
import app.core.FinishUtility;
import app.core.SettingsPreferences;

import static org.robolectric.Shadows.shadowOf;

/**
 * The settings the start reads (defaults, what a stored value means) and the home screen chosen
 * from them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHomeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsBeforeAnythingIsStored() {
        SettingsPreferences settings = new SettingsPreferences(context);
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
        assertEquals(3, again.getCloseMode());
        assertFalse(again.getNotificationLike());
        assertTrue(again.getSendError());
    }

    @Test
    @Config(qualifiers = "notnight")
    public void nightModeMapsToDarkTheme() {
        SettingsPreferences settings = new SettingsPreferences(context);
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
        assertTrue(settings.isDarkMode());
        settings.setNightMode(0);
        assertFalse(settings.isDarkMode());
    }

    @Test
    public void homeSettingChoosesTheHomeActivity() {
        SettingsPreferences settings = new SettingsPreferences(context);
        Class<?>[] expected = {CommunityHomeActivity.class, WallpaperActivity.class, RingtonesActivity.class, HomescreenActivity.class, MockupHomeActivity.class};
        for (int home = 0; home < expected.length; home++) {
            settings.setHome(home);
            assertEquals(expected[home], ActivityClassProvider.getActivityClass(context));
        }
        // anything else falls back to the community home
        settings.setHome(5);
        assertEquals(CommunityHomeActivity.class, ActivityClassProvider.getMainActivityClass(context));
        settings.setHome(-1);
        assertEquals(CommunityHomeActivity.class, ActivityClassProvider.getActivityClass(context));
    }

    @Test
    public void finishingTheLastScreenOpensTheChosenHome() {
        new SettingsPreferences(context).setHome(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FinishUtility.finishToHome(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtonesActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
