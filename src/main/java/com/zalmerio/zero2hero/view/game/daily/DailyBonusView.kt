/*
 * Shows a daily bonus panel whose countdown text follows time values pushed by the shared
 * DailyBonusManager. Building the view inflates the layout, dims it and sets a listener on the
 * manager; each value is posted to the view's queue, where a non-zero value shows the formatted
 * countdown and zero hides the text and restores full opacity.
 */
package com.zalmerio.zero2hero.view.game.daily

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.manager.DailyBonusManager
import com.zalmerio.zero2hero.manager.TimeListener
import com.zalmerio.zero2hero.util.formatTime
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView

class DailyBonusView : LinearLayout {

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

    /**
     * Every constructor path ends here, so the listener is hooked as soon as the view is built,
     * before it is attached to a window.
     */
    private fun init() {
        View.inflate(context, R.layout.daily_bonus, this)
        alpha = 0.75f
        startListener()
    }

    private fun startListener() {
        val context = context
        val manager = DailyBonusManager.getSharedManager(context)
        // Assigning the property replaces whatever listener it held, and this view clears it only
        // in the context check below.
        manager.timeListener = object : TimeListener {
            override fun onTime(newValue: Double) {
                val resultContext = this@DailyBonusView.context
                if (resultContext == null) {
                    manager.timeListener = null
                    return
                }

                post {
                    // The value is truncated before the check, so 0.6 counts as zero, while 125.9
                    // passes and formatTime receives 125.
                    if (newValue.toInt() != 0) {
                        alpha = 0.75f
                        visibility = View.VISIBLE
                        this@DailyBonusView.findViewById<AdaptiveSizeTextView>(R.id.timeLeftText)?.let { view -> view.visibility = View.VISIBLE }
                        this@DailyBonusView.findViewById<AdaptiveSizeTextView>(R.id.timeLeftText)?.let { view -> view.text = formatTime(newValue.toLong()) }
                    } else {
                        this@DailyBonusView.findViewById<AdaptiveSizeTextView>(R.id.timeLeftText)?.let { view -> view.visibility = View.INVISIBLE }
                        alpha = 1f
                    }
                }
            }
        }
    }
}
