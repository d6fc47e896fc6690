/*
 * Callback receiving a new time value as a Double.
 */
package com.zalmerio.zero2hero.manager

interface TimeListener {
    fun onTime(newValue: Double)
}
