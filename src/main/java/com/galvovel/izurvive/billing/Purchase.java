package com.galvovel.izurvive.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON and the signature over that JSON.
 */
public class Purchase {
    String itemType;
    String sku;
    String originalJson;
    String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
}
