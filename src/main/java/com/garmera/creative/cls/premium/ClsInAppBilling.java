/*
 * Wraps the Play Billing client so the app can sell one one-time product and two subscriptions,
 * and keeps the ClsPremium flags in step with what Play reports. The constructor starts the async
 * connection, and requests for purchases or products that arrive before setup finishes are held in
 * pending flags and replayed once setup succeeds. Purchase refresh runs as a chain: the in-app
 * query, then the subscription query, then a stored timestamp that throttles the next refresh.
 * Product loading runs the same way, one in-app query and then two subscription queries, filling
 * product details and formatted prices. Results reach the UI through three single-slot callbacks,
 * each run on the UI thread.
 */
package com.garmera.creative.cls.premium;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

import java.util.List;

public class ClsInAppBilling {

    /**
     * Status values: NOTINITIALIZED until the setup listener runs, then READY on an OK response or
     * NOTAVAILABLE otherwise; READY is private, so outside code can only compare get_status()
     * against the other two.
     */
    public static  final  int STATUS_NOTINITIALIZED = 0;
    private static final int STATUS_READY = 1;
    public static final int STATUS_NOTAVAILABLE = 2;
        private final Activity activity;
        private final ClsPremium premium;
        private final ClsSharedPreferences sharedpreferences;
        /**
         * Written only in onBillingSetupFinished after construction, so it moves at most once,
         * from NOTINITIALIZED to READY or NOTAVAILABLE, and is never reset by destroy().
         */
        private int status;
        /**
         * Product ids read from string resources; every match against Play data uses equals, so
         * they must match the ids in the store exactly.
         */
        private final String PRODUCT_SILVER;
        private final String PRODUCT_SILVERONEYEAR;
        private final String PRODUCT_SILVERONEMONTH;
        private BillingClient billingclient;
        /**
         * Filled by the product details query; each purchase_* method refuses and reports an error
         * while its details are still null.
         */
        private ProductDetails productdetailssilver;
        private ProductDetails productdetailssilveroneyear;
        private ProductDetails productdetailssilveronemonth;
        /**
         * Start as the resource strings and are replaced by the store's formatted prices when the
         * details query returns them, so the getters return the resource text until then or if the
         * query fails.
         */
        private String pricesilver;
        private String pricesilveroneyear;
        private  String pricesilveronemonth;
        /**
         * Set when initialize_purchases or initialize_products is called while status is
         * NOTINITIALIZED; each is cleared and replayed once on an OK setup, and stays set with no
         * replay if setup fails.
         */
        private boolean pendinginitializepurchases;
        private  boolean pendinginitializeproducts;
        /**
         * Matched against each purchase's product list in the purchases listener to decide which
         * purchase reports to purchasecallback; reset to empty after every update, even on
         * failure.
         */
        private String purchaseclick;
        /**
         * Each callback slot holds one listener; the add_* methods replace any earlier one, and a
         * null slot makes the send_* methods do nothing.
         */
        private Callback purchasecallback;
        private Callback initializeproductscallback;
        private Callback subscriptionmanagercallback;

        public interface Callback {
            void success();
            void error();
        }

