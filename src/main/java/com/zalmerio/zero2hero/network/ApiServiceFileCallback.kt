package com.zalmerio.zero2hero.network

import okhttp3.Call
import java.io.IOException

/**
 * Both callbacks pass the OkHttp Call, so the receiver can tell which request finished.
 * failed gets a null exception when the response has no body or the file can't be written.
 */
interface ApiServiceFileCallback {
    fun success(call: Call, path: String)

    fun failed(call: Call, exception: IOException?)
}
