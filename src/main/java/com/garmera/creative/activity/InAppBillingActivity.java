/*
 * Shows the purchase screen for the silver plans: onCreate builds the billing objects and views,
 * fills in prices and the purchase state through updateLayout, then wires up the listeners. The
 * InAppBilling instance is given the Premium instance when it is built and reports back through
 * three PurchaseListener callbacks, each of which may redraw the layout or show a toast.
 * activityState is written by every lifecycle method and read by those callbacks, so whether a
 * toast appears depends on the lifecycle. Plan buttons record the choice in selectedPlan and open
 * a bottom sheet, and both back paths leave through FinishUtility.finishToHome.
 */
package com.garmera.creative.activity;

import com.garmera.creative.R;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.billing.InAppBillingBottomSheet;
import app.purchase.InAppBilling;
import app.purchase.Premium;
import analytics.ScreenTracker;
import androidx.activity.OnBackPressedCallback;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.card.MaterialCardView;

public class InAppBillingActivity extends androidx.appcompat.app.AppCompatActivity {

    private MaterialCardView silverMonthlyCard;
    private TextView monthlyPriceText;
    private Button silverMonthlyButton;

    private MaterialCardView silverYearlyCard;
    private TextView annualPriceText;
    private Button silverYearlyButton;

    private MaterialCardView silverCard;
    private TextView unlimitedText;
    private Button silverButton;
    private TextView purchasedText;
    private Button restoreButton;

    /**
     * Holds only the most recently opened sheet: each plan button dismisses the previous one
     * before replacing it, and initializeVariables resets it to null.
     */
    private InAppBillingBottomSheet bottomSheet;

    /**
     * Public, unlike the view fields; it is created in initializeVariables with subscriptionState
     * and released in onDestroy.
     */
    public InAppBilling billingManager;
    /**
     * Read by updateLayout for the premium type and for the isPremium flag that hides the plan
     * cards; the same instance is handed to billingManager.
     */
    private Premium subscriptionState;

    public SettingsPreferences activityHelper;
    // 0 started or resumed, 1 paused or stopped, 2 destroyed
    public int activityState;
    // 0 none, 1 silver, 2 silver one year, 3 silver one month
    public int selectedPlan;



    /**
     * Initialize click listeners
     */

