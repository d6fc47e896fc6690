/*
 * Produces a blurred, half-size copy of what a view currently draws. The drawing cache is copied
 * into a bitmap, downscaled and handed to BlurKit, and the result is null when there is no view or
 * no cache.
 */
package com.zalmerio.zero2hero.view.modifier

import android.graphics.Bitmap
import android.view.View
import kotlin.math.roundToInt

object BlurUtils {

    private fun takeScreenshot(screen: View): Bitmap? {
        screen.isDrawingCacheEnabled = true
        screen.drawingCache?.let {
            val screenshot = Bitmap.createBitmap(it)
            screen.isDrawingCacheEnabled = false
            return screenshot
        }
        return null
    }

    /**
     * Each side is halved and rounded, so 1080 by 1921 becomes 540 by 961; the input is recycled,
     * so callers must not reuse it.
     */
    private fun blurBitmap(bitmap: Bitmap): Bitmap {
        val scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * 0.5f).roundToInt(),
                (bitmap.height * 0.5f).roundToInt(),
                false)

        bitmap.recycle()
        return BlurKit.getInstance().blur(scaledBitmap, 15)
    }

    /**
     * Makes screenshot of [view]
     * and blurs this screenshot.
     * @return Blurred screenshot of [view]
     */
    @JvmStatic
    fun getBlurredBitmapFrom(view: View?): Bitmap? {
        view?.let {
            takeScreenshot(it)?.let { screenshot ->
                return blurBitmap(screenshot)
            }
        }
        return null
    }
}
