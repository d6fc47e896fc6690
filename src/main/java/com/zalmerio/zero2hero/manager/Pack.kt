/*
 * Builds one booster pack from a Booster model. Type, trigger, boundary and duration values are
 * copied. Related product names are resolved through PurchaseManager, and names with no match are
 * dropped. The booster action and detail sections come from ProductsProvider, and the context is
 * only used while the fields are set up.
 */
package com.zalmerio.zero2hero.manager

import android.content.Context
import com.zalmerio.zero2hero.engine.model.boosters.Booster
import com.zalmerio.zero2hero.manager.inapp.Product
import com.zalmerio.zero2hero.manager.inapp.ProductsProvider
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager
import com.zalmerio.zero2hero.manager.router.Router

class Pack(boosterModel: Booster, context: Context) {
    var packType = boosterModel.type
    /**
     * Stays null when the model lists no related products.
     */
    var relatedProducts: ArrayList<Product>? = boosterModel.relatedProducts?.let { names ->
        ArrayList<Product>().apply {
            names.forEach { s -> PurchaseManager.getSharedManager(context).findProduct(s)?.let(::add) }
        }
    }
    var triggerModifier = boosterModel.triggerModifier
    var triggerModifierDelay = boosterModel.triggerModifierCycles
    var boundaryModifier: String? = boosterModel.boundaryModifier
    var duration = boosterModel.duration
    var product = BoosterPacksManager.productByPack(context, boosterModel.type)
    /**
     * Opens the starter-pack screen for STARTER_PACK and the upgrade screen for any other type;
     * does nothing when no router or base activity interface is set.
     */
    var showClosure: Runnable = Runnable {
        val baseActivityIface = Router.sharedRouter?.baseActivityInterface
        if (boosterModel.type == PackType.STARTER_PACK) {
            baseActivityIface?.showStarterPack()
        } else {
            baseActivityIface?.showUpgradePack(boosterModel.type)
        }
    }
    var booster: ((Context) -> Runnable)? = ProductsProvider.instance.careerBooster(boosterModel)
    var packDetails: PackDetails? = ProductsProvider.instance.packDetails(context, boosterModel)
}
