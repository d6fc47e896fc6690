/*
 * The starter pack plus six numbered booster packs, seven values.
 */
package com.zalmerio.zero2hero.manager

enum class PackType {
    STARTER_PACK, BOOSTER_PACK_1, BOOSTER_PACK_2, BOOSTER_PACK_3, BOOSTER_PACK_4, BOOSTER_PACK_5, BOOSTER_PACK_6
}
