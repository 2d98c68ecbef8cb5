/*
 * Keeps SKU details and purchases in two hash maps keyed by SKU. The package-private add methods
 * fill the maps and the public getters read them. Adding a second entry with the same SKU replaces
 * the first, so each map keeps at most one entry per SKU, and looking up an unknown SKU returns
 * null.
 */
package com.galvovel.izurvive.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchase details.
 */
public class Inventory {
    Map<String, SkuDetails> skuDetailsMap;
    Map<String, Purchase> purchaseMap;

    Inventory() {
        skuDetailsMap = new HashMap<String, SkuDetails>();
        purchaseMap = new HashMap<String, Purchase>();
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /** Returns the SKUs of all purchases of the given item type. */
    List<String> getSkusOfType(String itemType) {
        // The order follows the HashMap's iteration over purchases, so it is not stable.
        List<String> result = new ArrayList<>();
        for (Purchase p : purchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