        /**
         * Reads the resource values first and connects last, so the setup listener and purchases
         * listener always find prices, flags and the client field initialized; if anything throws,
         * the error is logged and status stays NOTINITIALIZED.
         */
        public ClsInAppBilling(Activity activity, ClsPremium premium) {
                this.activity = activity;
                this.premium = premium;
                this.sharedpreferences = new ClsSharedPreferences(activity, activity.getResources().getString(R.string.sharedpreferences_inappbilling_file));
                this.PRODUCT_SILVER = activity.getResources().getString(R.string.product_silver);
                this.PRODUCT_SILVERONEYEAR = activity.getResources().getString(R.string.product_silveroneyear);
                this.PRODUCT_SILVERONEMONTH = activity.getResources().getString(R.string.product_silveronemonth);
               try {

                       this.status = ClsInAppBilling.STATUS_NOTINITIALIZED;
                       this.pricesilver = activity.getResources().getString(R.string.inappbilling_silver);
                       this.pricesilveroneyear = activity.getResources().getString(R.string.inappbilling_silveroneyear);
                       this.pricesilveronemonth = activity.getResources().getString(R.string.inappbilling_silveronemonth);
                       this.billingclient = null;
                       this.productdetailssilver = null;
                       this.productdetailssilveroneyear = null;
                       this.productdetailssilveronemonth = null;
                       this.pendinginitializepurchases = false;
                       this.pendinginitializeproducts = false;
                       this.purchaseclick = "";
                       // The connection result arrives later in onBillingSetupFinished; no query
                       // may run before it, which is why the public methods check status.
                       initialize_billingclient();
                }
               catch (Exception e)
               {
                       new ClsError().add_error(activity, "ClsInAppBilling", "ClsInAppBilling", e.getMessage(), 0, false, 3);
               }
        }

        /**
         * Reports only failure, and is reached only from open_subscriptionmanager when starting
         * the view intent throws.
         */
        private void send_subscriptionmanagercallback()
        {
            try {

                // Posting to the UI thread lets callers invoke this from billing listener threads
                // while the callback can still touch views.
                this.activity.runOnUiThread(() -> {

                    try {

                        if (this.subscriptionmanagercallback != null)
                        {
                            this.subscriptionmanagercallback.error();
                        }
                    }
                    catch (Exception e2)
                    {
                        new ClsError().add_error(activity, "ClsInAppBilling", "run", e2.getMessage(), 0, false, 3);
                    }

                });

            } catch (Exception e) {
                new ClsError().add_error(activity, "ClsInAppBilling", "send_purchasecallback", e.getMessage(), 0, false, 3);
            }
        }

        /**
         * Maps true to success() and false to error() on the UI thread; an exception inside the
         * callback is logged and not rethrown.
         */
        private void send_initializeproductscallback(boolean availability)
        {
            try {

                this.activity.runOnUiThread(() -> {

                    try {

                        if (this.initializeproductscallback != null)
                        {
                            if (availability)
                            {
                                this.initializeproductscallback.success();
                            }
                            else
                            {
                                this.initializeproductscallback.error();
                            }
                        }
                    }
                    catch (Exception e2)
                    {
                        new ClsError().add_error(activity, "ClsInAppBilling", "run", e2.getMessage(), 0, false, 3);
                    }

                });

            } catch (Exception e) {
                new ClsError().add_error(activity, "ClsInAppBilling", "send_purchasecallback", e.getMessage(), 0, false, 3);
            }
        }

        /**
         * true means the purchase reached the PURCHASED state and calls success(); every other
         * outcome calls error().
         */
        private void send_purchasecallback(boolean creator)
        {
            try {

               this.activity.runOnUiThread(() -> {

                    try {

                            if (this.purchasecallback != null)
                            {
                                if (creator)
                                {
                                    this.purchasecallback.success();
                                }
                                else
                                {
                                    this.purchasecallback.error();
                                }
                            }
                    }
                    catch (Exception e2)
                    {
                        new ClsError().add_error(activity, "ClsInAppBilling", "run", e2.getMessage(), 0, false, 3);
                    }

                });

            } catch (Exception e) {
                new ClsError().add_error(activity, "ClsInAppBilling", "send_purchasecallback", e.getMessage(), 0, false, 3);
            }
        }

        /**
         * Ends the billing connection but leaves status and cached details as they were, so later
         * calls on this object can still see READY.
         */
        public void destroy() {
                try
                {
                        //in app billing
                        if (billingclient != null)
                        {
                                billingclient.endConnection();
                        }
                }
                catch(Exception e)
                {
                        new ClsError().add_error(activity, "ClsInAppBilling", "destroy", e.getMessage(), 0, false, 3);
                }
        }

