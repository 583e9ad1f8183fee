package app.purchase;

import android.app.Activity;

import com.garmera.creative.cls.premium.ClsInAppBilling;

/**
 * The billing screen's and the drawer's name for ClsInAppBilling: the same billing client and
 * purchase checks, under the names they call.
 */
public class InAppBilling extends ClsInAppBilling {

    public interface PurchaseListener extends ClsInAppBilling.Callback {}

    public InAppBilling(Activity activity, Premium premium) {
        super(activity, premium);
    }

    // Only error() comes, when the subscriptions page can't be opened.
    public void setCancelCallback(PurchaseListener listener) { add_subscriptionmanagercallback(listener); }

    // The products and their prices were read (or could not be).
    public void setPurchaseCallback(PurchaseListener listener) { add_initializeproductscallback(listener); }

    // A purchase went through (success) or not (error).
    public void setErrorCallback(PurchaseListener listener) { add_purchasecallback(listener); }

    public void refreshProducts() { initialize_products(); }

    public void refreshPurchases() { initialize_purchases(); }

    public void openSubscriptionManager() { open_subscriptionmanager(); }

    public int getConnectionState() { return get_status(); }

    public String getSilverPrice() { return get_pricesilver(); }

    public String getSilverOneYearPrice() { return get_pricesilveroneyear(); }

    public String getSilverOneMonthPrice() { return get_pricesilveronemonth(); }

    public void purchaseSilver() { purchase_silver(); }

    public void subscribeSilverOneYear() { purchase_silveroneyear(); }

    public void subscribeSilverOneMonth() { purchase_silveronemonth(); }
}
