/*
 * Extension helpers. They open a store listing or a URL from screens, render a view into a square
 * bitmap, attach a SafeClickListener-wrapped click handler, and turn a count of seconds into
 * "HH:MM:SS" or worded text. formatTimeString builds on formatTime's output by splitting it on
 * DATE_DELIMITER, so the two constants must stay in step.
 */
@file:JvmName("ExtensionsKt")

package com.zalmerio.zero2hero.util

import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zalmerio.zero2hero.view.base.SafeClickListener
import java.util.concurrent.TimeUnit

/**
 * Must match the separators in DATE_FORMAT, because formatTimeString splits formatted times on it.
 */
const val DATE_DELIMITER = ":"
const val DATE_FORMAT = "%02d:%02d:%02d"

/**
 * Both public overloads pass their own startActivity into the shared private launchMarket.
 */
fun AppCompatActivity.launchMarket(appPackage: String) {
    launchMarket(appPackage, ::startActivity)
}

fun Fragment.launchMarket(appPackage: String) {
    launchMarket(appPackage, ::startActivity)
}

/**
 * Opens the store app, or the store's web page where no app handles the market scheme.
 */
private fun launchMarket(appPackage: String, startActivity: (Intent) -> Unit) {
    try {
        startActivity(getMarketIntent(appPackage))
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackage")))
    }
}

private fun getMarketIntent(appPackage: String) = Intent(Intent.ACTION_VIEW, Uri.parse(try {
    "market://details?id=$appPackage"
} catch (e: ActivityNotFoundException) {
    "https://play.google.com/store/apps/details?id=$appPackage"
}))

/**
 * Nothing is caught here, so ActivityNotFoundException reaches the caller when no app handles the
 * URL.
 */
fun Fragment.openUrl(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * Forces a square layout whose side is Visuals.getScreenWidth() as Int, whatever the view's own
 * size, then draws the view into a new ARGB_8888 bitmap of that size.
 */
fun View.getBitmap(): Bitmap {

    measure(View.MeasureSpec.makeMeasureSpec(Visuals.getScreenWidth().toInt(), View.MeasureSpec
            .EXACTLY), View.MeasureSpec.makeMeasureSpec(Visuals.getScreenWidth().toInt(), View
                .MeasureSpec.EXACTLY))

    layout(0, 0, Visuals.getScreenWidth().toInt(), Visuals.getScreenWidth().toInt())

    val bitmap = Bitmap
        .createBitmap(Visuals.getScreenWidth().toInt(), Visuals.getScreenWidth().toInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    layout(0, 0, Visuals.getScreenWidth().toInt(), Visuals.getScreenWidth().toInt())
    draw(canvas)
    return bitmap
}

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    // Every click goes through SafeClickListener, which receives a lambda that forwards the view
    // to onSafeClick.
    val safeClickListener = SafeClickListener { onSafeClick(it) }
    setOnClickListener(safeClickListener)
}

/**
 * For example, 125 gives "00:02:05", so the leading "00" is dropped and "h:m:s" yields "02 m 05
 * s". A value of 3605 keeps the inner zero: "01 h 00 m 05 s". A value of 0 keeps only "00 s".
 * componentsFormat needs at least three parts, or indexing fails.
 */
fun Long.formatTimeString(componentsFormat: String): String {
    val timeComponents = formatTime(this).split(DATE_DELIMITER)
    val formatComponents = componentsFormat.split(DATE_DELIMITER)
    // Leading "00" components are left out
    val index = timeComponents.indexOfFirst { it != "00" }.let { if (it == -1) timeComponents.size - 1 else it }

    return (index until timeComponents.size).map { i ->
        "${timeComponents[i]} ${formatComponents[i]}"
    }.joinToString(" ")
}

/**
 * Treats time as seconds. For example, 3725 gives 1 hour, leaving 125 seconds, which is 2 minutes
 * and 5 seconds, so the result is "01:02:05". Hours above 99 widen the field, as in "100:00:00".
 */
fun formatTime(time: Long): String {
    val hours = TimeUnit.SECONDS.toHours(time)
    val sec = time - TimeUnit.HOURS.toSeconds(hours)
    val min = TimeUnit.SECONDS.toMinutes(sec)
    val seconds = sec - TimeUnit.MINUTES.toSeconds(min)
    return String.format(DATE_FORMAT, hours, min, seconds)
}
