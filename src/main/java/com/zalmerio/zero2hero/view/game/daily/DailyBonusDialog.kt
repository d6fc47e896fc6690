/*
 * Presents the daily bonus grid in a dialog and pays the bonus into the session's money stat.
 * While the dialog is shown, the game engine is paused. It is resumed on accept, on close or on
 * detach. A time listener on DailyBonusManager counts down on the accept button until the time
 * reaches zero. Accepting or cancelling first runs a manager check-in unless the dialog was
 * created with force. A successful check-in sets force and re-enters onAcceptClicked, which then
 * consumes the bonus. The processing flag blocks touches on the dialog's view while a check-in is
 * running.
 */
package com.zalmerio.zero2hero.view.game.daily

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.engine.model.Message
import com.zalmerio.zero2hero.manager.DailyBonusManager
import com.zalmerio.zero2hero.manager.FormatHelper
import com.zalmerio.zero2hero.manager.TimeListener
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.util.formatTimeString
import com.zalmerio.zero2hero.view.base.DividerItemDecoration
import com.zalmerio.zero2hero.view.base.button.TextButton
import com.zalmerio.zero2hero.view.base.dialog.BaseDialogKt

class DailyBonusDialog : BaseDialogKt() {

    private var isZeroTimeReached: Boolean = false
    /**
     * Set in onViewCreated to bonusDay * 1000. For example, day 4 gives 4000.0. It stays 0.0 when
     * bonusDay is 0.
     */
    private var reward: Double = 0.0
    /**
     * Comes from the "force" argument written by newInstance. A successful check-in also sets it,
     * and when true, accepting pays out without another check-in.
     */
    private var force: Boolean = false
    private var processing: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the dialog was created without arguments, so build it through newInstance.
        force = arguments!!.getBoolean("force", false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LifeEngine.getSharedEngine(activity!!).pause()
        AudioManager.getInstance(activity!!).playWindowSound()
        startListener()
        val manager = DailyBonusManager.getSharedManager(activity!!)
        reward = manager.bonusDay.toDouble() * 1000
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity!!, DailyBonusDialog.SPAN_COUNT)
        // When the reward is zero, no runnable is passed, so the current-day cell in the grid
        // cannot be tapped.
        val runnable: Runnable? = if (reward != 0.0) Runnable { this.onAcceptClicked() } else null
        val adapter = DailyBonusAdapter(activity!!, manager.bonusDay, runnable)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        val dividerDecoration = DividerItemDecoration(activity!!, R.drawable.separator, SPAN_COUNT)
        view.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerDecoration)

        // Swallow touches while a check-in is in progress
        view.setOnTouchListener { v, event -> processing }
    }

    /**
     * Replaces any existing fullTimeListener on the shared manager. The listener removes itself on
     * its first callback after the dialog is no longer added.
     */
    private fun startListener() {
        val manager = DailyBonusManager.getSharedManager(activity!!)
        manager.fullTimeListener =
                object : TimeListener {
                    override fun onTime(newValue: Double) {
                        if (!isAdded) {
                            manager.fullTimeListener = null
                            return
                        }
                        // Once the time has reached zero, later ticks are ignored, so the button
                        // keeps its final "got" state.
                        if (isZeroTimeReached) {
                            return
                        }

                        // For example, newValue 0.7 truncates to 0 and counts as reached. Any
                        // value of 1.0 or more keeps the countdown text.
                        isZeroTimeReached = newValue.toInt() <= 0
                        val text = if (isZeroTimeReached) getString(R.string.button_title_got) else {
                            val dateFormat = activity!!.getString(R.string.daily_bonus_date_format)
                            newValue.toLong().formatTimeString(dateFormat)
                        }

                        val currentActivity = activity
                        // The button is updated on the UI thread, which means onTime may arrive on
                        // another thread.
                        currentActivity?.runOnUiThread {
                            getView().findViewById<TextButton>(R.id.acceptButton).background.alpha = if (isZeroTimeReached) 255 else 128
                            getView().findViewById<TextButton>(R.id.acceptButton).label.text = text
                            getView().findViewById<TextButton>(R.id.acceptButton).isEnabled = isZeroTimeReached
                            // When FormatHelper.isReachable is false, the button is enabled and
                            // labelled as ready anyway, whatever the countdown shows.
                            if (!FormatHelper.isReachable(activity!!)) {
                                getView().findViewById<TextButton>(R.id.acceptButton).isEnabled = true
                                getView().findViewById<TextButton>(R.id.acceptButton).alpha = 0.75f
                                getView().findViewById<TextButton>(R.id.acceptButton).label.text = getString(R.string.button_title_got)
                            }
                        }
                    }
                }
    }

    /**
     * Without force, the bonus is paid only after checkFirst gets a successful check-in, which
     * sets force and calls back into this method.
     */
    override fun onAcceptClicked() {
        if (force) {
            consumeBonus();
            LifeEngine.getSharedEngine(activity!!).resume(activity!!)
            super.onAcceptClicked()
        } else {
            checkFirst(true)
        }
    }

    fun close() {
        super.onCancelClicked()
        LifeEngine.getSharedEngine(activity!!).resume(activity!!)
    }

    /**
     * Cancelling also goes through a check-in. On success the bonus is paid as if the user had
     * accepted, and on failure the dialog just closes.
     */
    override fun onCancelClicked() {
        checkFirst(true)
    }

    private fun checkFirst(close: Boolean) {
        val engine = LifeEngine.getSharedEngine(activity!!)
        // Without an engine session there is nothing to credit, so the method returns before
        // processing is set and the dialog stays open.
        if (engine == null || engine.session == null) {
            return
        }
        processing = true
        DailyBonusManager.getSharedManager(activity!!).checkin { success ->
            force = success
            if (force) {
                onAcceptClicked()
            } else {
                close()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_daily_bonus
    }

    /**
     * Resumes the engine even when the dialog goes away without accept or close, so the pause from
     * onViewCreated is undone.
     */
    override fun onDetach() {
        LifeEngine.getSharedEngine(activity!!).resume(activity!!)
        super.onDetach()
    }

    private fun consumeBonus() {
        // The click sound plays before the zero-reward check, so it sounds even when nothing is
        // paid.
        AudioManager.getInstance(activity!!).playClickSound()
        if (reward == 0.0) {
            return
        }
        val bonusManager = DailyBonusManager.getSharedManager(activity!!)
        bonusManager.consumeBonus()
        // The manager's bonus is consumed first. The money stat, the event message and the
        // follow-up check-in then depend on a session existing and having a "money_stat" stat.
        LifeEngine.getSharedEngine(activity!!).session?.let {
            val stat = it.getStat("money_stat")
            stat?.let {
                it.updateValue(activity!!, reward)
                val valueString = FormatHelper.money(reward)
                val text = String.format(getString(R.string.label_daily_bonus_format), valueString)
                val message = Message(activity!!, text, valueString, Message.MessageType.POSITIVE)
                LifeEngine.getSharedEngine(activity!!).session?.addEventMessage(message)
                DailyBonusManager.getSharedManager(activity!!).checkin { }
            }

        }
    }

    companion object {
        private const val SPAN_COUNT = 3

        @JvmStatic
        fun newInstance(forceBonus: Boolean): DailyBonusDialog {
            val instance = DailyBonusDialog()
            val arguments = Bundle()
            arguments.putBoolean("force", forceBonus)
            instance.arguments = arguments
            return instance
        }
    }
}
