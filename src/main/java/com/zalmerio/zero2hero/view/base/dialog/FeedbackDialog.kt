/*
 * Shows a feedback prompt that pauses the shared LifeEngine and displays the character's income
 * and a fixed potential reward in highlighted text. The player is rewarded after leaving through
 * the feedback button: its click passes a package id to launchMarket and sets shouldReward, and
 * when the dialog resumes afterwards, onResume fires the accept listener and dismisses. Amounts
 * are wrapped by highlightWrap into bracket markers, which getAttributedString turns into colour
 * and size spans. Both dismiss and onDetach resume the engine.
 */
package com.zalmerio.zero2hero.view.base.dialog

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.manager.FormatHelper
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.util.launchMarket
import com.zalmerio.zero2hero.util.ResourceHelper
import kotlinx.android.synthetic.main.dialog_feedback_wrapper.view.*
import java.util.regex.Pattern

class FeedbackDialog : BaseDialogKt() {

    /**
     * Set only by the feedback button and checked in onResume, so the reward fires when the dialog
     * returns to the foreground after the launch, not at click time.
     */
    private var shouldReward = false

    override fun getLayoutId(): Int = R.layout.dialog_feedback_wrapper

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LifeEngine.getSharedEngine(activity).pause()

        AudioManager.getInstance(activity).playWindowSound()

        // Without a session, none of the texts or the button handler are set, so shouldReward can
        // never become true.
        LifeEngine.getSharedEngine(activity).session?.let { s ->
            val gain = s.character
                .income(activity)

            view.top_text.setAttributedText(
                getAttributedString(
                    activity,
                    String.format(
                        getString(R.string.feedback_dialog_text),
                        highlightWrap(FormatHelper.money(gain))
                    )
                )
            )

            view.bottom_text.setAttributedText(
                getAttributedString(
                    activity,
                    String.format(
                        getString(R.string.feedback_dialog_text_2),
                        highlightWrap(FormatHelper.money(POTENTIAL_REWARD))
                    )
                )
            )

            view.right_button.setOnClickListener {
                launchMarket("com.zalmerio.trickygoblins")
                shouldReward = true
            }

            // The label is limited to two lines and auto-sized uniformly between 1 and 16 sp in 1
            // sp steps so the text fits the button.
            view.right_button?.apply {
                label.setLines(2)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    label,
                    MIN_FONT_SIZE,
                    MAX_FONT_SIZE,
                    FONT_GRANULARITY,
                    TypedValue.COMPLEX_UNIT_SP
                )

                label.text = ResourceHelper.formSpannableString(
                    activity,
                    getString(R.string.button_leave_feedback),
                    label.textSize.toInt()
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (shouldReward) {
            // Fires the inherited accept listener and then closes; the dismiss override also
            // resumes the engine.
            acceptListener?.onAcceptClick()
            dismiss()
        }
    }

    /**
     * Resumes here as well, so the engine is resumed even if the dialog goes away without this
     * dismiss override running.
     */
    override fun onDetach() {
        LifeEngine.getSharedEngine(activity).resume(activity)
        super.onDetach()
    }

    override fun dismiss() {
        LifeEngine.getSharedEngine(activity).resume(activity)
        super.dismiss()
    }

    // Replaces "[x>text]" markers with coloured, enlarged text; '!' and '+' markers are highlighted green.
    private fun getAttributedString(context: Context?, message: String): SpannableStringBuilder {
        val sb = ResourceHelper.formSpannableString(context, message, -1)

        // Each pass compiles the pattern afresh and rescans from the start of the builder; the
        // loop ends because each replacement removes the brackets, so no match remains once every
        // marker is converted.
        while (true) {
            val m = Pattern.compile("\\[\\S+>[^\\]]+\\]").matcher(sb)
            if (!m.find()) {
                break
            }

            val s = sb.toString().substring(m.start(), m.end())
            val leadingMarker = s[1]
            // Worked example: for "[!>500]" the marker is '!' and substring(3, 6) yields "500";
            // the code takes the marker to be the single character at index 1.
            val text = s.substring(3, s.length - 1)

            val color = when (leadingMarker) {
                '!', '+' -> {
                    ContextCompat.getColor(activity!!, R.color.light_green)
                }
                else -> ContextCompat.getColor(activity!!, R.color.white)
            }

            // m.start() is the match start from before the replacement, which is also where the
            // inserted text begins, so both spans cover exactly that text.
            sb.replace(m.start(), m.end(), text)
            sb.setSpan(
                ForegroundColorSpan(color),
                m.start(),
                m.start() + text.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            sb.setSpan(
                RelativeSizeSpan(1.1f),
                m.start(),
                m.start() + text.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        return sb
    }

    /**
     * Wraps an amount as a '!' marker, so "1,000" becomes "[!>1,000]", which getAttributedString
     * colours light green and enlarges; null passes through unchanged.
     */
    private fun highlightWrap(text: String?): String? {
        return if (null != text) {
            String.format("[!>%s]", text)
        } else null
    }

    companion object {
        /**
         * The amount shown in the second text; the shown code uses it only for display.
         */
        private const val POTENTIAL_REWARD = 2000.0
        private const val MIN_FONT_SIZE = 1
        private const val MAX_FONT_SIZE = 16
        private const val FONT_GRANULARITY = 1
    }
}
