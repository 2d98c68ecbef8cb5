package com.galvovel.izurvive.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its item type and product id.
 */
public class Purchase {
    String itemType;
    String sku;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
}
