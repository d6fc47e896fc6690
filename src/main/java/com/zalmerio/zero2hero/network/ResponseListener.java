/*
 * Outcome callback with no payload: one method for success, one for failure.
 */
package com.zalmerio.zero2hero.network;

public interface ResponseListener {
    void onSuccess();
    void onFailure();
}
