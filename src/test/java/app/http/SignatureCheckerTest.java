/*
 * Checks that SignatureChecker sends one device report to the test server, records that in
 * preferences, and sends nothing on a later resume. The server is started before and stopped after
 * each test. resumeAndWait resumes the checker and advances the main looper five seconds so the
 * delayed send is due. It then polls the server's signature table until it holds the wanted count
 * or about five seconds pass.
 */
package app.http;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.core.TimestampedPreferences;
import server.TestServer;

/** SignatureChecker reports the device to the stand-in once, five seconds after a resume. */
@RunWith(RobolectricTestRunner.class)
public class SignatureCheckerTest {

    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private static List<JSONObject> reports() {
        return TestServer.store().table("signature").all();
    }

    private static void resumeAndWait(SignatureChecker checker, int reports) throws InterruptedException {
        checker.resume();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // This loop waits for the count but does not assert it, so the second call, asking for 2,
        // simply times out. The test then checks that the count stayed at one.
        for (int i = 0; i < 100 && reports().size() < reports; i++) Thread.sleep(50);
        Thread.sleep(200); // the sending thread posts its result after the answer
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theDeviceIsReportedOnceAndMarkedSent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignatureChecker checker = new SignatureChecker(activity);

        resumeAndWait(checker, 1);
        assertEquals(1, reports().size());
        assertEquals(Build.MODEL, reports().get(0).getString("model"));
        // The reported version is this build's, 266 in these tests.
        assertEquals("266", reports().get(0).getString("version"));
        TimestampedPreferences sent = new TimestampedPreferences(activity, activity.getString(R.string.sharedpreferences_signature_file));
        // The sent flag is stored as the string form of the integer resource for true, not as a
        // boolean.
        assertEquals(String.valueOf(activity.getResources().getInteger(R.integer.booleantype_true)),
                sent.getString(activity.getString(R.string.sharedpreferences_signature_key)));

        resumeAndWait(checker, 2);
        assertEquals(1, reports().size());
    }
}
