/*
 * Rewrites the product identifiers supplied by the base ProductsProvider so they carry a package
 * prefix chosen by the current app type. Each override takes the parent's result and replaces
 * every occurrence of "game.zerotohero" with that prefix. When the app type is null or matches no
 * branch, the prefix stays "game.zerotohero", so the ids come back unchanged.
 */
package com.zalmerio.zero2hero.manager.inapp

import com.zalmerio.zero2hero.manager.AppConfigurator

internal class ExpandedProductsProvider : ProductsProvider() {
    /**
     * Recomputed on every read, so a change in AppConfigurator.currentAppType() between calls
     * yields different prefixes.
     */
    private val repaceId: String
        get() {
            val currentAppType = AppConfigurator.currentAppType()
            if (currentAppType != null) {
                when (currentAppType) {
                    AppConfigurator.EAppType.TRICKY_GOBLINS -> return "com.zalmerio.trickygoblins"
                    AppConfigurator.EAppType.IDLE_DWARFS -> return "com.zalmerio.idledwarfs"
                    AppConfigurator.EAppType.GOLDY -> return "com.zalmerio.goldy"
                    else -> {
                    }
                }
            }
            return "game.zerotohero"
        }

    override fun packsInfo(): List<PacksInfo> {
        return super.packsInfo().map { PacksInfo(
            it.productId.replace("game.zerotohero", repaceId),
            it.isBooster,
            it.name
        ) }
    }

    override fun productIdsRelationships(): Map<String, String> {
        // Only the keys are rewritten; the values keep whatever prefix the parent gave them.
        return super.productIdsRelationships().mapKeys { it.key.replace("game.zerotohero", repaceId) }
    }

    override fun productIdentifiers(): List<List<String>> {
        return super.productIdentifiers().map { arr -> arr.map { it.replace("game.zerotohero", repaceId) } }
    }
}
