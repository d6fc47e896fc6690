/*
 * Runs a daily login bonus: a server check-in sets the bonus day, whether a bonus is available and
 * a countdown to the next pick, while shared preferences record when the first day's bonus was
 * consumed. A one-second Timer counts down under the manager's lock, pushes each value to both
 * time listeners and flips showCountdownTime, which in turn notifies the ready listener. Most
 * getters pass through isFirstDayConsumed, so until that first bonus is consumed the bonus reads
 * as enabled, on day 1, with zero time remaining.
 */
package com.zalmerio.zero2hero.manager

import android.content.Context
import android.util.Log
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.manager.notifications.NotificationsManager
import com.zalmerio.zero2hero.network.Api
import com.zalmerio.zero2hero.util.SharedPrefsHelper
import org.json.JSONException
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

class DailyBonusManager private constructor(private val context: Context) {

    /**
     * The getter reads false until the first day is consumed, whatever was stored.
     */
    var showCountdownTime: Boolean = false
        get() =
            if (isFirstDayConsumed()) field
            else false
        set(value) {
            field = value
            // Sends the getter's value, so listeners get false while the first day is unconsumed
            // even if true was just stored.
            readyListener?.onBonusReady(showCountdownTime)
        }

    var timeListener: TimeListener? = null
        set(value) {
            field = value
            // Setting a listener pushes the current remaining time at once instead of waiting for
            // the next tick.
            value?.onTime(this.remainingTime)
        }

    var fullTimeListener: TimeListener? = null
        set(value) {
            field = value
            value?.onTime(this.remainingTime)
        }

    var readyListener: BonusReadyListener? = null
        set(listener) {
            field = listener
            listener?.onBonusReady(showCountdownTime)
        }

    /**
     * Reads true whenever the first day is unconsumed, regardless of the stored flag; only this
     * class writes it.
     */
    var bonusEnabled: Boolean = false
        get() = field || !isFirstDayConsumed()
        private set(value) {
            field = value
        }

    private var privateRemainingTime = 0.0

    private fun setPrivateRemainingTime(value: Double) {
        this.privateRemainingTime = value
        timeListener?.onTime(this.remainingTime)
        fullTimeListener?.onTime(this.remainingTime)
    }

    private var timer: Timer? = null

    /**
     * Zero until the first-day bonus is consumed, otherwise the countdown in seconds.
     */
    val remainingTime: Double
        get() = if (!isFirstDayConsumed()) 0.0 else privateRemainingTime

    val bonusDay: Int
        get() =
            if (isFirstDayConsumed())
                /**
                 * Capped at DAY_COUNT: server day 9 gives 10, server day 14 or 20 both give 15.
                 */
                Math.min(serverBonusDay + 1, DAY_COUNT)
            else
                1

    var serverBonusDay: Int
        get() = getInt("bonus_day", 0)
        set(day) {
            // A day lower than the stored one disables the bonus and clears first-day consumption
            // before the new day is saved.
            if (serverBonusDay > day) {
                bonusEnabled = false
                clearFirstDayConsume()
            }
            setInt("bonus_day", day)
        }

    /**
     * True while a countdown runs, the first day is unconsumed, or no bonus is enabled.
     */
    val needNextTime: Boolean
        get() = this.remainingTime > 0 || !isFirstDayConsumed() || !bonusEnabled

    /**
     * Takes seconds; the notification gets milliseconds (90.5 becomes 90500). Shares the lock with
     * the timer task, so a restart cannot interleave with a tick.
     */
    @Synchronized
    fun setInitialRemainingTime(time: Double) {
        setPrivateRemainingTime(time)
        showCountdownTime = false
        NotificationsManager.instance.scheduleDailyBonusNotification(context, (this.privateRemainingTime * 1000).roundToLong())
        startTimer()
    }

