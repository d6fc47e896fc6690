/*
 * Describes a timed item by its duration and an identifier string.
 */
package com.zalmerio.zero2hero.manager.inapp

interface Timing {
    val duration: Long
    val timingIdentifier: String
}
