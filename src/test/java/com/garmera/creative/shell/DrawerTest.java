/*
 * These tests open the settings screen, pick drawer entries through its NavigationView menu, and
 * read which activity was started and whether the host is finishing. The first test walks two
 * parallel arrays, menu ids and expected activity classes. It builds a fresh settings screen for
 * every entry because each pick finishes its host. It then checks the signed-out inbox and account
 * entries, and that picking settings starts nothing. The second test seeds a server user and a
 * matching local session, so the same two entries open the notification and author screens
 * instead. An ad show is recorded before every test.
 */
package com.garmera.creative.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.notification.NotificationActivity;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.editor_ringtones.EditorRingtonesActivity;
import com.garmera.creative.frame.FrameActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.search.SearchActivity;
import com.garmera.creative.settings.SettingsActivity;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.InterstitialRewardedCounter;
import app.session.SignInManager;
import server.TestServer;

/** The navigation drawer (hosted here by the settings screen) opens each entry it lists. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Runs before each test, so every drawer pick starts from the same ad count.
     */
    @Before
    public void appStarted() {
        // as the app's start leaves it: an ad counted as just shown, so none is due yet
        new InterstitialRewardedCounter(RuntimeEnvironment.getApplication()).recordShow();
    }

    /**
     * performIdentifierAction runs the menu's selection for the id as a tap would. The method
     * returns the next started intent, or null when nothing was started.
     */
    private static Intent pick(SettingsActivity host, int item) {
        NavigationView navigation = host.findViewById(R.id.navigation_home);
        navigation.getMenu().performIdentifierAction(item, 0);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        // items[i] pairs with screens[i] by index, so both arrays must keep the same length and
        // order.
        int[] items = {R.id.page_forum, R.id.page_wallpapers, R.id.page_homescreen, R.id.page_ringtone, R.id.page_template,
                R.id.page_frame, R.id.page_editor_ringtone, R.id.page_editor_image, R.id.page_search};
        Class<?>[] screens = {CommunityHomeActivity.class, WallpaperActivity.class, HomescreenActivity.class, RingtonesActivity.class,
                MockupHomeActivity.class, FrameActivity.class, EditorRingtonesActivity.class, ImageEditorActivity.class, SearchActivity.class};
        for (int i = 0; i < items.length; i++) {
            // A new host is built each round because the previous one is finishing after its pick.
            SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals(screens[i].getName(), pick(host, items[i]).getComponent().getClassName());
            // a section replaces the screen the drawer was opened from
            assertTrue(host.isFinishing());
        }

        // signed out, the inbox and the account entries open sign-in and keep this screen
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(SignInActivity.class.getName(), pick(host, R.id.page_inbox).getComponent().getClassName());
        assertFalse(host.isFinishing());
        // The account entry is this view of the drawer; it is clicked directly rather than through
        // the menu.
        host.findViewById(R.id.linearlayout_home).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(host.isFinishing());

        // the page already shown only closes the drawer
        assertNull(pick(host, R.id.page_settings));
        assertFalse(host.isFinishing());
    }

    @Test
    public void signedInTheInboxAndAccountEntriesOpenTheirScreens() throws Exception {
        TestServer.start();
        try {
            // This server row carries the same id, e-mail, session and names as the local session
            // set below, so the user the app holds exists on the server.
            TestServer.store().table("users").insert(new org.json.JSONObject().put("id", "creative5").put("email", "ada@example.org")
                    .put("session", "s5").put("creativename", "Ada").put("creativenickname", "ada").put("banned", 0).put("authorization", 0));
            SignInManager session = new SignInManager(org.robolectric.RuntimeEnvironment.getApplication());
            session.setSession("s5");
            session.setEmail("ada@example.org");
            session.setId("creative5");
            session.setCreativeName("Ada");
            session.setCreativeNickname("ada");
            // The last refresh is stamped with the current time.
            session.setLastSessionRefresh(System.currentTimeMillis());

            SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // Signed in, the inbox entry opens notifications and, like the sections, finishes the
            // host.
            assertEquals(NotificationActivity.class.getName(), pick(host, R.id.page_inbox).getComponent().getClassName());
            assertTrue(host.isFinishing());

            // A fresh host is needed because the first one is already finishing.
            SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            again.findViewById(R.id.linearlayout_home).performClick();
            Intent account = shadowOf(again).getNextStartedActivity();
            assertEquals(AuthorActivity.class.getName(), account.getComponent().getClassName());
            assertTrue(again.isFinishing());
        } finally {
            // The server is stopped in finally so a failed assertion still leaves it stopped.
            TestServer.stop();
        }
    }
}
