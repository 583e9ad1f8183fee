/*
 * Stand-in for Play Billing's PurchasesResponseListener (the billing library is not served by the
 * registry).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
