/*
 * A reusable bonus card: it inflates its own layout, and configure sets its two background
 * resources, title and detail text. activate and deactivate then switch the background and the
 * text colour of both labels between the active and inactive states. configure should run first,
 * because before that both resources are 0.
 */
package com.zalmerio.zero2hero.view.base

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.util.ResourceHelper
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView
import kotlinx.android.synthetic.main.item_donate_bonus_card.view.*

class DonateCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    // Only stored by configure and never read inside this view, so callers can read it back from
    // the card.
    var fullDetailRes = 0

    private var activeRes = 0
    private var inactiveRes = 0

    init {
        inflate(context, R.layout.item_donate_bonus_card, this)
    }

    fun configure(activeRes: Int, inactiveRes: Int, title: String, detail: String, fullDetailRes: Int) {
        this.activeRes = activeRes
        this.inactiveRes = inactiveRes
        this.fullDetailRes = fullDetailRes

        // Every card starts inactive, but the text colours keep the layout's values until activate
        // or deactivate runs.
        setBackgroundResource(inactiveRes)

        findViewById<AdaptiveSizeTextView>(R.id.titleText).text = title
        // The spannable is built using the detail label's current text size, rounded down to whole
        // pixels.
        val spannableText = ResourceHelper.formSpannableString(context, detail, this.detailText.textSize.toInt(), 1.2f)
        this.detailText.setAttributedText(spannableText)
    }

    fun activate() {
        setBackgroundResource(activeRes)
        titleText.setTextColor(ContextCompat.getColor(context, R.color.megabonus_active))
        detailText.setTextColor(ContextCompat.getColor(context, R.color.megabonus_active))
    }

    fun deactivate() {
        setBackgroundResource(inactiveRes)
        titleText.setTextColor(ContextCompat.getColor(context, R.color.megabonus_inactive))
        detailText.setTextColor(ContextCompat.getColor(context, R.color.megabonus_inactive))
    }

}
