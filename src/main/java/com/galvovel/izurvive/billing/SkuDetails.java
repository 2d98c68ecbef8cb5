/*
 * Parses one JSON entry of the service's details list and keeps its productId and price. A missing
 * field becomes an empty string, and malformed JSON throws JSONException to the caller.
 */
package com.galvovel.izurvive.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service lists them.
 */
public class SkuDetails {
    String sku;
    String price;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        price = o.optString("price");
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
}
