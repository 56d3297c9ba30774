/*
 * Parses a store purchase JSON once, when the object is built. It caches productId as the SKU and
 * the purchase token, and keeps the raw JSON and signature unchanged for callers in this package.
 */
package com.jalrevel.tourpal.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the signed JSON (productId, purchaseToken, ...) and its
 * signature.
 */
public class Purchase {

    private String sku;
    private String token;
    private String originalJson;
    private String signature;

    Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        // Malformed JSON throws JSONException, so no Purchase is created.
        JSONObject json = new JSONObject(originalJson);
        // A missing productId gives an empty SKU rather than null.
        sku = json.optString("productId");
        // Uses a "token" field if present and otherwise "purchaseToken"; when neither exists,
        // optString yields an empty string.
        token = json.optString("token", json.optString("purchaseToken"));
    }

    public String getSku() {
        return sku;
    }

    String getToken() {
        return token;
    }

    String getOriginalJson() {
        return originalJson;
    }

    String getSignature() {
        return signature;
    }
}
