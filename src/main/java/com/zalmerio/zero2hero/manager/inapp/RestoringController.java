/*
 * Restores in-app purchases by querying Play Billing's stored purchases synchronously, reporting
 * the count to a PurchaseManager listener, then matching each purchase to a known product by SKU.
 * Modifier products are applied again through PurchaseManager, and other matched products are
 * consumed by token. Each purchase also marks the first purchase as tracked and saves the
 * LifeEngine session.
 */
package com.zalmerio.zero2hero.manager.inapp;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;

import java.util.List;

/**
 *  A class to handle the flow of restoring (re-considering) purchases.
 */
class RestoringController {

    private BillingClient mBillingClient;
    private Context context;

    /**
     * Held for one restore call and cleared after the success callback, so that callback fires
     * once per call.
     */
    private PurchaseManager.PurchaseRestoreListener listener;

    RestoringController(Context context, BillingClient billingClient) {

        this.context = context;
        this.mBillingClient = billingClient;
    }

    void restorePurchasesWithProducts(PurchaseManager.PurchaseRestoreListener callback) {

        this.listener = callback;

        Purchase.PurchasesResult purchaseResult =
                mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

        // A null result or any non-OK code reports an error and processes no purchases.
        if (purchaseResult != null && purchaseResult.getResponseCode() == BillingClient.BillingResponse.OK) {

            final List<Purchase> purchases = purchaseResult.getPurchasesList();
            // A null purchase list still counts as success, with zero purchases.
            int purchasesCount = purchases != null ? purchases.size() : 0;

            competeRestoringWithProductsCount(purchases, purchasesCount);

        } else {
            if (listener != null) {
                listener.onPurchaseRestoreError();
            }
        }
    }

    private void competeRestoringWithProductsCount(List<Purchase> purchases, int count) {

        if (listener != null) {
            // The listener hears of success before any purchase is applied or consumed.
            listener.onPurchaseRestoreSuccess(count);
            listener = null;
        }

        if (purchases == null) {
            return;
        }

        for (Purchase purchase : purchases) {

            Product product = null;

            // Search among pure products

            for (List<Product> products : PurchaseManager.getSharedManager(context).getProducts()) {
                // The break exits only the inner list, so a match in a later list of getProducts
                // replaces an earlier one; modifiers and booster packs are searched only if none
                // matched.
                for (Product p : products) {
                    if (p.getProductId().equals(purchase.getSku())) {
                        product = p;
                        break;
                    }
                }
            }

            // If wasn't found, check if we have modifiers with such product id

            if(product == null) {
                for (Product p : PurchaseManager.getSharedManager(context).getModifierProducts()) {
                    if (p.getProductId().equals(purchase.getSku())) {
                        product = p;
                        break;
                    }
                }
            }

            // If wasn't found, search among booster pack products

            if(product == null) {

                for (Product p : PurchaseManager.getSharedManager(context).getBoosterPackProducts()) {
                    if (p.getProductId().equals(purchase.getSku())) {
                        product = p;
                        break;
                    }
                }
            }

            // If a product was found in one of the lists
            if(product != null) {

                // Apply the saved product if it's a modifier one
                if(product.getProductType() == PurchaseManager.ProductType.MODIFIER) {

                    // Modifiers are applied again on restore and their SKU stored as last
                    // purchased; any other matched type is consumed instead, without applying its
                    // effect here.
                    PurchaseManager.getSharedManager(context).useProduct(context, product, false, purchase);
                    SharedPrefsHelper.setString(context, "last_purchased_product", purchase.getSku());

                } else {

                    PurchaseManager.getSharedManager(context).consumePurchase(purchase.getPurchaseToken());
                }

            }

            // The first in app purchase is marked as tracked for every restored purchase
            SharedPrefsHelper.setBoolean(context, "first_purchase_tracked", true);
            // Runs for each purchase, including ones that matched no product, so the session is
            // saved once per purchase.
            LifeEngine.getSharedEngine(context).saveSession(context);
        }

    }
}
