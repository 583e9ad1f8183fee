/*
 * Stand-in for Play Billing's ProductDetailsResponseListener (the billing library is not served by
 * the registry).
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
