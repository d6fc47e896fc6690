package com.android.billingclient.api;

import java.util.Collections;

/**
 * The test side's switch to paid: delivers a completed purchase, as the Play store would, to the
 * listener the app gave the billing client. The stand-in itself never completes one.
 */
public final class PaidPurchases {

    private PaidPurchases() {
    }

    public static void deliver(PurchasesUpdatedListener listener, String sku) {
        Purchase purchase = new Purchase(sku, "token-" + sku, "order-" + sku);
        listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(purchase));
    }
}