    private fun startTimer() {
        timer?.cancel()
        timer = null

        // The task compares against this captured timer, so a tick from a replaced timer that
        // still fires does nothing.
        timer = Timer()
        val current = timer
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                synchronized(this@DailyBonusManager) {
                    if (timer === current) updateRemainingTimeBySec()
                }
            }
        }, 0L, 1000L)
    }

    private fun updateRemainingTimeBySec() {
        // Example: 1.5 becomes 0.5 and is kept; the next tick gives -0.5, so the value is set to 0
        // and the timer stops.
        val newSeconds = this.privateRemainingTime - 1.0
        if (newSeconds > 0) {
            setPrivateRemainingTime(newSeconds)
        } else {
            setPrivateRemainingTime(0.0)
            timer?.cancel()
            timer = null
        }

        // toInt truncates, so 0.5 seconds already counts as zero and hides the countdown.
        if (this.remainingTime.toInt() == 0 && showCountdownTime) {
            showCountdownTime = false
        } else if (this.remainingTime.toInt() > 0 && !showCountdownTime) {
            showCountdownTime = true
        }
    }

    /**
     * Any non-success code, JSON error or network error leaves the stored flag false before the
     * callback runs.
     */
    fun checkin(resultCallback: (Boolean) -> Unit) {
        val restIo = Api.getInstance()
        val engine = LifeEngine.getSharedEngine(context)
        restIo.checkInSession(context, engine.session, object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                Log.d("AppConfigurator", "checkInSession(params) succeeded")

                try {
                    val json = response.getJSONObject("response")
                    if (json.getString("code") == "success") {
                        val data = json.getJSONObject("data")
                        Log.d("Check-in response", data.toString())

                        if (data.has("bonus_day")) {
                            serverBonusDay = data.getInt("bonus_day")
                        }
                        // A countdown starts only when the response carries no bonus.
                        if (data.has("next_pick_time") && !data.has("bonus")) {
                            val remainingTimeDouble = data.getDouble("next_pick_time")
                            setInitialRemainingTime(remainingTimeDouble)
                        }

                        if (data.has("bonus")) {
                            bonusEnabled = true
                        } else {
                            bonusEnabled = false
                        }
                    } else {
                        bonusEnabled = false
                    }
                } catch (e: JSONException) {
                    bonusEnabled = false
                    e.printStackTrace()
                }

                // Receives the getter's value, which stays true while the first day is unconsumed
                // even if the server said no bonus.
                resultCallback(bonusEnabled)
            }

            override fun onError(anError: ANError) {
                bonusEnabled = false
                resultCallback(bonusEnabled)
            }
        })
    }

    fun consumeBonus() {
        bonusEnabled = false
        // The timestamp is written only once, so the expiry window counts from the first
        // consumption.
        if (0L == consumeFirstDayTimestamp)
            consumeFirstDayTimestamp = System.currentTimeMillis()
        setBoolean("consume_first_day", true)
    }

    fun clearFirstDayConsume() {
        consumeFirstDayTimestamp = 0
        setBoolean("consume_first_day", false)
    }

    /**
     * With server day 1 or lower, consumption expires after dayLength and is cleared here as a
     * side effect: consumed at T and checked at T plus 49 hours returns false.
     */
    fun isFirstDayConsumed(): Boolean {
        var consumedFirstDay = getBoolean("consume_first_day", false)
        if (consumedFirstDay && serverBonusDay <= 1) {
            if (System.currentTimeMillis() - consumeFirstDayTimestamp > dayLength()) {
                clearFirstDayConsume()
                consumedFirstDay = false
            }
        }
        return consumedFirstDay
    }

    /**
     * Two days in milliseconds: 172,800,000.
     */
    private fun dayLength() = TimeUnit.DAYS.toMillis(2)

    /**
     * Milliseconds since the epoch; 0 means nothing recorded.
     */
    var consumeFirstDayTimestamp: Long
        get() {
            return getLong("consume_first_day_timestamp", 0)
        }
        private set(timestamp) {
            setLong("consume_first_day_timestamp", timestamp)
        }

    private fun getInt(param: String, def: Int): Int {
        return SharedPrefsHelper.getInt(context, param, def)
    }

    private fun setInt(param: String, value: Int) {
        SharedPrefsHelper.setInt(context, param, value)
    }

    private fun getLong(param: String, def: Long): Long {
        return SharedPrefsHelper.getLong(context, param, def)
    }

    private fun setLong(param: String, value: Long) {
        SharedPrefsHelper.setLong(context, param, value)
    }

    private fun getBoolean(param: String, def: Boolean): Boolean {
        return SharedPrefsHelper.getBoolean(context, param, def)
    }

    private fun setBoolean(param: String, value: Boolean) {
        SharedPrefsHelper.setBoolean(context, param, value)
    }

    companion object {
        const val DAY_COUNT = 15

        private var sharedManager: DailyBonusManager? = null

        /**
         * Created on the first call; later calls ignore their context and return the same
         * instance.
         */
        @JvmStatic fun getSharedManager(context: Context): DailyBonusManager {
            return sharedManager ?: DailyBonusManager(context).also{ sharedManager = it }
        }
    }
}
