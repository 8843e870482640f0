// Stand-in for Play Billing: there is no store here, and it answers unpaid: a connection is set up
// (OK), no purchase is owned, every asked product is known (SkuDetails), and a purchase flow ends
// USER_CANCELED. Results reach the listeners through the main Looper.
//
// Tests only: setPaidForTests(true) turns the store paid. A purchase flow then delivers a new
// PURCHASED, unacknowledged Purchase of the flow's product (OK) to the PurchasesUpdatedListener,
// and queryPurchases returns it until setPaidForTests(false), which forgets every purchase. The
// purchases belong to the process (the store's account), so a client built later sees them.
// Nothing in the app may call setPaidForTests.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class BillingClient {

    private static boolean paid;
    private static final List<Purchase> owned = new ArrayList<>();

    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Builder builder) {
        packageName = builder.context.getPackageName();
        purchasesUpdatedListener = builder.purchasesUpdatedListener;
    }

    /** Tests only: true makes purchase flows buy; false (the default) forgets every purchase. */
    public static void setPaidForTests(boolean isPaid) {
        paid = isPaid;
        if (!isPaid) {
            owned.clear();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
                    return;
                }
                List<SkuDetails> details = new ArrayList<>();
                for (String sku : params.skus) {
                    details.add(new SkuDetails(sku));
                }
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                String sku = params.skuDetails.getSku();
                for (Purchase purchase : owned) {
                    if (purchase.getSkus().contains(sku)) {
                        purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                        return;
                    }
                }
                Random random = new Random();
                String orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                        random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
                Purchase purchase = new Purchase(orderId, packageName, UUID.randomUUID().toString(), sku);
                owned.add(purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase.copy());
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            purchases.add(purchase.copy());
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED));
                    return;
                }
                for (Purchase purchase : owned) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        purchase.acknowledged = true;
                        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
                        return;
                    }
                }
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED));
            }
        });
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder(Context context) {
            this.context = context;
        }

        // Pending purchases never arise here (a flow is bought or cancelled at once).
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            purchasesUpdatedListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }
}
