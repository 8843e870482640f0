// Stand-in for Play Billing: there is no store here; a purchase exists only after a test has set
// the store to paid (BillingClient.setPaidForTests) and a purchase flow ran. It carries no store
// signature (empty).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    private final String orderId;
    private final String packageName;
    private final String purchaseToken;
    private final ArrayList<String> skus;
    boolean acknowledged;

    Purchase(String orderId, String packageName, String purchaseToken, String sku) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.skus = new ArrayList<>();
        this.skus.add(sku);
    }

    Purchase copy() {
        Purchase purchase = new Purchase(orderId, packageName, purchaseToken, skus.get(0));
        purchase.acknowledged = acknowledged;
        return purchase;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getSignature() {
        return "";
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
