/*
 * Static access to formatTime. The companion is named Long, so the parameter type must be written
 * as kotlin.Long.
 */
package com.zalmerio.zero2hero.util

class Extensions{
    companion object Long{

        fun formatTime(time: kotlin.Long): String {
            return com.zalmerio.zero2hero.util.formatTime(time)
        }
    }
}
