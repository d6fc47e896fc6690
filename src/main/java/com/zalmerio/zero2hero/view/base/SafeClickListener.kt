/*
 * Wraps a click callback and forwards a click only when the configured number of milliseconds has
 * passed since the last click it accepted.
 */
package com.zalmerio.zero2hero.view.base

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores repeated clicks within the given interval
 */
class SafeClickListener(
        private var defaultInterval: Int = 1500,
        private val onSafeCLick: (View) -> Unit) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {

        // With the 1500 default, clicks at 1000 ms and 2000 ms give 2000 - 1000 = 1000, which is
        // under 1500, so the second click is dropped. Only accepted clicks reset the timer.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {

            return
        }

        lastTimeClicked = SystemClock.elapsedRealtime()

        onSafeCLick(v)
    }
}
