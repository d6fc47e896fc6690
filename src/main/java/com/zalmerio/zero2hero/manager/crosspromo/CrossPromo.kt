/*
 * Holds cross-promotion settings (a target package name, a link and a bonus amount) and converts
 * stored indexes into BonusState values.
 */
package com.zalmerio.zero2hero.manager.crosspromo

object CrossPromo {
    const val CROSS_PROMO_BONUS = 5555

    val crossPromoPackage: String
        get() = if ("trickygoblins" == "commi") {
            "com.zalmerio.zero2hero"
        } else {
            "com.zalmerio.communist"
        }

    val crossPromoLink: String
        get() = if ("trickygoblins" == "commi") {
            "https://app.adjust.com/frhp6af"
        } else {
            "https://app.adjust.com/llign49"
        }

    @JvmStatic
    fun bonusStateForIndex(indexString: String): BonusState {
        // The string must parse as an Int, e.g. "2" gives ACCEPTED; non-numeric text or an index
        // outside 0..3 throws.
        return BonusState.values()[indexString.toInt()]
    }

    @JvmStatic
    fun bonusStateForIndex(index: Int): BonusState {
        return BonusState.values()[index]
    }

    enum class BonusState {
        NONE,
        SKIPPED,
        ACCEPTED,
        COMPLETED
    }
}
