/*
 * Two tests check that the Google and Facebook buttons each start their library's sign-in activity
 * for result. The shared refuse helper answers that request with RESULT_CANCELED, then checks the
 * error toast, that the screen stays open, and that no session was stored. The Google test first
 * shows that nothing starts until the terms are accepted. No server is started, since both flows
 * stop at the cancel.
 */
package com.garmera.creative.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.session.SignInManager;

/** The sign-in screen's Google and Facebook buttons start their libraries' sign-in; a refusal is reported and leaves the user signed out. */
@RunWith(RobolectricTestRunner.class)
public class ProviderSignInTest {

    /**
     * The cancel is delivered to the exact intent that was started, then the looper idles so the
     * screen handles it before the assertions run.
     */
    private static void refuse(SignInActivity activity, ShadowActivity.IntentForResult started) {
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.signin_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(new SignInManager(activity).isSignedIn());
    }

    @Test
    public void googleButtonStartsGoogleSignInAndACancelIsRefused() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        // the terms come first
        activity.findViewById(R.id.buttonlogin_google).performClick();
        // Without accepted terms nothing is started, and the conditions toast is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.signin_error_conditions), ShadowToast.getTextOfLatestToast());

        ((CheckBox) activity.findViewById(R.id.checkboxapprove_signin)).setChecked(true);
        activity.findViewById(R.id.buttonlogin_google).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is the app's requestcode_googlesignin integer resource, so the result
        // is matched to the Google request.
        assertEquals(activity.getResources().getInteger(R.integer.requestcode_googlesignin), started.requestCode);
        refuse(activity, started);
    }

    @Test
    public void facebookButtonStartsFacebookLoginAndACancelIsRefused() {
        // the SDK initialises from its provider, which the system creates at the app's start
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.garmera.creative.FacebookInitProvider");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.checkboxapprove_signin)).setChecked(true);
        activity.findViewById(R.id.buttonlogin_facebook).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The Facebook button starts the SDK's FacebookActivity for result.
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        refuse(activity, started);
    }
}
