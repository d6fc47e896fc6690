/*
 * Runnable that calls the activity's launchMarket extension with the Facebook app's package name.
 */
package com.zalmerio.zero2hero.manager.social

import androidx.appcompat.app.AppCompatActivity
import com.zalmerio.zero2hero.util.launchMarket

class ShareOnAuthRunnable(val activity: AppCompatActivity): Runnable {

    override fun run() {
        activity.launchMarket("com.facebook.katana")
    }
}
