// Stand-in for Play Billing 1.x BillingClientStateListener: told when the billing setup ends.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
