// Stand-in for Play Billing 1.x ConsumeResponseListener: receives the outcome of a consume request.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(int responseCode, String purchaseToken);
}