        /**
         * Opens the Play subscriptions page with ACTION_VIEW; normalizeScheme lower-cases the
         * scheme, and if no activity can handle the intent the exception is logged and the
         * subscription manager callback gets error().
         */
        public void open_subscriptionmanager()
        {
                try {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions").normalizeScheme());
                    activity.startActivity(intent);
                }
                catch (Exception e)
                {
                        new ClsError().add_error(activity, "ClsInAppBilling", "open_subscriptionmanager", e.getMessage(), 0, false, 3);
                        send_subscriptionmanagercallback();
                }
        }

        /**
         * Builds the client with the purchases listener and pending purchases enabled, then starts
         * the connection; every later query and flow uses this one client.
         */
        private void initialize_billingclient() {
            try
            {
                this.billingclient = BillingClient.newBuilder(activity).setListener(
                        (billingResult, purchases) -> {
                            try
                            {
                                    // change ends false only when initialize_purchases confirmed
                                    // or cancelled at least one known product; true means no known
                                    // product was handled.
                                    boolean change = false;
                                if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) && purchases != null)
                                {
                                    change = initialize_purchases(purchases);
                                }
                                else
                                {
                                    // A failed response or a null list counts as changed, which
                                    // leads to the error path below.
                                    change = true;
                                }
                                if (purchases != null)
                                {
                                    // A known product was handled, so only purchases that contain
                                    // purchaseclick report back, with success only when that
                                    // purchase is PURCHASED.
                                    if (!change) {
                                                for (Purchase purchase : purchases) {
                                                        if (purchase.getProducts().contains(this.purchaseclick)) {
                                                            send_purchasecallback(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
                                                        }
                                                }
                                    }
                                    else
                                    {
                                            // No known product was confirmed, so every known
                                            // product in the list is cancelled in premium and the
                                            // caller gets error().
                                            for (Purchase purchase : purchases) {
                                                    List<String> products = purchase.getProducts();
                                                    for (String product : products) {
                                                            if (product.equals(this.PRODUCT_SILVER)) {
                                                                    this.premium.cancel_silverpurchase();
                                                            } else if (product.equals(this.PRODUCT_SILVERONEYEAR)) {
                                                                    this.premium.cancel_silveroneyearpurchase();
                                                            } else if (product.equals(this.PRODUCT_SILVERONEMONTH)) {
                                                                    this.premium.cancel_silveronemonthpurchase();
                                                            }
                                                    }

                                            }
                                            // Sent once after the loop, not per purchase.
                                            send_purchasecallback(false);
                                    }
                                }
                                else
                                {
                                        // A null list, for example from a cancelled or failed
                                        // flow, always ends as error().
                                        send_purchasecallback(false);
                                }
                                this.purchaseclick = "";
                                // Stamping here means an initialize_purchases call within the
                                // refresh window skips querying Play again.
                                set_purchasesrefresh(System.currentTimeMillis());
                            }
                            catch (Exception e) {
                                new ClsError().add_error(activity, "ClsInAppBilling", "onPurchasesUpdated", e.getMessage(), 0, false, 3);
                                // Resetting and reporting in the catch keeps a failure from
                                // leaving the UI waiting on purchasecallback.
                                this.purchaseclick = "";
                                send_purchasecallback(false);
                            }
                        }
                ).enablePendingPurchases().build();
                this.billingclient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult result)
                    {
                            try
                            {
                                    // Only OK marks the client usable; any other code leaves
                                    // status NOTAVAILABLE, and the pending requests are then never
                                    // replayed.
                                    if(result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                            status = STATUS_READY;
                                            if (pendinginitializepurchases)
                                            {
                                                    pendinginitializepurchases = false;
                                                    // Purchases are replayed before products; both start
                                                    // async queries, so their results can arrive in any
                                                    // order.
                                                    initialize_purchases();
                                            }
                                            if (pendinginitializeproducts)
                                            {
                                                    pendinginitializeproducts = false;
                                                    initialize_products();
                                            }
                                    }
                                    else
                                    {
                                            status = STATUS_NOTAVAILABLE;
                                    }
                            }
                            catch (Exception e)
                            {
                                    new ClsError().add_error(activity, "ClsInAppBilling", "onBillingSetupFinished", e.getMessage(), 0, false, 3);
                            }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
            catch (Exception e)
            {
                    new ClsError().add_error(activity, "ClsInAppBilling", "initialize_billingclient", e.getMessage(), 0, false, 3);
            }
        }

