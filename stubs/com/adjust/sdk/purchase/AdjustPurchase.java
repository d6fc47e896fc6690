// Stand-in for Adjust's purchase verification SDK: there is no verification service here, so every
// purchase is reported as not verified.
package com.adjust.sdk.purchase;

public class AdjustPurchase {

    public static void init(ADJPConfig config) {
    }

    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload,
                                      OnADJPVerificationFinishedListener listener) {
        listener.onVerificationFinished(new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified));
    }
}
