// Stand-in for the Play Billing client implementation: answers unpaid. Setup succeeds, products are
// listed with a placeholder price, nothing is owned, and the purchase flow always ends with
// ITEM_UNAVAILABLE and no purchases. Callbacks run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class UnpaidBillingClient extends BillingClient {

    private static final String PLACEHOLDER_PRICE = "--";
    private static final String PLACEHOLDER_CURRENCY = "USD";

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    UnpaidBillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // onBillingServiceDisconnected is never called here, as the library would when the store
        // service drops.
        mainHandler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            // Each title is the sku itself and the amount is 0 micros, unlike the store's titles
            // and prices.
            details.add(new SkuDetails(sku, PLACEHOLDER_PRICE, sku, PLACEHOLDER_CURRENCY, 0L));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null));
        return BillingResponse.ITEM_UNAVAILABLE;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, Collections.<Purchase>emptyList());
    }

    @Override
    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        mainHandler.post(() -> listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken));
    }
}
