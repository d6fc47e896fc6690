package com.zalmerio.zero2hero.manager.inapp

/**
 *
 * Class used for bonuses
 *
 * @param timingIdentifier unique identifier of timer
 * @param duration time to wait
 *
 */
class BonusProduct(
    override val timingIdentifier: String,
    override val duration: Long
) : Timing
