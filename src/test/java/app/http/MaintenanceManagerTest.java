/*
 * Drives MaintenanceManager against the test server, which is started before and stopped after
 * each test, on a freshly set-up AppCompatActivity. fetchWindow sets the server's maintenance
 * window in Unix seconds, resumes a manager, and polls until the maintenance entry in its
 * preferences file is non-empty. It then sleeps and idles the main looper once more so that work
 * the manager posts after the fetch can run. Each test then checks whether a maintenance dialog
 * shows and whether dismissing it finishes the screen.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.TimestampedPreferences;

import com.garmera.creative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.TestServer;

/** MaintenanceManager reads the stand-in's maintenance window and closes the app inside it. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceManagerTest {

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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds. Idling the main looper each round lets
        // messages posted from background threads run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The final check turns a timeout into a failed assertion instead of a silent pass.
        assertTrue(condition.getAsBoolean());
    }

    private void fetchWindow(long start, long end) throws Exception {
        TestServer.setMaintenance(start, end);
        new MaintenanceManager(activity).resume();
        TimestampedPreferences cache = new TimestampedPreferences(activity, activity.getString(R.string.sharedpreferences_maintenance_file));
        waitFor(() -> !cache.getString(activity.getString(R.string.sharedpreferences_maintenance_key)).isEmpty());
        // A cache entry can appear before the manager's result reaches the main looper, so the
        // extra 100 ms and idle come before any dialog is inspected.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void insideTheWindowTheDialogClosesTheApp() throws Exception {
        // Times are in seconds: a window from one minute ago to one hour ahead contains the
        // current time.
        long now = System.currentTimeMillis() / 1000;
        fetchWindow(now - 60, now + 3600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.maintenance),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Dismissing the dialog, with no button press, must be enough to finish the activity.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNextScreenInsideTheFetchedWindowIsClosedToo() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        fetchWindow(now - 60, now + 3600);
        Dialog first = ShadowDialog.getLatestDialog();

        // the window was fetched just now: the next screen reads it from the cache
        AppCompatActivity next = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // No server wait is needed here, because this manager is expected to act on the window
        // already cached, so one looper idle is enough.
        new MaintenanceManager(next).resume();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be a new one for the second screen, not the first screen's dialog still
        // showing.
        assertTrue(dialog != first && dialog.isShowing());
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(next.isFinishing());
    }

    @Test
    public void aPastWindowShowsNothing() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // This window ended an hour ago, so the manager must neither show a dialog nor finish the
        // screen.
        fetchWindow(now - 7200, now - 3600);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
