// Stand-in for Adjust's OnADJPVerificationFinishedListener: receives the verification outcome.
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinishedListener {

    void onVerificationFinished(ADJPVerificationInfo info);
}
