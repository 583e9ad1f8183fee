/*
 * Tests VersionChecker's two dialogs against the test server, which is started before and stopped
 * after each test with a freshly set-up AppCompatActivity. One test first sends a plain version
 * request so that the server's rejection is already saved before the checker resumes. The other
 * signs in an admin and lets the checker raise the server's stored version. Dialogs are taken from
 * ShadowDialog and told apart by their title text.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.request.RequestBuilder;
import app.session.SignInManager;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.TestServer;

/** VersionChecker against the stand-in: the update-app dialog and an admin's server update. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    private AppCompatActivity activity;

    @Before
    public void start() {
        TestServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /** Runs the main looper until the condition holds (the checker's threads answer meanwhile). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String title(Dialog dialog) {
        // alertTitle is the title view inside an AppCompat alert dialog.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void anOlderBuildGetsTheUpdateAppDialog() throws Exception {
        // A minimum of 267 is above the app's 266, so the version request fails with the version
        // error.
        TestServer.setMinimumVersion(267);
        RequestBuilder builder = new RequestBuilder(activity);
        builder.addParam(new RequestParam(activity.getString(R.string.httpbody_request), "server/get_version"));
        // This request runs first so the version error is saved before the checker starts.
        new RequestService(activity).executeRequest(builder.build(), true);

        // Here the dialog is expected after only a five-second looper advance, with no polling.
        new VersionChecker(activity).resumeChecks(false);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.updateapp_title), title(dialog));
    }

    @Test
    public void anAdminBringsTheServerToTheAppsBuild() throws Exception {
        // The server's stored version starts at 260, below the app's 266.
        TestServer.store().settings().put("version", 260);
        TestServer.store().table("users").insert(new JSONObject().put("id", "creative1").put("email", "ad@example.org")
                .put("session", "s1").put("authorization", 3).put("banned", 0));
        SignInManager signIn = new SignInManager(activity);
        signIn.setSession("s1");
        signIn.setEmail("ad@example.org");
        signIn.setId("creative1");
        signIn.setCreativeName("Admin");
        signIn.setCreativeNickname("admin");
        // The local sign-in state matches the inserted row, with admin authorization taken from
        // the resource integer.
        signIn.setAuthorization(activity.getResources().getInteger(R.integer.userauthorization_admin));

        new VersionChecker(activity).resumeChecks(false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.updateserver_title), title(dialog));

        // After the positive button is pressed, the server's stored version must become 266, the
        // app's build.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> TestServer.store().settings().optInt("version") == 266);
    }
}
