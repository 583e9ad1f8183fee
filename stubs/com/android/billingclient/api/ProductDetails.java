/*
 * Stand-in for Play Billing's ProductDetails (the billing library is not served by the registry).
 * The stand-in's store lists only the products a test names (BillingClient.setTestProduct), each
 * at one price.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public abstract class ProductDetails {

    /** A listed product: a one-time price, or a subscription with one base plan of one phase. */
    static ProductDetails listed(String productId, String productType, String formattedPrice) {
        PricingPhase phase = new PricingPhase() {
            @Override public String getFormattedPrice() { return formattedPrice; }
        };
        PricingPhases phases = new PricingPhases() {
            @Override public List<PricingPhase> getPricingPhaseList() { return Collections.singletonList(phase); }
        };
        SubscriptionOfferDetails plan = new SubscriptionOfferDetails() {
            @Override public PricingPhases getPricingPhases() { return phases; }
        };
        OneTimePurchaseOfferDetails once = new OneTimePurchaseOfferDetails() {
            @Override public String getFormattedPrice() { return formattedPrice; }
        };
        boolean subscription = BillingClient.ProductType.SUBS.equals(productType);
        return new ProductDetails() {
            @Override public String getProductId() { return productId; }
            @Override public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return subscription ? null : once; }
            @Override public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return subscription ? Collections.singletonList(plan) : null; }
        };
    }

    public abstract String getProductId();

    public abstract OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();

    public abstract List<SubscriptionOfferDetails> getSubscriptionOfferDetails();

    public abstract static class OneTimePurchaseOfferDetails {
        public abstract String getFormattedPrice();
    }

    public abstract static class SubscriptionOfferDetails {
        public abstract PricingPhases getPricingPhases();
    }

    public abstract static class PricingPhases {
        public abstract List<PricingPhase> getPricingPhaseList();
    }

    public abstract static class PricingPhase {
        public abstract String getFormattedPrice();
    }
}
