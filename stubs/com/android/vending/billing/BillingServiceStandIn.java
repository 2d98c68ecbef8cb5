// Stand-in for the store app's billing service (billing is not rebuilt). It answers unpaid: billing is
// supported, every requested product has details with a title and a price, nothing is owned, and a
// purchase request ends without a purchase because the user cancelled. Only a test's own call to
// own() changes that; a purchase it adds still has to pass the app's signature check.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    /** sku to {purchase data, signature} */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    /** For tests only: the store reports this product as bought, with the given data and signature. */
    public void own(String sku, String purchaseData, String signature) {
        owned.put(sku, new String[]{purchaseData, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (int i = 0; skus != null && i < skus.size(); i++) {
            String sku = skus.get(i);
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"title\":\"" + sku
                    + "\",\"price\":\"" + (1.49 + i) + " €\"}");
        }
        Bundle result = response(0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // 7: the item is already owned; 1: the user cancelled the purchase.
        return response(owned.containsKey(sku) ? 7 : 1);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue()[0]);
            signatures.add(e.getValue()[1]);
        }
        Bundle result = response(0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
