/*
 * Keeps a roulette round's bets, the running stake and the payout for a drawn number, and writes
 * the result back to the session and money stat. Bets are added or removed through addBet,
 * removeLastBet and removeAllBets, which keep totalBet in step and notify each registered
 * BetListener. A round is settled by calling generateNumber first, which computes
 * cleanWinningAmount, the pro bonus and totalGeneratedWinningAmount. updateParams then hands that
 * total to the session and the money stat and sets winningAmount. The money stat is looked up
 * once, when the object is built.
 */
package com.zalmerio.zero2hero.view.casino

import android.content.Context
import android.graphics.Point
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.manager.GameManager
import java.util.Random

/**
 * Provides core functionality for the views
 */
class CasinoCore(private val context: Context) {

    /**
     * Resolved once at construction, so a session must exist then or the !! throws a
     * NullPointerException.
     */
    private val moneyStat = LifeEngine.getSharedEngine(context).session!!.getStat("money_stat")
    val bets = mutableListOf<Bet>()
    /**
     * Recent numbers, newest first, capped at RS_LAST_NUMBERS_COUNT by updateParams.
     */
    private var lastNumbers: MutableList<Int> = mutableListOf()

    /**
     * Throws NoSuchElementException when no bet has been placed.
     */
    val lastBet
        get() = bets.last()
    /**
     * Sum of the stakes of the current bets; every assignment, including resets to 0, notifies
     * each listener with the new value.
     */
    var totalBet: Int = 0
        private set(value) {
            field = value
            for (listener in totalBetChangeListeners) {
                listener.onBetChange(totalBet)
            }
        }
    private val totalBetChangeListeners = mutableListOf<RouletteSimulator.BetListener>()

    /**
     * Union of the numbers covered by all bets; a number covered by several bets appears once.
     */
    val bettingNumbers: Set<Int>
        get() {
            val numbers = mutableListOf<Int>()
            for (bet in bets) {
                numbers.addAll(bet.numbers)
            }
            return numbers.toSet()
        }
    val nonBettingNumbers: Set<Int>
        get() {
            // Numbers of Bet.allNumbers plus 0 that no bet covers.
            return (Bet.allNumbers + 0).subtract(bettingNumbers)
        }

    var winningAmount: Double = 0.0
        private set
    var winningBonus: Int = 0
        private set
    var cleanWinningAmount: Double = 0.0
        private set
    var totalGeneratedWinningAmount: Double = 0.0
        private set
    private var generatedNumber: Int = 0

    /**
     * Generates winning amount based on the winning number and bets
     */
    fun generateNumber(number: Int?): Int {
        // A given number is used as is; null draws uniformly from 0 to NUMBERS_COUNT - 1.
        val result = number ?: Random().nextInt(Bet.NUMBERS_COUNT)

        var amount = 0.0

        for (bet in bets) {
            if (bet.numbers.contains(result)) {
                // Each winning bet returns its stake plus stake times the type multiplier, e.g. a
                // stake of 10 with multiplier 2 returns 30; bets that share the number each pay.
                amount += bet.betAmount * Bet.multiplierForType(bet.type) + bet.betAmount
            }
        }

        // Payout before any bonus.
        this.cleanWinningAmount = amount
        if (LifeEngine.getSharedEngine(context).session?.isCasinoPro(context) == true) {
            // The bonus applies to net gain over the total stake and truncates toward zero.
            // Example: 300 returned, 100 staked, bonus 0.1 gives 20. A loss or part-win gives 0.
            winningBonus = (maxOf(amount - totalBet, 0.0) * GameManager.getSharedManager().casinoBonus).toInt()
            amount += winningBonus
        } else {
            winningBonus = 0
        }

        // Payout including bonus; only updateParams reads it, so generateNumber must run first.
        this.totalGeneratedWinningAmount = amount

        return result
    }

    /**
     * Updates the session and stat values
     */
    fun updateParams() {
        context?.let {
            // Without a session nothing is updated and winningAmount keeps its previous value.
            val session = LifeEngine.getSharedEngine(it).session ?: return

            session.updateRouletteNewValue(totalGeneratedWinningAmount)
            lastNumbers.add(0, generatedNumber)
            if (lastNumbers.size > RS_LAST_NUMBERS_COUNT) {
                // With a cap of 6, adding a seventh entry drops the oldest and keeps the six
                // newest.
                lastNumbers = lastNumbers.subList(0, RS_LAST_NUMBERS_COUNT)
            }

            this.winningAmount = totalGeneratedWinningAmount
            // The stat receives the payout including bonus, not the net after stakes.
            moneyStat.updateValue(it, winningAmount)
        }
    }

    fun addBet(bet: Bet) {
        bets.add(bet)
        totalBet += bet.betAmount
    }

    /**
     * A null position returns an empty list; bets whose chip has no position never match.
     */
    fun betsWithChipPosition(position: Point?): List<Bet> {
        position?.let {
            return bets.filter { it.chip.position != null && it.chip.position == position }
        }
        return mutableListOf()
    }

    /**
     * Does nothing on an empty list; otherwise removes the newest bet's chip and subtracts its
     * stake.
     */
    fun removeLastBet() {
        if (bets.isEmpty()) {
            return
        }
        val bet = bets.removeAt(bets.size - 1)
        bet.removeChip()
        totalBet -= bet.betAmount
    }

    fun removeAllBets() {
        // Listeners see 0 before the chips are removed and the list is cleared.
        totalBet = 0
        bets.forEach {
            it.removeChip()
        }
        bets.clear()
    }

    fun addTotalBetListener(valueChangeListener: RouletteSimulator.BetListener) {
        totalBetChangeListeners.add(valueChangeListener)
        // A new listener gets the current total straight away, without waiting for the next
        // change.
        valueChangeListener.onBetChange(totalBet)
    }

    companion object {

        private const val RS_LAST_NUMBERS_COUNT = 6

        @JvmStatic
        fun betName(betType: Bet.BetType): String? {
            // Returns null for a type missing from the map.
            return RS_BET_NAMES[betType]
        }

        private val RS_BET_NAMES = mapOf(
                Pair(Bet.BetType.RED, "Красное"),
                Pair(Bet.BetType.BLACK, "Черное"),
                Pair(Bet.BetType.EVEN, "Четное"),
                Pair(Bet.BetType.ODD, "Нечетное"),
                Pair(Bet.BetType.SMALL, "Малые"),
                Pair(Bet.BetType.LARGE, "Большие"),
                Pair(Bet.BetType.FROM_1_TO_12, "1 дюжина"),
                Pair(Bet.BetType.FROM_13_TO_24, "2 дюжина"),
                Pair(Bet.BetType.FROM_25_TO_36, "3 дюжина"),
                Pair(Bet.BetType.COLUMN_1, "1 колонна"),
                Pair(Bet.BetType.COLUMN_2, "2 колонна"),
                Pair(Bet.BetType.COLUMN_3, "3 колонна"),
                Pair(Bet.BetType.SIXLINE, "На 6 номеров"),
                Pair(Bet.BetType.CORNER, "На 4 номера"),
                Pair(Bet.BetType.STREET, "На 3 номера"),
                Pair(Bet.BetType.SPLIT, "На 2 номера"),
                Pair(Bet.BetType.STRAIGHT_UP, "На 1 номер"),
                Pair(Bet.BetType.ZERO, "На Zero")
        )
    }
}
