/*
 * Checks that ClsPiracy sends a report only for a premium install, and only once. A purchase is
 * set in the billing client's static test hook and turned into premium state by refreshPurchases.
 * Each check then waits on the "piracyreport" flag in the "Piracy" preferences, and the reports
 * are counted in the server's piracy table.
 */
package com.garmera.creative.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsPiracy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.purchase.InAppBilling;
import app.purchase.Premium;
import server.TestServer;

/**
 * The licence check of a premium install (the stand-in always refuses), reported once through the
 * server stand-in; a free install is not checked.
 */
@RunWith(RobolectricTestRunner.class)
public class PiracyTest {

    private AppCompatActivity activity;

    @Before
    public void start() {
        TestServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void stop() {
        // The purchase hook is static and would leak into later tests, so it is cleared before the
        // server stops.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, null);
        TestServer.stop();
    }

    private static List<JSONObject> reports() {
        return TestServer.store().table("piracy").all();
    }

    /** Runs the check as the drawer does and waits for its report thread to mark the report. */
    private void check() throws Exception {
        new ClsPiracy(activity).check();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences piracy = activity.getSharedPreferences("Piracy", Context.MODE_PRIVATE);
        // Polls at most 100 times 25 ms, about 2.5 seconds. When no report is made the flag stays
        // false, and the wait runs its full length.
        for (int i = 0; i < 100 && !piracy.getBoolean("piracyreport", false); i++) Thread.sleep(25);
    }

    @Test
    public void aRefusedPremiumInstallIsReportedOnce() throws Exception {
        check();
        // The user is still free here, so the check sends nothing.
        assertTrue(reports().isEmpty());

        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, Collections.singletonList(new Purchase(
                "{\"productIds\":[\"" + activity.getString(R.string.product_silver) + "\"],\"purchaseState\":1,\"purchaseToken\":\"s-1\",\"acknowledged\":true}", "")));
        new InAppBilling(activity, new Premium(activity)).refreshPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new Premium(activity).isPremium());

        check();
        // The check on the premium install yields exactly one row, and that row carries the device
        // model.
        assertEquals(1, reports().size());
        assertEquals(Build.MODEL, reports().get(0).getString("model"));

        // reported: the check does not run again
        check();
        // The flag left by the earlier report makes the wait return at once, and the count stays
        // at one.
        assertEquals(1, reports().size());
    }
}
