/*
 * Builds IntroActivity twice: the first run shows its layout, and a tap on next requests
 * POST_NOTIFICATIONS, starting CommunityHomeActivity only after the answer, even a denial. Once
 * the home setting is 1, a second build skips the layout, starts WallpaperActivity and finishes.
 */
package com.garmera.creative.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garmera.creative.R;
import com.garmera.creative.activity.IntroActivity;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.utility.AnalyticsApplication;
import com.garmera.creative.wallpaper.WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.SettingsPreferences;

/** The start: the intro on a first run (with its notification request), then the home the setting picks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsIntroAskThenGoesHomeLaterRunsGoStraightHome() {
        // Robolectric builds the application class named in the manifest, and this checks that it
        // is AnalyticsApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AnalyticsApplication);

        ActivityController<IntroActivity> first = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = first.get();
        assertNotNull(intro.findViewById(R.id.textview_intro));
        intro.findViewById(R.id.button_next).performClick();

        // without the permission the intro asks for it and waits for the answer
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action;
        // reading it removes it from the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(intro).getNextStartedActivity().getAction());
        // Nothing else is started while the answer is pending.
        assertNull(shadowOf(intro).getNextStartedActivity());
        int code = intro.getResources().getInteger(R.integer.requestcode_postnotifications);
        // The result is delivered by hand with the app's own request code, so the intro acts on it
        // as it would on a real answer.
        intro.onRequestPermissionsResult(code, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});

        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(CommunityHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // later runs: no layout, straight to the home the setting selects
        new SettingsPreferences(intro).setHome(1);
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // No button_next means no layout was set on this run.
        assertNull(again.findViewById(R.id.button_next));
        assertEquals(WallpaperActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
