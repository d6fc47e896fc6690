/*
 * Shows a boosters offer panel that reacts to BoosterPacksManager reports of active booster packs.
 * A listener is registered when the view is built, and again on attach if none is held; it is
 * removed and dropped on detach. Each report is posted to the view's queue. A non-empty list shows
 * the panel with the shortest remaining booster time, read from the engine session's settings, and
 * an empty list removes the panel from layout.
 */
package com.zalmerio.zero2hero.view.game.daily

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.manager.BoosterPacksManager
import com.zalmerio.zero2hero.manager.Pack
import com.zalmerio.zero2hero.util.formatTime
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView

class OfferBoostersView : LinearLayout {

    constructor(context: Context)
            : this(context, null)

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.offer_boosters, this)
        alpha = 0.75f
        startListener()
    }

    /**
     * Held so onDetachedFromWindow can unregister the same instance; null means no registration is
     * active.
     */
    private var boostersListener: BoosterPacksManager.BoostersStateUpdateListener? = null

    /**
     * The registration made at construction is kept; a new one is made only after a detach has
     * cleared the field.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (boostersListener == null) {
            startListener()
        }
    }

    override fun onDetachedFromWindow() {
        boostersListener?.let { BoosterPacksManager.getSharedManager(context).removeBoostersListener(it) }
        boostersListener = null
        super.onDetachedFromWindow()
    }

    private fun startListener() {
        val context = context
        val manager = BoosterPacksManager.getSharedManager(context)
        val listener = object : BoosterPacksManager.BoostersStateUpdateListener {
            override fun onChangedActiveBoosters(boosters: List<Pack>) {
                val resultContext = this@OfferBoostersView.context
                if (resultContext == null) {
                    manager.removeBoostersListener(this)
                    return
                }

                post {
                    if (boosters.isNotEmpty()) {
                        val engine = LifeEngine.getSharedEngine(this@OfferBoostersView.context)
                        val settings = engine.session?.settings

                        // Long.MAX_VALUE marks that no pack had a triggered state; packs with no
                        // settings or no state are skipped by the continue.
                        var minTime = Long.MAX_VALUE
                        val currentTime = System.currentTimeMillis()
                        // Example: packs ending 90,000 ms and 30,000 ms from now leave minTime at
                        // 30,000, which becomes 30 seconds after the division below.
                        for (pack in boosters) {
                            val lastTime = settings?.getTriggeredBoosterState(pack.packType)?.let {
                                it.endTime - currentTime
                            } ?: continue
                            if (lastTime < minTime) {
                                minTime = lastTime
                            }
                        }
                        alpha = 0.75f
                        visibility = View.VISIBLE
                        if (minTime < Long.MAX_VALUE) {
                            this@OfferBoostersView.findViewById<AdaptiveSizeTextView>(R.id.timeLeftText)?.let { view -> view.visibility = View.VISIBLE }
                            // Integer division drops the remainder, so 1,999 ms is shown as 1.
                            this@OfferBoostersView.findViewById<AdaptiveSizeTextView>(R.id.timeLeftText)?.let { view -> view.text = formatTime(minTime / 1000L) }
                        } else {
                            // With no timed pack, the text stays visible but keeps whatever it
                            // last showed.
                            this@OfferBoostersView.findViewById<AdaptiveSizeTextView>(R.id.timeLeftText)?.let { view -> view.visibility = View.VISIBLE }
                        }
                    } else {
                        alpha = 1f
                        // An empty list collapses the whole panel out of the layout.
                        visibility = View.GONE
                    }
                }
            }
        }
        // The field is set before registering so that detach can remove this exact object.
        boostersListener = listener
        manager.addBoostersListener(listener)
    }
}
