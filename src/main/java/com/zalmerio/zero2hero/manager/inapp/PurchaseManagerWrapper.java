/*
 * Static shortcuts over the shared PurchaseManager. Each method fetches the singleton with the
 * given context, then reads a booster or catalogue product by fixed position, checks booster
 * association, starts a purchase, or applies a product silently.
 */
package com.zalmerio.zero2hero.manager.inapp;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.view.base.activity.BaseActivity;

public class PurchaseManagerWrapper {
    /**
     * True only when every booster product is associated; an empty booster list gives true.
     */
    public static boolean isReadyToUseBoosters(Context context) {
        boolean modifiersPrepared = true;
        for (Product product : PurchaseManager.getSharedManager(context).getBoosterPackProducts()) {
            modifiersPrepared &= product.isAssociated();
        }
        return modifiersPrepared;
    }

    /**
     * Positions 0, 1 and 2 match the boosters given borrowed prices in
     * PurchaseManager.onProductsAssociated.
     */
    public static Product starterPackProduct(Context context) {
        return PurchaseManager.getSharedManager(context).getBoosterPackProducts().get(0);
    }

    public static Product careerPack4Product(Context context) {
        return PurchaseManager.getSharedManager(context).getBoosterPackProducts().get(1);
    }

    public static Product careerPack9Product(Context context) {
        return PurchaseManager.getSharedManager(context).getBoosterPackProducts().get(2);
    }

    /**
     * Second money product, whose amount in the prize table is 35000.
     */
    public static Product money35K(Context context) {
        return PurchaseManager.getSharedManager(context).getProducts().get(0).get(1);
    }

    public static Product salaryIncrease(Context context) {
        return PurchaseManager.getSharedManager(context).getProducts().get(1).get(0);
    }

    public static Product lifeElixir(Context context) {
        return PurchaseManager.getSharedManager(context).getProducts().get(2).get(0);
    }

    /**
     * Pauses the engine here, and PurchaseManager.purchaseProduct pauses it again before the
     * purchase starts.
     */
    public static void purchaseProduct(BaseActivity activity, Product product, Runnable successCallback, Runnable cancelCallback) {
        LifeEngine engine = LifeEngine.getSharedEngine(activity);
        engine.pause();
        PurchaseManager.getSharedManager(activity).purchaseProduct(activity, product, successCallback, cancelCallback);
    }

    /**
     * Applies the product as a purchase, not a restore, with no event message; ads are still
     * disabled and a consumable purchase is still consumed.
     */
    public static void useProductSilent(Context context, Product product, Purchase purchase) {
        PurchaseManager.getSharedManager(context).useProduct(context, product, false, purchase, true);
    }
}
