/*
 * Drives one in-app purchase through Google Play Billing. purchaseProduct records the product and
 * opens the billing flow, and the billing result arrives in onPurchasesUpdated. Each returned
 * purchase then goes to verifyPurchase, which reports it to Adjust and analytics and applies its
 * effect through PurchaseManager. The product field carries the chosen product between these
 * calls, so it must be set before results arrive.
 */
package com.zalmerio.zero2hero.manager.inapp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinishedListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.manager.analytics.Analytics;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface;

import java.util.List;

/**
 *  A class to handle the flow in which an existing Product instance fetched from the Google's cloud
 *   is being purchased.
 */
class PurchasingController {

    private BillingClient mBillingClient;
    /**
     * Product currently being bought. It is set by purchaseProduct or by the restored lookup in
     * verifyPurchase, and read later by onPurchasesUpdated and by the Adjust listener when it
     * fires.
     */
    private Product product;

    PurchasingController(BillingClient billingClient) {
        this.mBillingClient = billingClient;
    }

    /**
     * Only stores the product and starts the billing flow; the outcome comes back through
     * onPurchasesUpdated, not through this method.
     */
    public void purchaseProduct(Activity activity,
                                final Product p,
                                Runnable onPurchaseSuccess,
                                Runnable onPurchaseFailure) {

        Log.i("InApp purchases", "Purchasing product: " + p.getProductId() + " for " + p.getPrice());

        product = p;

        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSku(p.getProductId())
                .setType(BillingClient.SkuType.INAPP)
                .build();

        mBillingClient.launchBillingFlow(activity, purchaseParams);
    }

    /**
     * A fresh purchase (restored false) is sent to Adjust, while a restored one is matched to a
     * known product by SKU. Either way the product's effect is then applied and the success path
     * runs, through onSuccess or through an alert.
     */
    public void verifyPurchase(
            final Context context,
            final Purchase purchase,
            final boolean restored,
            final Runnable onSuccess,
            final BaseActivityInterface activityInterface) {

        if(!(restored)) {

            try {

                // The steps after this block do not wait for the Adjust listener; its result only
                // decides the analytics calls and the has_purchases flag.
                AdjustPurchase.verifyPurchase(
                        purchase.getSku(), // product id
                        purchase.getPurchaseToken(), // purchase token
                        "", // transaction id
                        new OnADJPVerificationFinishedListener() {

                            @Override
                            public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
                                // read information about received verification result

                                if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
                                    Log.i("Adjust verification", "Verification passed");

                                    Analytics.logFirstPurchase(context, product.getProductId());

                                    Log.i("InApp purchases", "Logging product: " + product.getProductId() + " for " + product.getPrice());
                                    Log.i("InApp purchases", "Logging purchase id: " + purchase.getOrderId());

                                    Analytics.logPurchaseWithProduct(context, product, purchase.getOrderId());

                                    SharedPrefsHelper.setBoolean(context, "has_purchases", true);

                                } else {
                                    Log.i("Adjust verification", "Verification not passed");
                                }
                            }
                        });

            } catch (Exception e) {

                // An exception from starting verification is only logged, and the purchase is
                // still applied below.
                Log.i("Adjust verification", "Verification failed");
            }
        }

        if(restored) {

            // The break exits only the inner list, so a match in a later list replaces an earlier
            // one; with no match, product keeps its previous value.
            for (List<Product> products : PurchaseManager.getSharedManager(context).getProducts()) {
                for (Product p : products) {
                    if (p.getProductId().equals(purchase.getSku())) {
                        this.product = p;
                        break;
                    }
                }
            }
        }

        // Apply purchase outcomes
        if(product != null && (product.getProductType() != PurchaseManager.ProductType.MONEY ||
                (product.getProductType() == PurchaseManager.ProductType.MONEY && LifeEngine.getSharedEngine(context).getSession() != null))) {

            // MONEY products are applied only while LifeEngine has a session, and other types are
            // applied whenever product is set. With no product nothing is applied, but the success
            // path below still runs.
            PurchaseManager.getSharedManager(context).useProduct(context, product, false, purchase);
        }

        // When onSuccess is given, cleanup and saving follow it at once and no alert is shown.
        // With neither onSuccess nor activityInterface, nothing more happens.
        if(onSuccess != null) {
            onSuccess.run();
            PurchaseManager.getSharedManager(context).cleanup();
            LifeEngine.getSharedEngine(context).saveSession(context);
        } else if(activityInterface != null) {

            activityInterface.showAlert(context.getString(R.string.alert_title_success),
                    context.getString(R.string.alert_message_purchase_buy_success),
                    context.getString(R.string.button_title_ok),
                    () -> {
                        PurchaseManager.getSharedManager(context).cleanup();
                        LifeEngine.getSharedEngine(context).saveSession(context);
                        LifeEngine.getSharedEngine(context).resume(context);
                    }, false);
        }
    }

    /**
     * True when any non-null purchase has the given product's SKU; a null list gives false.
     */
    private boolean hasUnusedAndPurchasedProduct(List<Purchase> purchases, Product product) {

        if(purchases != null) {
            for (Purchase purchase : purchases) {

                if(purchase != null && purchase.getSku().equals(product.getProductId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * OK with a list starts verification, and ITEM_ALREADY_OWNED with a pending product starts a
     * restore. Every other case fails through onFailure or a warning alert, including OK with a
     * null list.
     */
    void onPurchasesUpdated(
            Context context,
            @BillingClient.BillingResponse int responseCode,
            @Nullable List<Purchase> purchases,
            final BaseActivityInterface activityInterface,
            final Runnable onSuccess,
            final Runnable onFailure) {

        if ((responseCode == BillingClient.BillingResponse.OK)
                && (purchases != null)) {

            // The list is processed only if it contains the product being bought; otherwise the
            // result is ignored and no callback runs.
            if(hasUnusedAndPurchasedProduct(purchases, product)) {

                for (Purchase purchase : purchases) {

                    // Written for each purchase in turn, so with several purchases the last one's
                    // SKU stays stored.
                    SharedPrefsHelper.setString(
                            context,
                            "last_purchased_product",
                            purchase.getSku());

                    // Runs once per purchase, so onSuccess or the success alert can fire more than
                    // once for a multi-item list.
                    verifyPurchase(context, purchase, false, onSuccess, activityInterface);
                }

                AudioManager.getInstance(context).playPurchaseSound();
            }

        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED
                && product != null) {

            // The restore is started with a null listener, so no caller callback runs in this
            // case.
            PurchaseManager.getSharedManager(context).restorePurchases(null);

        } else if(onFailure != null) {

            onFailure.run();
            PurchaseManager.getSharedManager(context).cleanup();
        } else {

            final String warningText = context.getString(R.string.alert_title_warning);

            if(activityInterface != null) {

                activityInterface.showAlert(
                        warningText,
                        context.getString(R.string.alert_message_purchase_buy_error),
                        context.getString(R.string.button_title_ok),
                        () -> {
                            PurchaseManager.getSharedManager(context).cleanup();
                            LifeEngine.getSharedEngine(context).resume(context);
                        }, false);
            }
        }

    }
}
