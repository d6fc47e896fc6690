package com.zalmerio.zero2hero.view.base.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.TextViewCompat
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.manager.ads.AdsManager
import com.zalmerio.zero2hero.manager.router.Warning
import com.zalmerio.zero2hero.manager.router.WarningType
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.util.ResourceHelper
import com.zalmerio.zero2hero.util.Visuals
import com.zalmerio.zero2hero.view.game.StatusBarController
import kotlinx.android.synthetic.main.dialog_warning.view.*

class WarningDialog : BaseDialog(), AdsManager.AdAvailabilityListener {

    private var warningType: WarningType? = null
    // Built by setup and applied in onViewCreated, so setup must run first.
    private var attributedText: SpannableStringBuilder? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_warning
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView().text.setAttributedText(attributedText)

        LifeEngine.getSharedEngine(activity).pause()
        AudioManager.getInstance(activity).playWindowSound()

        configureButtons()

        LifeEngine.getSharedEngine(activity).getAdsManager(activity).addRewardedAdAvailabilityListener(this)

    }

    fun setup(context: Context?, warning: Warning) {
        warningType = warning.warningType
        val builder = SpannableStringBuilder()
        // Every message is followed by a newline, so the text always ends with one.
        for (message in warning.messages) {
            builder.append(message.attributedString(context, Visuals.getFontSize(1).toInt()))
                .append("\n")
        }
        this.attributedText = builder
    }

    override fun getLayoutHeightParams(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    private fun configureButtons() {
        // Happiness and health: left resumes, right opens the modifiers table. Casino loss: left
        // is hidden, right plays a rewarded ad. Otherwise: left shows an ad, right opens the shop.
        if (warningType == WarningType.WarningTypeHappiness || warningType == WarningType.WarningTypeHealth) {
            val happinessWarning = warningType == WarningType.WarningTypeHappiness
            getView().right_button.label.setText(
                if (happinessWarning)
                    R.string.button_title_increase_happiness
                else
                    R.string.button_title_increase_health
            )
        } else if (warningType == WarningType.WarningTypeReturnCasinoLose) {
            val engine = LifeEngine.getSharedEngine(activity)
            val settings = engine.session?.getSettings()
            val text = getString(R.string.casino_refund_button).format(
                settings?.rouletteLoseAmount?.toInt() ?: 0
            )
            getView().right_button.label.text = ResourceHelper.formSpannableString(
                activity,
                text, getView().right_button.label.textSize.toInt()
            )

            // The rewarded-ad button starts disabled when there is no activity.
            // onAvailabilityChanged updates it later.
            activity?.let {
                val adsManager = LifeEngine.getSharedEngine(it).getAdsManager(it)
                getView().right_button.isEnabled = adsManager.isRewardedAdAvailable
            } ?: run {
                getView().right_button.isEnabled = false
            }

            getView().left_button.label.setText(R.string.button_title_cancel)
            // INVISIBLE keeps the button's space, so the right button does not shift.
            getView().left_button.visibility = View.INVISIBLE
        } else {
            getView().left_button.label.text = ResourceHelper.formSpannableString(
                activity,
                getString(R.string.button_title_show_ad),
                getView().left_button.label.textSize.toInt()
            )
            getView().right_button.label.setText(R.string.button_title_go_to_shop)

            activity?.let {
                val adsManager = LifeEngine.getSharedEngine(it).getAdsManager(it)
                getView().left_button.isEnabled = adsManager.isRewardedAdAvailable
            } ?: run {
                getView().left_button.isEnabled = false
            }
        }

        getView().left_button.label?.let {
            // Labels are fixed at two lines and shrink uniformly from 16 to 1 sp in 1 sp steps
            // instead of growing the button.
            it.setLines(2)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                it,
                MIN_FONT_SIZE,
                MAX_FONT_SIZE,
                FONT_GRANULARITY,
                TypedValue.COMPLEX_UNIT_SP
            )
        }

        getView().right_button?.let {
            it.label.setLines(2)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                it.label,
                MIN_FONT_SIZE,
                MAX_FONT_SIZE,
                FONT_GRANULARITY,
                TypedValue.COMPLEX_UNIT_SP
            )
        }

        getView().left_button.setOnClickListener {
            // Without an activity, clicks do nothing and the dialog stays open.
            activity?.let {
                if (warningType == WarningType.WarningTypeHappiness || warningType == WarningType.WarningTypeHealth) {
                    LifeEngine.getSharedEngine(it).resume(it)
                } else if (warningType == WarningType.WarningTypeReturnCasinoLose) {
                    LifeEngine.getSharedEngine(it).resume(it)
                } else {
                    LifeEngine.getSharedEngine(it).getAdsManager(it).showFreeMoneyAd()
                }

                dialog.dismiss()
            }
        }

        getView().right_button.setOnClickListener {
            activity?.let {
                if (warningType == WarningType.WarningTypeHappiness || warningType == WarningType.WarningTypeHealth) {
                    val isHappinessWarning = warningType == WarningType.WarningTypeHappiness
                    LifeEngine.getSharedEngine(it).resume(it)
                    (it as StatusBarController).showModifiersTable(if (isHappinessWarning) "happiness_stat" else "health_stat")
                } else if (warningType == WarningType.WarningTypeReturnCasinoLose) {
                    // The engine is not resumed on this path before dismissing.
                    LifeEngine.getSharedEngine(it).getAdsManager(it).showCasinoLoseReward()
                } else {
                    (it as StatusBarController).showPurchases()
                }

                dialog.dismiss()
            }
        }
    }

    // The back view and the back key close the dialog without its buttons, and resume as well.
    override fun onCancelClicked() {
        LifeEngine.getSharedEngine(activity).resume(activity)
        super.onCancelClicked()
    }

    override fun onCancel(dialog: DialogInterface?) {
        LifeEngine.getSharedEngine(activity).resume(activity)
        super.onCancel(dialog)
    }

    override fun onDestroyView() {
        LifeEngine.getSharedEngine(activity).getAdsManager(activity).removeRewardedAdAvailabilityListener(this)
        super.onDestroyView()
    }

    override fun onAvailabilityChanged(available: Boolean) {
        // Tracks whichever button carries the rewarded ad: right for a casino loss, left for the
        // types whose left button shows an ad.
        if (warningType == WarningType.WarningTypeReturnCasinoLose) {
            getView().right_button?.let {
                it.isEnabled = available
            }
        } else if (warningType != WarningType.WarningTypeHappiness && warningType != WarningType.WarningTypeHealth) {
            getView().left_button?.let {
                it.isEnabled = available
            }
        }
    }

    companion object {

        private const val MAX_FONT_SIZE = 16
        private const val MIN_FONT_SIZE = 1
        private const val FONT_GRANULARITY = 1
    }
}
