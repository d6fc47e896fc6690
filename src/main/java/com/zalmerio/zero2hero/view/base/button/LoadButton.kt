/*
 * Builds a button from an inflated icon-and-text layout, reads its icon, raw text and line count
 * from XML attributes, and scales it down while pressed. Every constructor runs init, which must
 * inflate the layout before any of its findViewById calls. onMeasure recomputes the text size from
 * the measured height on each pass. When raw text exists, it also rebuilds the shown spannable at
 * that size. Clicks play a sound before the normal click handling.
 */
package com.zalmerio.zero2hero.view.base.button

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.util.ResourceHelper
import com.zalmerio.zero2hero.view.base.text.AttributedTextView

open class LoadButton : FrameLayout {

    private var scaleDownAnimator: Animator? = null
    private var scaleUpAnimator: Animator? = null

    /**
     * Raw text from the styleable index 2 string. When set, it is rebuilt into the shown text on
     * every measure pass, overriding title.
     */
    private var text: String? = null

    /**
     * A null assignment is stored but leaves the shown text unchanged.
     */
    var title: String? = null
        set(value) {
            field = value
            if (field != null) {
                findViewById<AttributedTextView>(R.id.textView)?.setText(value)
            }
        }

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

    private fun init(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.button_load, this)

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadButton)
            text = typedArray.getString(2)

            // -1 means the attribute is absent, so the text view keeps its own line count.
            val textLinesCount = typedArray.getInt(1, -1)
            if (textLinesCount != -1) {
                findViewById<AttributedTextView>(R.id.textView)?.setLines(textLinesCount)
            }

            val drawable = typedArray.getDrawable(0)
            findViewById<ImageView>(R.id.iconView)?.setImageDrawable(drawable)

            typedArray.recycle()
        }

        val shadowRadius = resources.getDimension(R.dimen.text_shadow_radius)
        findViewById<AttributedTextView>(R.id.textView)?.setShadowLayer(shadowRadius, 1f, 4f,
                ContextCompat.getColor(context, R.color.colorPrimaryDark))

        scaleDownAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_down)
        scaleDownAnimator?.setTarget(this)

        scaleUpAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_up)
        scaleUpAnimator?.setTarget(this)

        // Returning false leaves the event to the default handling, so the click and performClick
        // still occur.
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (!isEnabled) return false

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> scaleDownAnimator?.start()
                    // Cancel also starts the scale-up, so a gesture taken over by a parent still
                    // restores the size.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scaleUpAnimator?.start()
                }
                return false
            }
        })
    }


    //====================================
    // Override methods
    //====================================

    override fun performClick(): Boolean {
        // The sound plays before super.performClick runs the click listener.
        AudioManager.getInstance(context).playClickSound()
        return super.performClick()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabled buttons show the text in the white_20 color, and the touch listener also skips
        // the animation while disabled.
        findViewById<AttributedTextView>(R.id.textView)?.setTextColor(
                ContextCompat.getColor(context, if (enabled) R.color.white else R.color.white_20))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Text is 30% of the measured height, so a 100 px tall button gets 30 px text, passed as
        // raw pixels.
        val textSize = measuredHeight * 0.3f

        findViewById<AttributedTextView>(R.id.textView)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        text?.let {
            findViewById<AttributedTextView>(R.id.textView)?.setAttributedText(
                    ResourceHelper.formSpannableString(context, it, textSize.toInt()))
        }
    }
}