    private void initializeClickListeners() {
        try {
            // The callback is enabled from the start, so a back press leaves through
            // FinishUtility.finishToHome instead of the default finish.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(InAppBillingActivity.this);
                    }
                    catch (Exception e) {
                        ErrorLogger log = new ErrorLogger();
                        log.logError(InAppBillingActivity.this, "InAppBillingActivity", "handleOnBackPressed",
                                e.getMessage(), 2, true, activityState);
                    }
                }
            });

            // On success this callback does nothing; on error it shows a generic failure toast but
            // does not redraw the layout.
            billingManager.setCancelCallback(new InAppBilling.PurchaseListener() {
                @Override
                public void success() {
                }

                @Override
                public void error() {
                    try {
                        // The toast is shown only when BinaryUtility.isZeroOrOne accepts
                        // activityState, which onStart and onResume set to 0, onPause and onStop
                        // to 1, and onDestroy to 2.
                        if (BinaryUtility.isZeroOrOne(activityState)) {
                            Toast.makeText(
                                    InAppBillingActivity.this, getResources().getString(R.string.error_executeaction),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    catch (Exception e) {
                        ErrorLogger log = new ErrorLogger();
                        log.logError(InAppBillingActivity.this, "InAppBillingActivity", "error",
                                e.getMessage(), 2, true, activityState);
                    }
                }
            });

            // Both outcomes redraw, so the prices, the description and the card visibility follow
            // whatever billingManager and subscriptionState hold now.
            billingManager.setPurchaseCallback(new InAppBilling.PurchaseListener() {
                @Override
                public void success() {
                    try {
                        updateLayout();
                    }
                    catch (Exception e) {
                        ErrorLogger log = new ErrorLogger();
                        log.logError(InAppBillingActivity.this, "InAppBillingActivity", "success",
                                e.getMessage(), 2, true, activityState);
                    }
                }

                @Override
                public void error() {
                    try {
                        updateLayout();
                    }
                    catch (Exception e) {
                        ErrorLogger log = new ErrorLogger();
                        log.logError(InAppBillingActivity.this, "InAppBillingActivity", "error",
                                e.getMessage(), 2, true, activityState);
                    }
                }
            });

            // On success this callback shows the purchase-ok toast and then redraws; on error it
            // picks a message from the connection state and redraws as well.
            billingManager.setErrorCallback(new InAppBilling.PurchaseListener() {
                @Override
                public void success() {
                    try {
                        if (BinaryUtility.isZeroOrOne(activityState)) {
                            Toast.makeText(
                                    InAppBillingActivity.this,
                                    getResources().getString(R.string.inappbilling_purchaseok),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                        updateLayout();
                    }
                    catch (Exception e) {
                        ErrorLogger log = new ErrorLogger();
                        log.logError(InAppBillingActivity.this, "InAppBillingActivity", "success",
                                e.getMessage(), 2, true, activityState);
                    }
                }

                @Override
                public void error() {
                    try {
                        if (BinaryUtility.isZeroOrOne(activityState)) {
                            // The message starts as the purchase error and is replaced by
                            // connection state: 0 gives the ready error and 2 the setup error,
                            // while any other value, for example 1, keeps the purchase error.
                            String message = getResources().getString(R.string.inappbilling_purchaseerror);
                            if (billingManager.getConnectionState() == 0) {
                                message = getResources().getString(R.string.inappbilling_readyerror);
                            }
                            if (billingManager.getConnectionState() == 2) {
                                message = getResources().getString(R.string.inappbilling_setuperror);
                            }
                            Toast.makeText(InAppBillingActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        // The redraw runs whether or not the toast was allowed, so the screen is
                        // refreshed even while the activity is not in state 0 or 1.
                        updateLayout();
                    }
                    catch (Exception e) {
                        ErrorLogger log = new ErrorLogger();
                        log.logError(InAppBillingActivity.this, "InAppBillingActivity", "error",
                                e.getMessage(), 2, true, activityState);
                    }
                }
            });

            // Called only after the three callbacks are set, so any callback that the refresh
            // triggers finds its listener already in place.
            billingManager.refreshProducts();

            // The three plan buttons differ only in the code written to selectedPlan (3 here, 2
            // for the year button, 1 for the silver button), and that value is set before the
            // sheet is shown.
            silverMonthlyButton.setOnClickListener(v -> {
                try {
                    selectedPlan = 3;
                    // An earlier sheet is dismissed before the reference is replaced, so only
                    // the newest one is held.
                    if (bottomSheet != null) bottomSheet.dismiss();
                    bottomSheet = new InAppBillingBottomSheet();
                    bottomSheet.show(getSupportFragmentManager(), "InAppBillingBottomsheet");
                }
                catch (Exception e) {
                    ErrorLogger log = new ErrorLogger();
                    log.logError(InAppBillingActivity.this, "InAppBillingActivity", "onClick",
                            e.getMessage(), 2, true, activityState);
                }
            });

            silverYearlyButton.setOnClickListener(v -> {
                try {
                    selectedPlan = 2;
                    if (bottomSheet != null) bottomSheet.dismiss();
                    bottomSheet = new InAppBillingBottomSheet();
                    bottomSheet.show(getSupportFragmentManager(), "InAppBillingBottomsheet");
                }
                catch (Exception e) {
                    ErrorLogger log = new ErrorLogger();
                    log.logError(InAppBillingActivity.this, "InAppBillingActivity", "onClick",
                            e.getMessage(), 2, true, activityState);
                }
            });

            silverButton.setOnClickListener(v -> {
                try {
                    selectedPlan = 1;
                    if (bottomSheet != null) bottomSheet.dismiss();
                    bottomSheet = new InAppBillingBottomSheet();
                    bottomSheet.show(getSupportFragmentManager(), "InAppBillingBottomsheet");
                }
                catch (Exception e) {
                    ErrorLogger log = new ErrorLogger();
                    log.logError(InAppBillingActivity.this, "InAppBillingActivity", "onClick",
                            e.getMessage(), 2, true, activityState);
                }
            });

            // Goes to the subscription manager through billingManager rather than opening a sheet,
            // and leaves selectedPlan unchanged.
            restoreButton.setOnClickListener(v -> {
                try {
                    billingManager.openSubscriptionManager();
                }
                catch (Exception e) {
                    ErrorLogger log = new ErrorLogger();
                    log.logError(InAppBillingActivity.this, "InAppBillingActivity", "onClick",
                            e.getMessage(), 2, true, activityState);
                }
            });
        }
        catch (Exception e) {
            // A failure here stops the remaining listeners from being attached; it is logged
            // together with activityState.
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "InAppBillingActivity", "initialize_click",
                    e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Redraws from current state: the description from the premium type, three price labels from
     * billingManager, and card visibility from isPremium. It reads fields set in
     * initializeVariables, so that method must run first; a null field ends in the catch and
     * leaves the views after it unchanged.
     */
    private void updateLayout(){
        try{

            String state = getResources().getString(R.string.free_description);
            int premiumType = subscriptionState.getPremiumType();
            // Types 1, 2 and 3 pick the silver, one-year and one-month descriptions; any other
            // value, 0 included, keeps the free description.
            switch (premiumType) {
                case 1:
                    state = getResources().getString(R.string.silver_description);
                    break;
                case 2:
                    state = getResources().getString(R.string.silveroneyear_description);
                    break;
                case 3:
                    state = getResources().getString(R.string.silveronemonth_description);
                    break;
            }
            purchasedText.setText(state);

            String silverOneMonthPrice = this.billingManager.getSilverOneMonthPrice();
            // A non-empty price gets "/" and a unit appended, so a price P shows as P, "/" and the
            // month string; a null or empty price shows the setup error text instead. The year and
            // once prices below follow the same rule.
            if (silverOneMonthPrice != null && !silverOneMonthPrice.isEmpty()) {
                silverOneMonthPrice = silverOneMonthPrice + "/" + getResources().getString(R.string.month);
            } else {
                silverOneMonthPrice = getResources().getString(R.string.inappbilling_setuperror);
            }
            this.monthlyPriceText.setText(silverOneMonthPrice);

            String silverOneYearPrice = this.billingManager.getSilverOneYearPrice();
            if (silverOneYearPrice != null && !silverOneYearPrice.isEmpty()) {
                silverOneYearPrice =  silverOneYearPrice + "/" + getResources().getString(R.string.year);
            } else {
                silverOneYearPrice = getResources().getString(R.string.inappbilling_setuperror);
            }
            this.annualPriceText.setText(silverOneYearPrice);

            String silverPrice = this.billingManager.getSilverPrice();
            if (silverPrice != null && !silverPrice.isEmpty()) {
                silverPrice =  silverPrice + "/" + getResources().getString(R.string.once);
            } else {
                silverPrice = getResources().getString(R.string.inappbilling_setuperror);
            }
            this.unlimitedText.setText(silverPrice);

            // Visibility is set in both directions on every redraw, so a purchase hides all three
            // cards and a lapsed premium state shows them again.
            if (subscriptionState.isPremium()) {
                silverMonthlyCard.setVisibility(View.GONE);
                silverYearlyCard.setVisibility(View.GONE);
                silverCard.setVisibility(View.GONE);
            }
            else {
                silverMonthlyCard.setVisibility(View.VISIBLE);
                silverYearlyCard.setVisibility(View.VISIBLE);
                silverCard.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "InAppBillingActivity", "initialize_layout",
                    e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Initialize the activity
     */

    private void initializeVariables() {
        try {
            // subscriptionState is built before billingManager because billingManager receives it
            // in its constructor.
            activityHelper = new SettingsPreferences(this);
            subscriptionState = new Premium(this);
            billingManager = new InAppBilling(this,  subscriptionState);
            activityState = 0;

            // This runs after ThemeUtility.setTheme in onCreate, which is given the layout these
            // ids are looked up in.
            silverMonthlyCard = findViewById(R.id.cardsilveronemonth_inappbilling);
            monthlyPriceText = findViewById(R.id.textmonthly_inappbilling);
            silverMonthlyButton = findViewById(R.id.buttonsilveronemonth_inappbilling);

            silverYearlyCard = findViewById(R.id.cardsilveroneyear_inappbilling);
            annualPriceText = findViewById(R.id.textannual_inappbilling);
            silverYearlyButton = findViewById(R.id.buttonsilveroneyear_inappbilling);

            silverCard = findViewById(R.id.cardsilver_inappbilling);
            unlimitedText = findViewById(R.id.textunlimited_inappbilling);
            silverButton = findViewById(R.id.buttonsilver_inappbilling);

            purchasedText = findViewById(R.id.textpurchased_inappbilling);
            restoreButton = findViewById(R.id.buttonsubs_inappbilling);

            selectedPlan = 0;
            bottomSheet = null;
            new ScreenTracker(this).trackScreen("InAppBillingActivity");
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "InAppBillingActivity", "initialize_var",
                    e.getMessage(), 0, true, activityState);
        }
    }



    /**
     * Main methods of the activity
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The theme and layout are applied before initializeVariables so that its view lookups
            // can resolve.
            ThemeUtility.setTheme(this, R.layout.inapp_billing_activity);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent,getTheme()));

            // The order is needed: updateLayout reads the fields set here, and the listener setup
            // both uses those views and calls billingManager.refreshProducts.
            initializeVariables();
            updateLayout();
            initializeClickListeners();
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "InAppBillingActivity", "onCreate",
                    e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The state becomes 2 before billingManager is destroyed, and super.onDestroy sits
            // outside the try, so it runs even if destroy throws.
            activityState = 2;
            billingManager.destroy();
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "InAppBillingActivity", "onDestroy", e.getMessage(),
                    0, true, activityState);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only the home item is handled, and the super result is returned for every item, home
            // included.
            if (item.getItemId() == android.R.id.home) {
                FinishUtility.finishToHome(this);
            }
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "InAppBillingActivity", "onOptionsItemSelected",
                    e.getMessage(), 2, true, activityState);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Pause and stop both mark 1; the super call sits outside the try, so the framework
            // call always happens.
            activityState = 1;
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "InAppBillingActivity", "onPause", e.getMessage(),
                    0, true, activityState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Resume and start both mark 0, which lets the billing callbacks show their toasts
            // again.
            activityState = 0;
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "InAppBillingActivity", "onResume", e.getMessage(),
                    0, true, activityState);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            activityState = 0;
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "InAppBillingActivity", "onStart", e.getMessage(),
                    0, true, activityState);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            activityState = 1;
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "InAppBillingActivity", "onStop", e.getMessage(),
                    0, true, activityState);
        }
        super.onStop();
    }

}
