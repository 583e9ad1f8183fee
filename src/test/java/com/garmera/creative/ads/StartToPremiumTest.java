/*
 * Drives a Robolectric run from the intro screen to the purchase screen, with a test server
 * started before each test and stopped after it. The test stores a home choice and marks the intro
 * seen, builds the intro activity, then builds the home activity from whatever intent the intro
 * started. From there it picks the layout menu item and confirms the offer dialog. It then follows
 * the intent to the billing screen and checks that the layout setting did not change and that the
 * billing screen still shows the free description.
 */
package com.garmera.creative.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.activity.IntroActivity;
import com.garmera.creative.mockup.MockupHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.IntroState;
import app.core.SettingsPreferences;
import server.TestServer;

/**
 * From the app's start to the premium screen: a free user's premium choice on the home screen
 * offers the purchase, and the purchase screen opens with the user still free.
 */
@RunWith(RobolectricTestRunner.class)
public class StartToPremiumTest {

    /**
     * Application context from Robolectric, fetched again before each test and used for the
     * preferences and the expected strings.
     */
    private Context context;

    @Before
    public void start() {
        // The server is up before any activity is built, so requests made during setup have
        // something to reach; the After method stops it even when an assertion fails.
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    @Test
    public void aFreeUsersPremiumChoiceOffersThePurchaseScreen() {
        SettingsPreferences settings = new SettingsPreferences(context);
        settings.setHome(4);
        // Together with the stored home choice, this is the state the intro screen reads when it
        // starts the next screen.
        new IntroState(context).markIntroSeen();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intent the intro started is passed on whole, so the home activity gets the same
        // extras it would get in the app.
        Intent next = shadowOf(intro).getNextStartedActivity();
        MockupHomeActivity home = Robolectric.buildActivity(MockupHomeActivity.class, next).setup().get();
        // Runs the work the home screen posted during setup before its menu is used.
        shadowOf(Looper.getMainLooper()).idle();

        // the layout choice is premium's: a free user is offered the purchase instead
        shadowOf(home).clickMenuItem(R.id.action_layout);
        // A layout of 0 shows the click did not apply the premium layout for a free user.
        assertEquals(0, settings.getMockupLayout());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the billing activity's start be recorded before it is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent billing = shadowOf(home).getNextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), billing.getComponent().getClassName());

        // Built from the captured intent so the billing screen sees the extras the home screen
        // gave it.
        InAppBillingActivity screen = Robolectric.buildActivity(InAppBillingActivity.class, billing).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The free description in the purchased-state text shows the user is still free when the
        // purchase screen opens.
        assertEquals(context.getString(R.string.free_description),
                ((TextView) screen.findViewById(R.id.textpurchased_inappbilling)).getText().toString());
    }
}