        /**
         * Returns the last refresh time in milliseconds, or 0 when the key is missing, empty or
         * not a number, so the elapsed time then equals the current epoch time and clears any
         * smaller threshold.
         */
        private long get_purchasesrefresh()
        {
            long value = 0;
            try
            {
                    String val = this.sharedpreferences.get_value(this.activity.getResources().getString(R.string.sharedpreferences_inappbilling_key));
                    if (val!= null && val.isEmpty() == false)
                    {
                            // A non-numeric value throws NumberFormatException, which is logged,
                            // and 0 is returned.
                            value = Long.parseLong(val);
                    }
            }
            catch (Exception e)
            {
                    new ClsError().add_error(activity, "ClsInAppBilling", "get_purchasesrefresh", e.getMessage(), 0, false, 3);
            }
            return value;
        }

        /**
         * Stores the time as a decimal string under the same key get_purchasesrefresh reads.
         */
        private void set_purchasesrefresh(long value)
        {
            try
            {
                    this.sharedpreferences.set_value(this.activity.getResources().getString(R.string.sharedpreferences_inappbilling_key), String.valueOf(value));
            }
            catch (Exception e)
            {
                    new ClsError().add_error(activity, "ClsInAppBilling", "set_purchasesrefresh", e.getMessage(), 0, false, 3);
            }
        }

        /**
         * Queries only when more milliseconds than R.integer.purchases_refresh have passed since
         * the stored time; for example with a stored 1,000,000 and a current 1,500,000, the
         * elapsed 500,000 must exceed that value.
         */
        public void initialize_purchases() {
                try
                {
                   if (System.currentTimeMillis() - get_purchasesrefresh() > this.activity.getResources().getInteger(R.integer.purchases_refresh))
                   {
                           // Starts the chain with in-app products; result_purchases moves on to
                           // subscriptions after this query.
                           if (this.status == STATUS_READY)
                           {
                                    initialize_purchases(BillingClient.ProductType.INAPP);
                           }
                           else
                           {
                                    // With status NOTAVAILABLE nothing happens: no query, no
                                    // pending flag and no callback.
                                    if (this.status == STATUS_NOTINITIALIZED)
                                    {
                                            this.pendinginitializepurchases = true;
                                    }
                           }
                   }
                }
                catch (Exception e)
                {
                        new ClsError().add_error(activity, "ClsInAppBilling", "initialize_purchases", e.getMessage(), 0, false, 3);

                }
        }

