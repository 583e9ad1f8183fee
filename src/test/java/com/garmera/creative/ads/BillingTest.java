/*
 * Tests the premium purchase screen and the premium state against a billing client whose products
 * and purchases are set through static test hooks. The first test lists three plans with prices
 * and checks that the screen renders each price with its period. It then drives the purchase
 * bottom sheet through its terms check and a billing flow that ends with nothing bought. The
 * second test feeds a yearly subscription to InAppBilling.refreshPurchases and follows the
 * resulting state into Premium, the banner loader and the purchase screen. Because the hooks are
 * static, clearPurchases resets them after each test.
 */
package com.garmera.creative.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.cls.ClsSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import ads.AdsManager;
import app.billing.InAppBillingBottomSheet;
import app.purchase.InAppBilling;
import app.purchase.Premium;

/**
 * The premium screen and the purchase state: plans and prices from the billing client, a purchase
 * through the billing flow (the stand-in sells nothing, so the user stays free), and premium only
 * from a purchase the billing client holds.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The billing hooks are static, so purchases and listings set by one test would otherwise
     * still be seen by the next; passing null removes them.
     */
    @After
    public void clearPurchases() {
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, null);
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, null);
        // Unlists the three products the screen asks for.
        list(R.string.product_silveronemonth, null, null);
        list(R.string.product_silveroneyear, null, null);
        list(R.string.product_silver, null, null);
    }

    /** The store lists the product at the price (null: not listed). */
    private static void list(int product, String type, String price) {
        // type is a BillingClient.ProductType constant such as SUBS or INAPP; a null type and a
        // null price leave the product unlisted.
        BillingClient.setTestProduct(RuntimeEnvironment.getApplication().getString(product), type, price);
    }

    /**
     * Runs every task already due on the main looper, without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePlansShowTheStorePricesAndABuyLeavesTheUserFree() {
        // the store lists the three plans at its prices
        list(R.string.product_silveronemonth, BillingClient.ProductType.SUBS, "USD 1.99");
        list(R.string.product_silveroneyear, BillingClient.ProductType.SUBS, "USD 14.99");
        list(R.string.product_silver, BillingClient.ProductType.INAPP, "USD 29.99");
        // setup() drives the activity through create, start and resume and makes it visible; the
        // idle after it runs what that startup queued.
        ActivityController<InAppBillingActivity> controller = Robolectric.buildActivity(InAppBillingActivity.class).setup();
        InAppBillingActivity activity = controller.get();
        idle();

        // With no purchase, the status line shows the free description.
        assertEquals(activity.getString(R.string.free_description), text(activity, R.id.textpurchased_inappbilling));
        // Each label is the store's price, a slash and a period word. For example, "USD 1.99"
        // becomes "USD 1.99/" plus the month string, and the one-off product uses the "once"
        // string.
        assertEquals("USD 1.99/" + activity.getString(R.string.month), text(activity, R.id.textmonthly_inappbilling));
        assertEquals("USD 14.99/" + activity.getString(R.string.year), text(activity, R.id.textannual_inappbilling));
        assertEquals("USD 29.99/" + activity.getString(R.string.once), text(activity, R.id.textunlimited_inappbilling));
        // The monthly card is shown to a free user; the second test shows it hidden (GONE) once
        // the user is premium.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardsilveronemonth_inappbilling).getVisibility());

        activity.findViewById(R.id.buttonsilveronemonth_inappbilling).performClick();
        idle();
        // The sheet is found by the tag it was shown under; the lookup gives null if the click
        // added no sheet.
        InAppBillingBottomSheet sheet = (InAppBillingBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("InAppBillingBottomsheet");
        assertNotNull(sheet);
        View sheetView = sheet.getDialog().findViewById(R.id.buttonpurchase_inappbilling_bottomsheet);
        // The button text names the plan that opened the sheet, here the monthly subscription.
        assertEquals(activity.getString(R.string.inappbilling_subscribesilveronemonth), ((TextView) sheetView).getText().toString());

        // no billing call without the terms approved
        sheetView.performClick();
        idle();
        assertEquals(activity.getString(R.string.inappbilling_bottomsheet_termserror), ShadowToast.getTextOfLatestToast());
        // The sheet stays open after the refused click, so the box can still be ticked.
        assertTrue(sheet.getDialog().isShowing());

        // the billing flow opens and comes back with nothing paid
        ((CheckBox) sheet.getDialog().findViewById(R.id.checkboxapprove_inappbilling_bottomsheet)).setChecked(true);
        sheetView.performClick();
        idle();
        // The flow comes back with no purchase. The screen shows the purchase error toast, Premium
        // stays false and the monthly card is still offered.
        assertEquals(activity.getString(R.string.inappbilling_purchaseerror), ShadowToast.getTextOfLatestToast());
        assertFalse(new Premium(activity).isPremium());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardsilveronemonth_inappbilling).getVisibility());
        // Takes the activity through pause, stop and destroy so its lifecycle ends inside this
        // test.
        controller.pause().stop().destroy();
    }

    /**
     * Builds a purchase from JSON holding one product id, purchaseState 1, the given token and
     * acknowledged false, with an empty signature.
     */
    private static Purchase purchase(String product, String token) throws Exception {
        return new Purchase("{\"productIds\":[\"" + product + "\"],\"purchaseState\":1,\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}", "");
    }

    @Test
    public void premiumComesOnlyFromAPurchaseTheBillingClientHolds() throws Exception {
        // A plain activity with the banner layout gives AdsManager a banner container that it can
        // fill or leave empty.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.ads_banner);
        Premium premium = new Premium(activity);

        // nothing bought: the check leaves the user free
        InAppBilling billing = new InAppBilling(activity, premium);
        billing.refreshPurchases();
        idle();
        assertFalse(premium.isPremium());

        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS,
                Collections.singletonList(purchase(activity.getString(R.string.product_silveroneyear), "year-1")));
        // checked at most once per purchases_refresh
        billing.refreshPurchases();
        idle();
        // A purchase is now held, yet the user is still free, which shows this refresh did not
        // query the billing client again.
        assertFalse(premium.isPremium());

        // Writing "0" to the stored inappbilling value lets the next refresh query again; that
        // refresh then finds the yearly subscription.
        new ClsSharedPreferences(activity, activity.getString(R.string.sharedpreferences_inappbilling_file))
                .set_value(activity.getString(R.string.sharedpreferences_inappbilling_key), "0");
        billing.refreshPurchases();
        idle();
        assertTrue(premium.isPremium());
        // The held product id sets the type: product_silveroneyear gives PREMIUM_SILVERONEYEAR.
        assertEquals(Premium.PREMIUM_SILVERONEYEAR, premium.getPremiumType());

        // a premium user gets no banner request at all
        new AdsManager(activity).loadBanner();
        idle();
        // Zero children in the banner container means no ad view was added for the premium user.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.googleadview_adsbanner)).getChildCount());

        ActivityController<InAppBillingActivity> screen = Robolectric.buildActivity(InAppBillingActivity.class).setup();
        idle();
        // A new purchase screen reads the same premium state: the yearly description replaces the
        // free one, and the monthly card is hidden.
        assertEquals(activity.getString(R.string.silveroneyear_description), text(screen.get(), R.id.textpurchased_inappbilling));
        assertEquals(View.GONE, screen.get().findViewById(R.id.cardsilveronemonth_inappbilling).getVisibility());
        screen.pause().stop().destroy();

        // the purchase is gone: one failed check does not take premium away at once
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, null);
        // The same reset as above forces a real query. The assertion below therefore reflects a
        // query that found no purchase, not the once-per-period limit.
        new ClsSharedPreferences(activity, activity.getString(R.string.sharedpreferences_inappbilling_file))
                .set_value(activity.getString(R.string.sharedpreferences_inappbilling_key), "0");
        billing.refreshPurchases();
        idle();
        assertTrue(premium.isPremium());
    }
}
