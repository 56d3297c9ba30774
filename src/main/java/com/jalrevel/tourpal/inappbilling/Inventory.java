/*
 * Collects purchases keyed by SKU in insertion order, and returns fresh list copies of the owned
 * SKUs or the purchases, so changing a returned list leaves the inventory untouched.
 */
package com.jalrevel.tourpal.inappbilling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The verified purchases the store reported, by SKU.
 */
public class Inventory {

    private Map<String, Purchase> purchases = new LinkedHashMap<>();

    void addPurchase(Purchase purchase) {
        // A second purchase with the same SKU replaces the first but keeps that SKU's original
        // position in the order.
        purchases.put(purchase.getSku(), purchase);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(purchases.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases.values());
    }
}
