package com.zalmerio.zero2hero.manager.inapp

/**
 * Implementers supply a duration together with an identifier naming that timing.
 */
interface Timing {
    fun getDuration(): Long
    fun getTimingIdentifier(): String
}
