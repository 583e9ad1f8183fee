/*
 * Checks how the stored home setting picks the start screen, and where leaving the last screen
 * leads. Each test writes the setting through SettingsPreferences. It then reads the class back
 * from ActivityClassProvider, or has FinishUtility start the home screen from a bare activity.
 */
package com.garmera.creative.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ActivityClassProvider;
import app.core.FinishUtility;
import app.core.SettingsPreferences;

/**
 * The home screen chosen from the home setting, and leaving the last screen through it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeChoiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void homeSettingChoosesTheHomeActivity() {
        SettingsPreferences settings = new SettingsPreferences(context);
        Class<?>[] expected = {CommunityHomeActivity.class, WallpaperActivity.class, RingtonesActivity.class, HomescreenActivity.class, MockupHomeActivity.class};
        // Each index from 0 to 4 maps to the class at the same place in the array; for example,
        // home 3 gives HomescreenActivity.
        for (int home = 0; home < expected.length; home++) {
            settings.setHome(home);
            assertEquals(expected[home], ActivityClassProvider.getActivityClass(context));
        }
        // anything else falls back to the community home
        settings.setHome(5);
        // 5 is one past the last index. For 5, getMainActivityClass gives the community home, and
        // getActivityClass below gives it for -1.
        assertEquals(CommunityHomeActivity.class, ActivityClassProvider.getMainActivityClass(context));
        settings.setHome(-1);
        assertEquals(CommunityHomeActivity.class, ActivityClassProvider.getActivityClass(context));
    }

    @Test
    public void finishingTheLastScreenOpensTheChosenHome() {
        new SettingsPreferences(context).setHome(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With home 2 stored, the started intent must name RingtonesActivity, which is expected[2]
        // in the test above, and the bare activity must be finishing.
        FinishUtility.finishToHome(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtonesActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
