/*
 * Picks which activity handles a deep-link string by parsing it as a java.net.URL and checking its
 * host.
 */
package com.zalmerio.zero2hero.manager.notifications

import java.net.MalformedURLException
import java.net.URL

class DeeplinkService {
    enum class EDeeplinkRootActivity {
        MainActivity, GameActivity
    }

    companion object {

        /**
         * Throws MalformedURLException when java.net.URL cannot parse the string, for example when
         * its protocol is unknown.
         */
        @Throws(MalformedURLException::class)
        fun getRootActivity(deeplink: String): EDeeplinkRootActivity {
            val httpDeeplink = URL(deeplink)
            // Only the host "game" selects GameActivity, so any other host, including an empty
            // one, gives MainActivity.
            return when (httpDeeplink.host) {
                "game" -> EDeeplinkRootActivity.GameActivity
                else -> EDeeplinkRootActivity.MainActivity
            }
        }
    }
}
