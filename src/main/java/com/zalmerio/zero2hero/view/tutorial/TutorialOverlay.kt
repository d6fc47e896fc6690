/*
 * Builds and immediately starts a spotlight tutorial step over an activity, driven by
 * TutorialParameters. With no focuses it makes one full-screen target centred on the screen over a
 * blurred copy of the root view. Otherwise it snapshots each focus's border view into a bitmap
 * with its window position, and limits touches to the first focus's action view, or to the whole
 * screen during the exchange-transaction wait step. Tapping the target first finishes the current
 * tutorial step, then finishes the spotlight target and runs the completion block. close() closes
 * the current target and drops the spotlight.
 */
package com.zalmerio.zero2hero.view.tutorial

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.zalmerio.zero2hero.manager.tutorial.TutorialManager
import com.zalmerio.zero2hero.manager.tutorial.TutorialParameters
import com.zalmerio.zero2hero.util.Visuals
import com.zalmerio.zero2hero.view.modifier.BlurUtils
import com.takusemba.spotlight.OnSpotlightListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.target.SimpleTarget

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * The text becomes the target description only when the parameters are not highlight-only.
 */
class TutorialOverlay(activity: AppCompatActivity, rootView: View, private val text: String, private val params: TutorialParameters) {

    /**
     * Null until createSpotlight runs and again after close.
     */
    private var spotlight: Spotlight? = null

    init {
        val focuses = params.focuses
        // A null list and an empty list both take the no-target path.
        if (focuses.isNullOrEmpty()) {

            makeNoTargetSpotlight(activity, rootView)
        } else {

            val bitmaps = ArrayList<Bitmap>()
            val points = ArrayList<PointF>()
            for (focus in focuses) {

                val borderView = focus.borderView
                borderView.isDrawingCacheEnabled = true
                // Measuring at the view's current exact width and height makes the cached drawing
                // match its on-screen size.
                borderView.measure(View.MeasureSpec.makeMeasureSpec(borderView.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(borderView.height, View.MeasureSpec.EXACTLY))
                borderView.buildDrawingCache(true)
                // Views whose cache comes back null are skipped, so bitmaps and points may hold
                // fewer entries than focuses but stay paired index by index.
                borderView.drawingCache?.let {
                    // Copied so the snapshot does not depend on the drawing cache, which is
                    // switched off on the next line.
                    val bitmap = Bitmap.createBitmap(it)
                    focus.borderView.isDrawingCacheEnabled = false

                    val point = intArrayOf(0, 0)
                    // Window coordinates, the same space createTouchRect uses for the touch area.
                    borderView.getLocationInWindow(point)

                    bitmaps.add(bitmap)
                    points.add(PointF(point[0].toFloat(), point[1].toFloat()))
                }
            }

            // Only the first focus decides the touch area; the other focuses are only highlighted.
            val firstRect = createTouchRect(focuses.first().actionView)
            // While waiting for the exchange transaction, the whole screen is touchable
            val actionRect =
                if (TutorialManager.getSharedManager(activity).currentStep == TutorialManager.STEPS.EXCHANGE_TRANSACTION_WAIT) {
                    Rect(0, 0, Visuals.getScreenWidth().toInt(), Visuals.getScreenHeight().toInt())
                } else {
                    firstRect
                }
            val blurredBitmap = BlurUtils.getBlurredBitmapFrom(rootView)
            val target = SimpleTarget.Builder(activity)
                    .setPoints(points)
                    .setBitmaps(bitmaps)
                    .setBlurBitmap(blurredBitmap)
                    .setTouchArea(actionRect)
                    .setDescription(if (params.isHighlightOnly) null else text)
                    .setFillBorderArea(params.isFillBorder)
                    .build()

            createSpotlight(activity, target)
        }
    }

    private fun createTouchRect(actionView: View): Rect {
        val point = intArrayOf(0, 0)
        actionView.getLocationInWindow(point)
        // A view at window (40, 100) sized 200x50 gives Rect(40, 100, 240, 150).
        return Rect(point[0], point[1], point[0] + actionView.width, point[1] + actionView.height)
    }

    private fun makeNoTargetSpotlight(activity: AppCompatActivity, rootView: View) {
        val blurredBitmap = BlurUtils.getBlurredBitmapFrom(rootView)
        // Without a border bitmap the whole screen is the touch area, so a tap anywhere advances
        // the step.
        SimpleTarget.Builder(activity)
                .setPoint(Visuals.getScreenWidth() / 2f, Visuals.getScreenHeight() / 2f)
                .setBitmap(null)
                .setBlurBitmap(blurredBitmap)
                .setTouchArea(Rect(0, 0, Visuals.getScreenWidth().toInt(), Visuals.getScreenHeight().toInt()))
                .setDescription(if (params.isHighlightOnly) null else text)
                .build()?.let {
                    createSpotlight(activity, it)
                }
    }

    private fun createSpotlight(activity: AppCompatActivity, simpleTarget: SimpleTarget) {
        spotlight = Spotlight.with(activity)
                .setTargets(simpleTarget)

        // The spotlight and the completion block are held weakly, so this listener does not keep
        // them alive.
        val listener = TouchListener(spotlight, params.completionBlock)
        spotlight?.setTouchListener(object : OnSpotlightListener {
            override fun onTargetClicked() {
                // The step is finished before the target is dismissed and the completion block
                // runs.
                TutorialManager.getSharedManager(activity).finishCurrentStep()
                listener.onTargetClicked()
            }
        })
        spotlight?.start()
    }

    private class TouchListener(spotlight: Spotlight?, completion: Runnable?) : OnSpotlightListener {
        private val spotlightReference: WeakReference<Spotlight?> = WeakReference(spotlight)
        private val completionReference: WeakReference<Runnable?> = WeakReference(completion)

        override fun onTargetClicked() {
            spotlightReference.get()?.finishTarget()
            completionReference.get()?.run()
        }
    }

    fun close() {
        spotlight?.closeCurrentTarget()
        // Clearing the field makes later calls to close do nothing.
        spotlight = null
    }
}
