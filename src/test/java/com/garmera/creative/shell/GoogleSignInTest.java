/*
 * These tests drive the Google button of the sign-in activity without showing Google's own screen.
 * signIn accepts the terms and clicks the button. It takes the intent started for result, answers
 * it with a GoogleSignInAccount built by the library's factory, and waits for the activity to
 * finish. Before each test a TestServer is started and the app's package is given one signature.
 * The checks read the server's "users" table and a fresh ClsSignIn to see what was stored and
 * which screen opened: a new user goes to the intro, and a returning one goes home with its
 * community fields.
 */
package com.garmera.creative.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import com.garmera.creative.R;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.community.CommunityIntro;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.signin.SignInActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.function.BooleanSupplier;

import server.TestServer;

/** A Google sign-in on the sign-in screen stores the user on the server (user/insertupdate_user), reads it back, and goes on. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @Before
    public void start() {
        TestServer.start();
        // an installed app is signed: the older request helper (ClsHttpUtility) sends its signatures
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // getInternalMutablePackageInfo lets the test edit Robolectric's installed package info in
        // place; here the app gets exactly one signature.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("0a1b2c3d")};
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Polls up to 500 rounds of 20 ms looper time plus a 20 ms sleep, and fails the test if the
     * condition never becomes true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the Google button with the terms accepted, and answers it as Google's sign-in screen does for this account. */
    private static SignInActivity signIn(String id, String email, String displayName) throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.checkboxapprove_signin)).setChecked(true);
        activity.findViewById(R.id.buttonlogin_google).performClick();
        // The Google click starts an activity for result; that intent is kept so the answer below
        // is delivered to the same request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // the library's own factory (id, token, e-mail, display, given and family name, photo, expiry, obfuscated id, scopes)
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, null, email, displayName, "Ada", "Lovelace",
                Uri.parse("https://example.org/ada.png"), 3600L, id, new HashSet<>());
        // The account goes back under the "googleSignInAccount" extra with RESULT_OK, marking the
        // sign-in as successful.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // Finishing marks the end of the server round trip that stores and reads the user.
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void aNewGoogleUserIsStoredOnTheServerAndGoesToTheCommunityIntro() throws Exception {
        SignInActivity activity = signIn("104", "ada@example.org", "Ada L.");

        assertEquals(CommunityIntro.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The row is looked up by the same id passed to signIn as the account's id.
        JSONObject user = TestServer.store().table("users").first("id", "104");
        assertEquals("ada@example.org", user.getString("email"));
        assertEquals("Ada L.", user.getString("displayname"));
        // "Lovelace" comes from the account's family-name argument, not from its display name.
        assertEquals("Lovelace", user.getString("familyname"));
        ClsSignIn signin = new ClsSignIn(activity);
        assertTrue(signin.is_signedin());
        assertEquals("Ada L.", signin.get_displayname());
    }

    @Test
    public void aReturningGoogleUserKeepsItsCommunityNameAndGoesHome() throws Exception {
        // The seeded user has a different e-mail and display name, an empty session, and community
        // name, nickname and bio.
        TestServer.store().table("users").insert(new JSONObject().put("id", "105").put("email", "old@example.org").put("session", "")
                .put("displayname", "Old").put("creativename", "Ada").put("creativenickname", "ada").put("bio", "engines")
                .put("authorization", 0).put("banned", 0));

        SignInActivity activity = signIn("105", "ada@example.org", "Ada New");

        assertEquals(CommunityHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exactly one row with this id exists, so the returning user was updated rather than
        // inserted again.
        assertEquals(1, TestServer.store().table("users").find("id", "105").size());
        JSONObject user = TestServer.store().table("users").first("id", "105");
        // Display name and e-mail take the new Google values, while the nickname and bio checked
        // below keep the server's stored values.
        assertEquals("Ada New", user.getString("displayname"));
        assertEquals("ada@example.org", user.getString("email"));
        ClsSignIn signin = new ClsSignIn(activity);
        assertEquals("ada", signin.get_creativenickname());
        assertEquals("engines", signin.get_bio());
    }
}
