/*
 * Loads a raw JSON resource mapping event names to token strings and serves lookups from it. The
 * single instance is built on the first sharedInstance call, whose init parses the resource once;
 * later lookups only read the resulting map.
 */
package com.zalmerio.zero2hero.manager.analytics

import android.content.Context
import android.util.Log
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.model.JsonSerializer
import java.io.IOException
import java.util.HashMap

class AnalyticsTokens private constructor(private val context: Context) {
    /**
     * Stays null if parsing fails.
     */
    private var hashMap: HashMap<String, String>? = null

    fun getToken(eventName: String): String {
        // Falls back to Analytics.NilValue for unknown names or when the map never loaded.
        return hashMap?.get(eventName) ?: Analytics.NilValue
    }

    private fun setupTokens() {
        val raw = JsonSerializer.parse(context, R.raw.analytics_tokens)

        try {
            hashMap =
                ObjectMapper().readValue(raw, object : TypeReference<HashMap<String, String>>() {

                })
        } catch (e: IOException) {
            Log.d("ANALYTICS TOKENS", "Failed parse file: \n" + (e.message ?: ""))
        }
    }

    companion object {
        private var instance: AnalyticsTokens? = null

        fun sharedInstance(context: Context): AnalyticsTokens {
            if (instance == null) {
                // Later calls ignore their context argument.
                instance = AnalyticsTokens(context)
            }
            return instance!!
        }
    }

    init {
        setupTokens()
    }
}
