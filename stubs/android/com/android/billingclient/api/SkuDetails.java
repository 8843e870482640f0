// Stand-in for Play Billing: there is no store here; any asked product is known, and its price
// is derived from its id: "$" + (1 + floorMod(sku.hashCode(), 9)) + ".99".
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "$" + (1 + Math.floorMod(sku.hashCode(), 9)) + ".99";
    }
}
