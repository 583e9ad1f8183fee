/*
 * Drives SettingsActivity through its rows and dialogs with performClick and reads the results
 * back through SettingsPreferences, then builds a second activity to see that the stored values
 * are shown again. The second test puts one file in the cache directory and one in the files
 * directory, clears the cache, and waits for the toast before checking which file is gone.
 */
package com.garmera.creative.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garmera.creative.R;
import com.garmera.creative.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.core.SettingsPreferences;

/** Each settings dialog changes its setting, and the setting is kept for the next visit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Running the main looper after the click lets any posted work show the dialog; the latest
     * dialog is returned, so a row that opens none would hand back an earlier dialog.
     */
    private static Dialog open(SettingsActivity settings, int row) {
        settings.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogsChangeAndKeepTheirSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Reads the same stored preferences the activity writes, so saved values can be checked
        // without building a new activity.
        SettingsPreferences preferences = new SettingsPreferences(RuntimeEnvironment.getApplication());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // each row that a finger taps has a size on screen and its word
        for (int row : new int[] {R.id.layout_clear, R.id.layout_email, R.id.layout_errors, R.id.layout_notification, R.id.layout_openHome, R.id.layout_share, R.id.layout_theme}) {
            ViewGroup view = settings.findViewById(row);
            assertTrue(view.getHeight() > 0 && ((TextView) view.getChildAt(1)).getText().length() > 0);
        }

        Dialog home = open(settings, R.id.layout_openHome);
        ((RadioButton) home.findViewById(R.id.radiobuttonringtones_home)).setChecked(true);
        ((RadioButton) home.findViewById(R.id.radiobuttoncommunity_home)).setChecked(false);
        // OK saves the radio button that is checked and closes the dialog.
        home.findViewById(R.id.buttonok_home).performClick();
        assertFalse(home.isShowing());
        // The ringtones home is stored as 2; StartTest shows that a stored 1 opens
        // WallpaperActivity.
        assertEquals(2, preferences.getHome());

        Dialog notifications = open(settings, R.id.layout_notification);
        // Before any change the like notification starts checked.
        assertTrue(((CompoundButton) notifications.findViewById(R.id.checkbox_like)).isChecked());
        for (int row : new int[] {R.id.notification_approve, R.id.notification_bestcontents, R.id.notification_comments, R.id.notification_follower, R.id.notification_like, R.id.notification_mentions}) {
            ViewGroup view = notifications.findViewById(row);
            // In this dialog each row's label is its first child, unlike the settings rows above.
            assertTrue(view.getHeight() > 0 && ((TextView) view.getChildAt(0)).getText().length() > 0);
        }
        // Tapping the row flips its checkbox, and the dialog's button then saves the state of
        // every checkbox.
        notifications.findViewById(R.id.notification_like).performClick();
        notifications.findViewById(R.id.dialogButton_selent_notification).performClick();
        assertFalse(preferences.getNotificationLike());
        // The follower setting was not touched, so its stored value must equal what the dialog
        // showed.
        assertTrue(preferences.getNotificationFollower() == ((CompoundButton) notifications.findViewById(R.id.checkbox_follow)).isChecked());

        // The errors row toggles its switch directly, with no dialog; it ends true after one
        // click, so it started false.
        settings.findViewById(R.id.layout_errors).performClick();
        assertTrue(preferences.getSendError());
        assertTrue(((CompoundButton) settings.findViewById(R.id.switchsettings_senderror)).isChecked());

        Dialog legal = open(settings, R.id.textview_legal);
        legal.findViewById(R.id.text_privacy).performClick();
        // getNextStartedActivity removes the intent it returns, so the check for the developers
        // link below sees only that link's intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

        Dialog developers = open(settings, R.id.textview_about);
        developers.findViewById(R.id.linearlayout_morgan).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

        Dialog night = open(settings, R.id.layout_theme);
        ((RadioButton) night.findViewById(R.id.radiobuttondark_nightmode)).setChecked(true);
        night.findViewById(R.id.buttonok_nightmode).performClick();
        // Dark mode is stored as 1.
        assertEquals(1, preferences.getNightMode());

        // a later visit shows what was kept
        ActivityController<SettingsActivity> later = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(((RadioButton) open(later.get(), R.id.layout_openHome).findViewById(R.id.radiobuttonringtones_home)).isChecked());
        assertTrue(((RadioButton) open(later.get(), R.id.layout_theme).findViewById(R.id.radiobuttondark_nightmode)).isChecked());
        assertFalse(((CompoundButton) open(later.get(), R.id.layout_notification).findViewById(R.id.checkbox_like)).isChecked());
        assertTrue(((CompoundButton) later.get().findViewById(R.id.switchsettings_senderror)).isChecked());
    }

    @Test
    public void clearingTheCacheKeepsTheAppsOwnFiles() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        File cached = new File(settings.getCacheDir(), "cached.json");
        File kept = new File(settings.getFilesDir(), "kept.json");
        // createNewFile returns true only when it creates the file, so both files are known to be
        // new.
        assertTrue(cached.createNewFile() && kept.createNewFile());

        settings.findViewById(R.id.layout_clear).performClick();
        // The toast marks the end of the clearing; the loop runs the looper for up to 15 s so that
        // it can be shown.
        long end = System.currentTimeMillis() + 15000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the wait ran out, the latest toast text is null and this assertion fails.
        assertEquals(settings.getString(R.string.cleared_cache), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertTrue(kept.exists());
    }
}
