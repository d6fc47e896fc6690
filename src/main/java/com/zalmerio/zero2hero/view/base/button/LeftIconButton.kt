/*
 * Inflates an icon-and-text button layout, styles it from XML attributes and scales it down while
 * pressed. Every constructor runs init, which reads the attributes, sets the shadow and animators
 * and, when the boolean at styleable index 4 is set, shows a formatted time kept current by local
 * broadcasts. onMeasure sizes the text from the height on every pass. The receiver is unregistered
 * once, when the view leaves its window.
 */
package com.zalmerio.zero2hero.view.base.button

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.manager.AppManager
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.util.ResourceHelper
import com.zalmerio.zero2hero.view.base.text.AttributedTextView

open class LeftIconButton : FrameLayout {

    /**
     * Loaded in init, targeted at this view and started by the touch listener.
     */
    private var scaleDownAnimator: Animator? = null
    private var scaleUpAnimator: Animator? = null

    /**
     * Raw text from the styleable index 2 string. onMeasure turns it into a spannable, and while
     * it is null the title stays as set.
     */
    private var text: String? = null
    private var timeString: String? = null

    private var padding = 0

    /**
     * Registered only by setTimeTracker. Each broadcast's extra_value string replaces the time and
     * rebuilds the title.
     */
    private var valueChangeReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (context == null) return

            setTimeString(intent.getStringExtra("extra_value"))
        }
    }


    /**
     * Assigning null stores null but leaves the shown text unchanged.
     */
    var title: String? = null
        set(value) {
            field = value
            if (field != null) {
                findViewById<AttributedTextView>(R.id.textView)?.setText(value)
            }
        }

    /**
     * Text size in pixels from the text view, or 0 when the layout has no such view.
     */
    val textSize: Float
        get() = findViewById<AttributedTextView>(R.id.textView)?.textSize ?: 0F


    @JvmOverloads
    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }


    //====================================
    // Private methods
    //====================================

    internal fun setTimeString(value: String?) {
        // Formats the daily offer string resource with the value and shows the result through the
        // title setter.
        timeString = value
        title = String.format(context.getString(R.string.button_title_daily_offer_format), timeString)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.button_left_icon, this)

        // Stays false without attributes, so time tracking only happens for views inflated from
        // XML with the flag set.
        val tracksTime: Boolean
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LeftIconButton)
            text = typedArray.getString(2)

            // -1 marks an unset line count and leaves the text view's own line setting in place.
            val textLinesCount = typedArray.getInt(1, -1)
            if (textLinesCount != -1) {
                findViewById<AttributedTextView>(R.id.textView)?.setLines(textLinesCount)
            }

            val drawable = typedArray.getDrawable(0)
            findViewById<ImageView>(R.id.iconView)?.setImageDrawable(drawable)

            tracksTime = typedArray.getBoolean(4, false)
            // Recycled only after every read, because a recycled TypedArray can't be read again.
            typedArray.recycle()
        } else {
            tracksTime = false
        }

        val shadowRadius = resources.getDimension(R.dimen.text_shadow_radius)
        findViewById<AttributedTextView>(R.id.textView)?.setShadowLayer(shadowRadius, 1f, 4f,
                ContextCompat.getColor(context, R.color.colorPrimaryDark))

        scaleDownAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_down)
        scaleDownAnimator?.setTarget(this)

        scaleUpAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_up)
        scaleUpAnimator?.setTarget(this)

        // Returning false lets the normal touch handling run, so performClick and its click sound
        // still follow the animation.
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (!isEnabled) return false

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> scaleDownAnimator?.start()
                    MotionEvent.ACTION_UP -> scaleUpAnimator?.start()
                }
                return false
            }
        })

        // Runs last, after inflation, because setTimeString writes into the inflated text view.
        if (tracksTime) setTimeTracker()
    }


    //====================================
    // Override methods
    //====================================

    override fun performClick(): Boolean {
        AudioManager.getInstance(context).playClickSound()
        return super.performClick()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findViewById<AttributedTextView>(R.id.textView)?.setTextColor(
                ContextCompat.getColor(context, if (enabled) R.color.white else R.color.white_20))
    }

    override fun onDetachedFromWindow() {
        // Nulling the receiver means unregisterReceiver runs at most once for this view.
        if (valueChangeReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(valueChangeReceiver!!)
            valueChangeReceiver = null
        }

        super.onDetachedFromWindow()
    }


    //====================================
    // Private methods
    //====================================

    private fun setTimeTracker() {
        setTimeString(AppManager.getSharedManager(context).dayEndTime)

        if (valueChangeReceiver != null)
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    valueChangeReceiver!!,
                    IntentFilter("com.zalmerio.zero2hero.ACTION_CHANGE_DAY_END"))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Text is 30% of the height minus 4 px, so a 104 px button gets (104 - 4) * 0.3 = 30 px.
        val textSize = (measuredHeight - 4) * 0.3f

        findViewById<AttributedTextView>(R.id.textView)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        // When text is set, each measure pass replaces the shown text, including any title, with a
        // spannable built at the new size.
        text?.let {
            findViewById<AttributedTextView>(R.id.textView)?.setAttributedText(
                    ResourceHelper.formSpannableString(context, it, textSize.toInt()))
        }
    }
}
