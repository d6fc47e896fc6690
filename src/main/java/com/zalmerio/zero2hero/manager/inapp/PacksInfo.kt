/*
 * Holds one in-app pack's product id, booster flag and display name.
 */
package com.zalmerio.zero2hero.manager.inapp

data class PacksInfo(var productId: String, var isBooster: Boolean, var name: String)
