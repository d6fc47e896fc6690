/*
 * ResponseListener whose callbacks do nothing, for callers that ignore the outcome.
 */
package com.zalmerio.zero2hero.network;

public class EmptyResponseListener implements ResponseListener {
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }
}
