/*
 * Stand-in for Play Billing's Purchase (the billing library is not served by the registry). The
 * stand-in's store sells nothing; only a test builds a Purchase, from JSON of this form:
 * {"productIds":["id"],"purchaseState":1,"purchaseToken":"t","acknowledged":false}, where
 * purchaseState is 1 (PurchaseState.PURCHASED) or another state (0 unspecified, 2 pending).
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    private final List<String> products = new ArrayList<>();
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        JSONArray ids = json.getJSONArray("productIds");
        for (int i = 0; i < ids.length(); i++) {
            products.add(ids.getString(i));
        }
        purchaseState = json.getInt("purchaseState");
        purchaseToken = json.getString("purchaseToken");
        acknowledged = json.optBoolean("acknowledged", false);
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
