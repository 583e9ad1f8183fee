package com.garmera.creative.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garmera.creative.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.ErrorHandler;
import app.core.ErrorLogger;
import app.core.SettingsPreferences;
import app.core.TimestampedPreferences;
import server.TestServer;

/**
 * What the error logger shows: a toast only when asked for on a visible screen, and not again for
 * the same source and type within the throttle window; and what it reports to the server: only
 * with the send-error setting on, never a handler error, and once more after a refused send.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLoggerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        TestServer.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    private static List<JSONObject> reported() {
        return TestServer.store().table("error").all();
    }

    @Test
    public void repeatedErrorToastsOnceAndAnotherSourceOrTypeToastsAgain() {
        new ErrorLogger().logError(context, "WallpaperActivity", "onClick", "x", 0, true, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        // same source and type right away: dropped
        new ErrorHandler().handleError(context, "WallpaperActivity", "onResume", "y", 0, true, 0);
        assertEquals(1, ShadowToast.shownToastCount());

        // another type of the same source is shown, with its own message
        new ErrorLogger().report(context, "WallpaperActivity", "onClick", "z", 2, true, 0);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.error_executeaction), ShadowToast.getTextOfLatestToast());

        new ErrorLogger().logError(context, "RingtonesActivity", "onClick", "z", 1, true, 0);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.error_updatecontents), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noToastWhenNotAskedOrTheScreenIsNotVisible() {
        new ErrorLogger().logError(context, "A", "f", "x", 0, false, 0);
        new ErrorLogger().logError(context, "A", "f", "x", 0, true, 2);
        new ErrorLogger().logError(context, "A", "f", "x");
        // a null description is swallowed, never thrown into the caller
        new ErrorLogger().logError(context, "A", "f", null, 0, true, 0);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void onlyAnAllowedErrorReachesTheServer() throws Exception {
        TestServer.start();
        // sending is off until the setting is stored
        new ErrorLogger().logError(context, "Off", "f", "kept on the device", 0, false, 3);
        new SettingsPreferences(context).setSendError(true);
        new ErrorLogger().logError(context, "Handler", "f", "a " + context.getString(R.string.handler_error), 0, false, 3);
        new ErrorLogger().logError(context, "On", "run", "sent", 1, false, 3);

        waitFor(() -> !reported().isEmpty());
        Thread.sleep(500);
        assertEquals(1, reported().size());
        JSONObject row = reported().get(0);
        assertEquals("On", row.getString("source"));
        assertEquals("run", row.getString("function"));
        assertEquals("sent", row.getString("description"));
    }

    @Test
    public void aRefusedReportIsSentOnceMore() throws Exception {
        TestServer.start();
        TestServer.setMinimumVersion(267); // the first send is answered "update the app"
        new SettingsPreferences(context).setSendError(true);
        new ErrorLogger().logError(context, "Retry", "run", "second try", 0, false, 3);

        TimestampedPreferences codes = new TimestampedPreferences(context, context.getString(R.string.sharedpreferences_httpresponsecodeerror_file));
        String refused = context.getString(R.string.responsecode_errorversion);
        waitFor(() -> refused.equals(codes.getString(context.getString(R.string.sharedpreferences_httpresponsecodeerror_key))));
        assertTrue(reported().isEmpty());
        TestServer.setMinimumVersion(0);

        waitFor(() -> !reported().isEmpty());
        assertEquals("second try", reported().get(0).getString("description"));
    }
}
