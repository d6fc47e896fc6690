/*
 * Single-method callback that receives one Boolean through onBonusReady.
 */
package com.zalmerio.zero2hero.manager

interface BonusReadyListener {
    fun onBonusReady(ready: Boolean)
}
