package com.zalmerio.zero2hero.view.base.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.manager.ads.AdsManager
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.util.ResourceHelper
import kotlinx.android.synthetic.main.dialog_donate_for_ad.view.*

class DonateForAdDialog : BaseDialogKt(), AdsManager.AdAvailabilityListener {

    var listener: DonateForAdDialogListener? = null

    // The default matches card1, which is activated below without a click. Accepting right away
    // therefore requests the life elixir.
    private var adType: AdsManager.AdType = AdsManager.AdType.PRIZE_LIFE_ELIXIR

    override fun getLayoutId(): Int = R.layout.dialog_donate_for_ad

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The engine stays paused while this dialog is open. Both onCancelClicked and the back
        // key (onCancel) resume it.
        LifeEngine.getSharedEngine(activity).pause()

        AudioManager.getInstance(activity).playWindowSound()

        view.card1.configure(
            R.drawable.megabonus_card1_on,
            R.drawable.megabonus_card1_off,
            getString(R.string.life_elixir),
            getString(R.string.life_elixir_detail),
            R.string.label_life_elixir_format
        )
        view.card2.configure(
            R.drawable.megabonus_card2_on,
            R.drawable.megabonus_card2_off,
            getString(R.string.booster_starter_salary),
            getString(R.string.salary_x2_detail),
            R.string.label_salary_x2_format
        )

        // adRewardSum is truncated to Int before tripling. For example, 1234.9 gives 1234 * 3 =
        // 3702.
        val reward = LifeEngine.getSharedEngine(activity).adRewardSum(activity).toInt() * 3
        view.card3.configure(
            R.drawable.megabonus_card3_on,
            R.drawable.megabonus_card3_off,
            getString(R.string.money_title, reward),
            getString(R.string.money_detail),
            R.string.label_money_donate_format
        )

        // Each card listener leaves exactly one card active and one arrow visible, and records the
        // matching adType.
        view.card1.setOnClickListener {
            view.card1.activate()
            view.card2.deactivate()
            view.card3.deactivate()
            view.arrow1.visibility = View.VISIBLE
            view.arrow2.visibility = View.GONE
            view.arrow3.visibility = View.GONE
            setFullDetailText(view.card1.fullDetailRes)
            adType = AdsManager.AdType.PRIZE_LIFE_ELIXIR
        }

        view.card2.setOnClickListener {
            view.card1.deactivate()
            view.card2.activate()
            view.card3.deactivate()
            view.arrow1.visibility = View.GONE
            view.arrow2.visibility = View.VISIBLE
            view.arrow3.visibility = View.GONE
            setFullDetailText(view.card2.fullDetailRes)
            adType = AdsManager.AdType.PRIZE_DOUBLE_SAlARY
        }

        view.card3.setOnClickListener {
            view.card1.deactivate()
            view.card2.deactivate()
            view.card3.activate()
            view.arrow1.visibility = View.GONE
            view.arrow2.visibility = View.GONE
            view.arrow3.visibility = View.VISIBLE
            setFullDetailText(view.card3.fullDetailRes)
            adType = AdsManager.AdType.PRIZE_MONEY
        }

        // Calling activate() directly skips card1's click listener. The arrow visibility and
        // detail text set there are not applied here.
        view.card1.activate()

        // The accept button starts from the current rewarded-ad availability. It is disabled when
        // there is no activity.
        val adsAvailable = activity?.let { context ->
            LifeEngine.getSharedEngine(context).getAdsManager(context).isRewardedAdAvailable
        } ?: false
        view.acceptButton.isEnabled = adsAvailable

        // Registering keeps the accept button in step with later availability changes through
        // onAvailabilityChanged.
        LifeEngine.getSharedEngine(activity).getAdsManager(activity)
            .addRewardedAdAvailabilityListener(this)
    }

    private fun setFullDetailText(@StringRes res: Int) {
        getView()?.fullDetailText?.setAttributedText(
            ResourceHelper.formSpannableString(
                activity,
                getString(res),
                getView()!!.fullDetailText.textSize.toInt(),
                1.1f
            )
        )
    }

    override fun onAcceptClicked() {
        // The chosen reward type reaches the listener before the base accept handling runs.
        listener?.onAcceptClick(adType)
        super.onAcceptClicked()
    }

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
        getView()?.acceptButton?.isEnabled = available
    }
}
