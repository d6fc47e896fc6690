/*
 * Callback contract through which the donate dialog hands over the reward type chosen on accept.
 */
package com.zalmerio.zero2hero.view.base.dialog

import com.zalmerio.zero2hero.manager.ads.AdsManager

interface DonateForAdDialogListener {
    fun onAcceptClick(bonusAdType: AdsManager.AdType)
}
