/*
 * Drives the rate prompt through ClsRateDialog.show and reads the resulting state through
 * ClsRateDialogCounter. The helper counts some opens and checks that no dialog has appeared yet.
 * It then backdates the stored first-open time by eight days, so the next show brings up the
 * prompt. Each test presses Later, No or Rate, then checks whether the prompt is still wanted and
 * whether opens are still counted.
 */
package com.garmera.creative.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.rate_dialog.ClsRateDialog;
import com.garmera.creative.cls.rate_dialog.ClsRateDialogCounter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * The rate prompt: it waits for its days and opens, and the answer is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private AppCompatActivity activity;
    private ClsRateDialogCounter counter;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        counter = new ClsRateDialogCounter(activity);
    }

    /** Counts the given opens, then one more with the first counted open eight days ago. */
    private Dialog openUntilDue(int opens) {
        // The check compares against the dialog that was latest beforehand, not against null, so
        // the helper can run twice in one test.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < opens; i++) ClsRateDialog.show(activity);
        // not yet: too few days
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Only the first-open time is backdated, written straight into the prompt's preferences
        // file, so the window looks eight days old without any wait.
        new ClsSharedPreferences(activity, activity.getString(R.string.sharedpreferences_ratedialogcounter_file))
                .set_value(activity.getString(R.string.sharedpreferences_ratedialogcounterfirstdatetimeopen_key),
                        String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));
        ClsRateDialog.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The identity check proves this call created a new dialog.
        assertTrue(dialog != before && dialog.isShowing());
        // the window starts again as soon as it shows
        assertEquals(0, counter.get_opencount());
        return dialog;
    }

    @Test
    public void laterWaitsAnotherWindowAndNoIsKept() {
        Dialog dialog = openUntilDue(6);
        dialog.findViewById(R.id.buttonlater_rate).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(counter.get_toshow());
        ClsRateDialog.show(activity);
        // After Later the prompt is still wanted, so this open is counted from zero, giving one.
        assertEquals(1, counter.get_opencount());

        // Five more opens on top of that one make six counted opens before the due call, the same
        // as in the first round.
        dialog = openUntilDue(5);
        dialog.findViewById(R.id.buttonno_rate).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(counter.get_toshow());
        // answered: opens are no longer counted and the prompt never comes back
        ClsRateDialog.show(activity);
        // The count stays at zero rather than rising to one.
        assertEquals(0, counter.get_opencount());
    }

    @Test
    public void rateOpensTheStoreAndIsKept() {
        Dialog dialog = openUntilDue(6);
        dialog.findViewById(R.id.buttonok_rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The started intent is a view action on a market: URI.
        assertEquals("market", store.getData().getScheme());
        assertFalse(dialog.isShowing());
        // After Rate the prompt is no longer wanted, just as after No.
        assertFalse(counter.get_toshow());
    }
}
