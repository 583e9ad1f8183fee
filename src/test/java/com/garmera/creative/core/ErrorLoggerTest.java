package com.garmera.creative.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garmera.creative.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.ErrorHandler;
import app.core.ErrorLogger;

/**
 * What the error logger shows: a toast only when asked for on a visible screen, and not again for
 * the same source and type within the throttle window.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLoggerTest {

    private final Context context = RuntimeEnvironment.getApplication();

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
}
