package com.zalmerio.zero2hero.manager.inapp;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to deal with fetching information about the products.
 */
class RetrievingController {

    private BillingClient mBillingClient;
    private Map<String, SkuDetails> recentlyRetrieved;

    RetrievingController(BillingClient billingClient) {
        this.mBillingClient = billingClient;
        this.recentlyRetrieved = new HashMap<>();
    }

    public void retrieveProductInfo(final Product product, final Runnable onSuccess, final Runnable onFailure) {

        List<String> productList = Collections.singletonList(product.getProductId());

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(productList)
                .setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(builder.build(), (responseCode, skuDetailsList) -> {

            if(responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {

                product.associateWithProduct(skuDetailsList.get(0));
                onSuccess.run();

            } else {

                onFailure.run();
            }
        });
    }

    /**
     * Retrieves the store details of the given products.
     *
     * @param products  The products to associate with the retrieved details
     * @param onSuccess A runnable to perform when the retrieving was successful
     * @param onFailure A runnable to perform when the retrieving has failed
     */
    void retrieveProductsInfo(final List<Product> products, final Runnable onSuccess, final Runnable onFailure) {

        Log.i("BILLING RETRIEVING", "start retrieve async");

        List<String> productsList = new ArrayList<>();

        // Verifies recently retrieved products to avoid unnecessary requests
        for(Product product : products) {

            if(recentlyRetrieved.containsKey(product.getProductId())) {
                product.associateWithProduct(recentlyRetrieved.get(product.getProductId()));
            } else {
                productsList.add(product.getProductId());
            }
        }

        // If all the products were successfully retrieved from recent fetches, no need to make a new request
        if(productsList.isEmpty()) {
            onSuccess.run();
            return;
        }

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productsList)
                .setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(builder.build(), (responseCode, skuDetailsList) -> {

            Log.i("BILLING RETRIEVING", "retrieved");

            if(responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {

                Log.i("BILLING RETRIEVING", "purchase list size: " + skuDetailsList.size());

                for(SkuDetails skuDetails : skuDetailsList) {

                    Log.i("BILLING RETRIEVING", "retrieved info: " + skuDetails.toString());


                    for(Product product : products) {

                        if (product.getProductId().equals(skuDetails.getSku())) {
                            product.associateWithProduct(skuDetails);
                            recentlyRetrieved.put(product.getProductId(), skuDetails);

                            break;
                        }
                    }
                }

                onSuccess.run();

            } else {

                Log.i("BILLING RETRIEVING", "retrieve failed, code: " + responseCode);
                onFailure.run();
            }
        });
    }
}