        /**
         * Queries owned purchases of one product type, syncs premium from the result, then hands
         * over to result_purchases so the chain always continues, even on failure.
         */
        private void initialize_purchases(String type) {
                try {
                    if (type != null && type.isEmpty() == false) {
                            PurchasesResponseListener qpur = (billingResult, purchaseList) -> {
                                    try
                                    {
                                                // true means no known product was confirmed or
                                                // cancelled, so every product of that type is
                                                // cancelled; an empty in-app list leaves change true
                                                // and cancels the one-time product.
                                                if (initialize_purchases(purchaseList))
                                                {
                                                        if (type.equals(BillingClient.ProductType.INAPP))
                                                        {
                                                                this.premium.cancel_silverpurchase();
                                                        }
                                                        else
                                                        {
                                                                if (type.equals(BillingClient.ProductType.SUBS))
                                                                {
                                                                        this.premium.cancel_silveroneyearpurchase();
                                                                        this.premium.cancel_silveronemonthpurchase();
                                                                }
                                                        }
                                                }
                                                // Called on every path, including the catch below,
                                                // so the subscription query and the timestamp follow
                                                // even when this step fails.
                                                result_purchases(type);
                                    }
                                    catch (Exception e)
                                    {
                                                new ClsError().add_error(activity, "ClsInAppBilling", "onQueryPurchasesResponse", e.getMessage(), 0, false, 3);
                                                result_purchases(type);
                                    }
                                };
                            // Product type is the only filter, so the listener gets every owned
                            // purchase of that type.
                            billingclient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),qpur);
                    }
                }
                catch (Exception e)
                {
                        new ClsError().add_error(activity, "ClsInAppBilling", "initialize_purchases", e.getMessage(), 0, false, 3);
                        result_purchases(type);
                }
        }

        /**
         * Walks the purchases, confirms known products that are PURCHASED, cancels known products
         * that are not, and acknowledges any unacknowledged known purchase; returns false when any
         * known product was confirmed or cancelled. An empty list returns true.
         */
        private boolean initialize_purchases(List<Purchase> purchaseList) {
            boolean change = true;
                try {

                    for (Purchase purchase : purchaseList) {
                            boolean pendingpurchase = false;
                            // A purchase with several products confirms each known id it holds.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                            {
                                    List<String> products = purchase.getProducts();
                                    for (String product : products)
                                    {
                                            if (product.equals(this.PRODUCT_SILVER))
                                            {
                                                    this.premium.confirm_silverpurchase(this.activity);
                                                    change = false;
                                            }
                                            else {
                                                    if (product.equals(this.PRODUCT_SILVERONEYEAR)) {
                                                            this.premium.confirm_silveroneyearpurchase(this.activity);
                                                            change = false;
                                                    }
                                                    else {
                                                            if (product.equals(this.PRODUCT_SILVERONEMONTH)) {
                                                                    this.premium.confirm_silveronemonthpurchase(this.activity);
                                                                    change = false;
                                                            }
                                                    }
                                            }
                                    }
                            }
                            else
                            {
                                    // Any state other than PURCHASED, pending or unspecified, is
                                    // handled as pending.
                                    pendingpurchase = true;
                            }
                            // Pending purchases and purchased but unacknowledged ones both come
                            // here; an acknowledged PURCHASED purchase needs no more work.
                            if (pendingpurchase ||  purchase.isAcknowledged() == false)
                            {
                                    if (pendingpurchase)
                                    {
                                            List<String> products = purchase.getProducts();
                                            for (String product : products)
                                            {
                                                    if (product.equals(this.PRODUCT_SILVER))
                                                    {
                                                            this.premium.cancel_silverpurchase();
                                                            change = false;
                                                    }
                                                    else {
                                                            if (product.equals(this.PRODUCT_SILVERONEYEAR)) {
                                                                    this.premium.cancel_silveroneyearpurchase();
                                                                    change = false;
                                                            }
                                                            else {
                                                                    if (product.equals(this.PRODUCT_SILVERONEMONTH)) {
                                                                            this.premium.cancel_silveronemonthpurchase();
                                                                            change = false;
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                                    if (purchase.isAcknowledged() == false)
                                    {
                                            // Acknowledgement is async; the listener picked by
                                            // product id confirms or cancels that product in
                                            // premium when Play answers.
                                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                            List<String> products = purchase.getProducts();
                                            for (String product : products)
                                            {
                                                    if (product.equals(this.PRODUCT_SILVER))
                                                    {
                                                            this.billingclient.acknowledgePurchase(params, this.acknowledgepurchaseresponselistenersilver);
                                                    }
                                                    else {
                                                            if (product.equals(this.PRODUCT_SILVERONEYEAR)) {
                                                                    this.billingclient.acknowledgePurchase(params, this.acknowledgepurchaseresponselistenersilveroneyear);
                                                            }
                                                            else {
                                                                    if (product.equals(this.PRODUCT_SILVERONEMONTH)) {
                                                                            this.billingclient.acknowledgePurchase(params, this.acknowledgepurchaseresponselistenersilveronemonth);
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
                }
                catch (Exception e)
                {
                        // On an exception the loop stops, and the change value reached so far is
                        // returned.
                        new ClsError().add_error(activity, "ClsInAppBilling", "initialize_purchases", e.getMessage(), 0, false, 3);
                }
                return change;
        }

        /**
         * Chains purchase refresh: after the in-app query it starts the subscription query, and
         * after the subscription query it stores the refresh time, so the stamp is written only
         * when both steps have run.
         */
        private void result_purchases(String type)
        {
            try
            {
                    if (type != null && type.isEmpty() == false)
                    {
                            if (type.equals(BillingClient.ProductType.INAPP))
                            {
                                    initialize_purchases(BillingClient.ProductType.SUBS);
                            }
                            else
                            {
                                    set_purchasesrefresh(System.currentTimeMillis());
                            }
                    }
            }
            catch (Exception e)
            {
                    new ClsError().add_error(activity, "ClsInAppBilling", "result_purchases", e.getMessage(), 0, false, 3);
            }
        }

        /**
         * When premium already reports the one-time product as owned, no query runs and success is
         * sent at once; otherwise loading follows status, with NOTINITIALIZED deferred and
         * NOTAVAILABLE reported as error.
         */
        public void initialize_products()
        {
            try
            {
                    if (this.premium.get_silver() == false)
                    {
                            if (this.status == STATUS_READY)
                            {
                                    // Starts the product chain with the one-time product;
                                    // result_products moves on to the two subscriptions.
                                    initialize_products(this.PRODUCT_SILVER, BillingClient.ProductType.INAPP);
                            }
                            else
                            {
                                    if (this.status == STATUS_NOTINITIALIZED)
                                    {
                                            this.pendinginitializeproducts = true;
                                    }
                                    else
                                    {
                                            if (this.status == STATUS_NOTAVAILABLE)
                                            {
                                                    send_initializeproductscallback(false);
                                            }
                                    }
                            }
                    }
                    else
                    {
                            send_initializeproductscallback(true);
                    }
            }
            catch (Exception e)
            {
                    new ClsError().add_error(activity, "ClsInAppBilling", "initialize_products", e.getMessage(), 0, false, 3);
                    send_initializeproductscallback(false);
            }
        }

        /**
         * The first argument is used as the product id and the second as the product type, as
         * every call site passes them.
         */
        private void initialize_products(String _type, String product)
        {
           try
           {
                   // Null or empty arguments skip the query and result_products, so no callback
                   // follows.
                   if (_type != null && _type.isEmpty() == false && product != null && product.isEmpty() == false) {
                       ImmutableList productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId(_type).setProductType(product).build());
                       QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                       this.billingclient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
                           try {
                               // Each returned detail is matched by id; unknown ids are ignored,
                               // and a response with no details still reaches result_products.
                               for (ProductDetails skuDetails : productDetailsList) {
                                   if (skuDetails.getProductId().equals(this.PRODUCT_SILVER))
                                   {
                                           this.productdetailssilver = skuDetails;
                                           if (skuDetails.getOneTimePurchaseOfferDetails() != null)
                                           {
                                                   // One-time products carry their price in the
                                                   // one-time offer details; when that is null the
                                                   // resource price is kept.
                                                   this.pricesilver = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                           }
                                   }
                                   else {
                                           if (skuDetails.getProductId().equals(this.PRODUCT_SILVERONEYEAR))
                                           {
                                                   this.productdetailssilveroneyear = skuDetails;
                                                   if (skuDetails.getSubscriptionOfferDetails() != null && skuDetails.getSubscriptionOfferDetails().size() > 0)
                                                   {
                                                           // Takes the last offer and its last pricing phase;
                                                           // for example with two offers and two phases in the
                                                           // last offer, offer index 1 and phase index 1 are
                                                           // read.
                                                           int basePlanIndex = skuDetails.getSubscriptionOfferDetails().size() - 1;
                                                           if (skuDetails.getSubscriptionOfferDetails().get(basePlanIndex).getPricingPhases().getPricingPhaseList().size() > 0)
                                                           {
                                                                   int priceIndex = skuDetails.getSubscriptionOfferDetails().get(basePlanIndex).getPricingPhases().getPricingPhaseList().size() - 1;
                                                                   this.pricesilveroneyear = skuDetails.getSubscriptionOfferDetails().get(basePlanIndex).getPricingPhases().getPricingPhaseList().get(priceIndex).getFormattedPrice();
                                                           }
                                                   }
                                           }
                                           else {
                                                   if (skuDetails.getProductId().equals(this.PRODUCT_SILVERONEMONTH))
                                                   {
                                                           this.productdetailssilveronemonth = skuDetails;
                                                           if (skuDetails.getSubscriptionOfferDetails() != null && skuDetails.getSubscriptionOfferDetails().size() > 0)
                                                           {
                                                                   int basePlanIndex = skuDetails.getSubscriptionOfferDetails().size() - 1;
                                                                   if (skuDetails.getSubscriptionOfferDetails().get(basePlanIndex).getPricingPhases().getPricingPhaseList().size() > 0) {
                                                                           int priceIndex = skuDetails.getSubscriptionOfferDetails().get(basePlanIndex).getPricingPhases().getPricingPhaseList().size() - 1;
                                                                           this.pricesilveronemonth = skuDetails.getSubscriptionOfferDetails().get(basePlanIndex).getPricingPhases().getPricingPhaseList().get(priceIndex).getFormattedPrice();
                                                                   }
                                                           }
                                                   }
                                           }
                                   }
                               }
                               // The product type is passed on so result_products knows which step
                               // of the chain just finished.
                               result_products(product);
                           }
                           catch (Exception e)
                           {
                               new ClsError().add_error(activity, "ClsInAppBilling", "onProductDetailsResponse", e.getMessage(), 0, false, 3);
                               result_products(product);
                           }
                       });
                   }
           }
           catch (Exception e)
           {
                   new ClsError().add_error(activity, "ClsInAppBilling", "initialize_products", e.getMessage(), 0, false, 3);
                   result_products(product);
           }
        }

        /**
         * After the in-app query it starts both subscription queries; each subscription response
         * then sends success, so the callback can get success() once per subscription query.
         */
        private void result_products(String product)
        {
            try
            {
                    if (product != null && product.isEmpty() == false) {
                            if (product.equals(BillingClient.ProductType.INAPP))
                            {
                                    initialize_products(this.PRODUCT_SILVERONEYEAR, BillingClient.ProductType.SUBS);
                                    initialize_products(this.PRODUCT_SILVERONEMONTH, BillingClient.ProductType.SUBS);
                            }
                            else
                            {
                                    send_initializeproductscallback(true);
                            }
                    }
            }
            catch (Exception e)
            {
                    new ClsError().add_error(activity, "ClsInAppBilling", "result_products", e.getMessage(), 0, false, 3);
                    send_initializeproductscallback(false);
            }
        }

        public void purchase_silver()
        {
            try
            {
                    // Requires both a ready client and loaded details; otherwise purchasecallback
                    // gets error() at once and no flow starts.
                    if (this.status == STATUS_READY && this.productdetailssilver != null)
                    {
                            purchase(this.productdetailssilver);
                    }
                    else
                    {
                            send_purchasecallback(false);
                    }
            }
            catch (Exception e)
            {
                    new ClsError().add_error(activity, "ClsInAppBilling", "purchase_silver", e.getMessage(), 0, false, 3);
                    send_purchasecallback(false);
            }
        }

        public void purchase_silveroneyear()
        {
            try
            {
                    if (this.status == STATUS_READY && this.productdetailssilveroneyear != null)
                    {
                            purchase(this.productdetailssilveroneyear);
                    }
                    else
                    {
                            send_purchasecallback(false);
                    }
            }
            catch (Exception e)
            {
                    new ClsError().add_error(activity, "ClsInAppBilling", "purchase_silveroneyear", e.getMessage(), 0, false, 3);
                    send_purchasecallback(false);
            }
        }

        public void purchase_silveronemonth()
        {
            try
            {
                    if (this.status == STATUS_READY && this.productdetailssilveronemonth != null)
                    {
                            purchase(this.productdetailssilveronemonth);
                    }
                    else
                    {
                            send_purchasecallback(false);
                    }
            }
            catch (Exception e)
            {
                    new ClsError().add_error(activity, "ClsInAppBilling", "purchase_silveronemonth", e.getMessage(), 0, false, 3);
                    send_purchasecallback(false);
            }
        }

        /**
         * Launches the purchase screen for one product; the outcome arrives later in the purchases
         * listener, not here, and null details do nothing and send no callback.
         */
        private void purchase(ProductDetails productDetails) {
                if (productDetails != null)
                {
                        try {
                                ImmutableList productList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
                                this.billingclient.launchBillingFlow(this.activity, billingFlowParams);
                        } catch (Exception e) {
                                new ClsError().add_error(activity, "ClsInAppBilling", "purchase", e.getMessage(), 0, false, 3);
                                send_purchasecallback(false);
                        }
                }
        }

        /**
         * Replaces the listener for product loading results.
         */
        public void add_initializeproductscallback(Callback callback)
        {
            this.initializeproductscallback = callback;
        }

        /**
         * Replaces the listener for purchase results.
         */
        public void add_purchasecallback(Callback callback)
        {
            this.purchasecallback = callback;
        }

        /**
         * Replaces the listener for failures to open the subscription manager.
         */
        public void add_subscriptionmanagercallback(Callback callback)
        {
            this.subscriptionmanagercallback = callback;
        }

        /**
         * Handles acknowledgement of the one-time product: OK or ITEM_ALREADY_OWNED confirms it in
         * premium, any other code cancels it, and the refresh time is stamped either way.
         */
        final AcknowledgePurchaseResponseListener acknowledgepurchaseresponselistenersilver = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                try
                {
                    if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    {
                        premium.confirm_silverpurchase(activity);
                    }
                    else
                    {
                        premium.cancel_silverpurchase();
                    }
                    // Stamping after acknowledgement restarts the refresh window, so the next
                    // initialize_purchases inside it skips the query.
                    set_purchasesrefresh(System.currentTimeMillis());
                }
                catch (Exception e)
                {
                    new ClsError().add_error(activity, "ClsInAppBilling", "onAcknowledgePurchaseResponse", e.getMessage(), 0, false, 3);
                }
            }
         };

    /**
     * Same as the listener above, for the one-year subscription.
     */
    final AcknowledgePurchaseResponseListener acknowledgepurchaseresponselistenersilveroneyear = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            try
            {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK|| billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                {
                    premium.confirm_silveroneyearpurchase(activity);
                }
                else
                {
                    premium.cancel_silveroneyearpurchase();
                }
                set_purchasesrefresh(System.currentTimeMillis());
            }
            catch (Exception e)
            {
                new ClsError().add_error(activity, "ClsInAppBilling", "onAcknowledgePurchaseResponse", e.getMessage(), 0, false, 3);
            }
        }
    };

    /**
     * Same as the listener above, for the one-month subscription.
     */
    final AcknowledgePurchaseResponseListener acknowledgepurchaseresponselistenersilveronemonth = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            try
            {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK|| billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                {
                    premium.confirm_silveronemonthpurchase(activity);
                }
                else
                {
                    premium.cancel_silveronemonthpurchase();
                }
                set_purchasesrefresh(System.currentTimeMillis());
            }
            catch (Exception e)
            {
                new ClsError().add_error(activity, "ClsInAppBilling", "onAcknowledgePurchaseResponse", e.getMessage(), 0, false, 3);
            }
        }
    };

    /**
     * Returns the store's formatted price once loaded, otherwise the resource fallback.
     */
    public String get_pricesilver()
    {
        return this.pricesilver;
    }

    public String get_pricesilveronemonth()
    {
        return this.pricesilveronemonth;
    }

    public String get_pricesilveroneyear()
    {
        return this.pricesilveroneyear;
    }

    /**
     * Returns one of the STATUS_ values; 1 means ready, even though that constant is private.
     */
    public int get_status()
    {
        return this.status;
    }
}
