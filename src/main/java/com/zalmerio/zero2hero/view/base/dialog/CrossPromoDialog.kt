/*
 * Shows a promotion dialog for another app. The game engine is paused while the dialog is up and
 * resumed on detach. The title is painted with a two-color gradient and two subtitles get a
 * highlighted bonus value. The action button records the offer as accepted and then opens the
 * promo link.
 */
package com.zalmerio.zero2hero.view.base.dialog

import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.manager.AppManager
import com.zalmerio.zero2hero.manager.crosspromo.CrossPromo
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.util.openUrl
import com.zalmerio.zero2hero.util.ResourceHelper
import com.zalmerio.zero2hero.view.base.button.TextButton
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView

class CrossPromoDialog : BaseDialogKt() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LifeEngine.getSharedEngine(activity).pause()
        AudioManager.getInstance(activity).playWindowSound()
        fillData()
    }

    /**
     * Resume runs before super.onDetach, while activity is still set, and pairs with the pause in
     * onViewCreated.
     */
    override fun onDetach() {
        LifeEngine.getSharedEngine(activity).resume(activity)
        super.onDetach()
    }

    override fun getLayoutId(): Int  = R.layout.dialog_promo_wrapper

    private fun fillData() {
        // Index 0 holds the end color and index 1 the start color. With null positions the colors
        // spread evenly from the top-left corner to the title's width and twice its text size, and
        // CLAMP repeats the edge colors beyond that line.
        val gradientColors = IntArray(2)
        gradientColors[1] = resources.getColor(R.color.title_start)
        gradientColors[0] = resources.getColor(R.color.title_end)
        val textShader = LinearGradient(
                0f,
                0f,
                view!!.findViewById<AdaptiveSizeTextView>(R.id.titleText).width.toFloat(),
                view!!.findViewById<AdaptiveSizeTextView>(R.id.titleText).textSize * 2f,
                gradientColors,
                null,
                Shader.TileMode.CLAMP

        )
        view!!.findViewById<AdaptiveSizeTextView>(R.id.titleText).paint.shader = textShader

        fillBonusValueLabel(view!!.findViewById<AdaptiveSizeTextView>(R.id.subtitle2))
        fillBonusValueLabel(view!!.findViewById<AdaptiveSizeTextView>(R.id.subtitle4))

        // Taking the offer marks it accepted, so the game screen pays the bonus once the app is installed.
        view!!.findViewById<TextButton>(R.id.promoActionButton).setOnClickListener {
            AppManager.getSharedManager(activity).setCrossPromoBonusState(activity, CrossPromo.BonusState.ACCEPTED)
            this@CrossPromoDialog.openUrl(CrossPromo.crossPromoLink)
        }
    }

    /**
     * Both subtitles use the same format string and value. The span colors only the value's
     * characters: if the label begins with the value, it covers 0 to 4.
     */
    private fun fillBonusValueLabel(textView: AdaptiveSizeTextView) {
        val value = "5555"
        val label = getString(R.string.cross_promo_subtitle_2, value)
        val formatted = ResourceHelper.formSpannableString(
                activity,
                label,
                textView.textSize.toInt(),
                1f
        )
        val valueStart = formatted.indexOf(value)
        val valueEnd = valueStart + value.length
        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the accent color,
        // while text added at its end does not.
        formatted.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.accent_promo_color)),
                valueStart,
                valueEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        textView.text = formatted
    }
}
