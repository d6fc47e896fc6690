/*
 * Describes one placed roulette bet: a BetType plus the Chip staked on it, with an optional fixed
 * list of covered numbers. The stake comes from the chip's denomination. The covered numbers come
 * from presetNumbers when given, otherwise from numbersWithType. The companion object maps wheel
 * pockets to angles and bet types to payout multipliers. removeChip detaches the chip's image from
 * whatever ViewGroup holds it.
 */
package com.zalmerio.zero2hero.view.casino

import android.view.ViewGroup

class Bet(
    val type: BetType,
    val chip: Chip,
    private val presetNumbers: List<Int>?,
    val tag: String? = null,
) {

    val betAmount: Int
        get() = chip.denomination

    /**
     * A non-null preset list wins, even if it is empty. For SIXLINE, CORNER, STREET, SPLIT and
     * STRAIGHT_UP the fallback returns an empty list, so those bets cover numbers only through
     * presetNumbers.
     */
    val numbers: List<Int>
        get() = presetNumbers ?: numbersWithType(type)


    fun removeChip() {
        // A chip with no image view has nothing to detach.
        chip.imageView ?: return
        (chip.imageView?.parent as? ViewGroup)?.removeView(chip.imageView)
    }

    enum class BetType {
        RED,
        BLACK,
        EVEN,
        ODD,
        SMALL,
        LARGE,
        FROM_1_TO_12,
        FROM_13_TO_24,
        FROM_25_TO_36,
        COLUMN_1,
        COLUMN_2,
        COLUMN_3,
        ZERO,
        SIXLINE,
        CORNER,
        STREET,
        SPLIT,
        STRAIGHT_UP,
    }

    companion object {

        /**
         * Counts pockets 0 through 36, while allNumbers leaves out zero.
         */
        const val NUMBERS_COUNT = 37

        val allNumbers = (1..36).toList()

        val wheelOrder = listOf(
            0, 32, 15,
            19, 4, 21,
            2, 25, 17,
            34, 6, 27,
            13, 36, 11,
            30, 8, 23,
            10, 5, 24,
            16, 33, 1,
            20, 14, 31,
            9, 22, 18,
            29, 7, 28,
            12, 35, 3,
            26
        )

        @JvmStatic
        fun numbersWithType(type: BetType): List<Int> {
            return when (type) {
                // Joins four stepped ranges into 18 numbers, e.g. 1,3,…,9 then 12,14,16,18.
                BetType.RED -> (1..9 step 2).plus(12..18 step 2).plus(19..27 step 2).plus(30..36 step 2)
                BetType.BLACK -> (2..10 step 2).plus(11..17 step 2).plus(20..28 step 2).plus(29..35 step 2)
                BetType.EVEN -> (2..36 step 2).toList()
                BetType.ODD -> (1..35 step 2).toList()
                BetType.SMALL -> (1..18).toList()
                BetType.LARGE -> (19..36).toList()

                // Each step of 3 walks down one column, giving 12 numbers (1, 4, …, 34).
                BetType.COLUMN_1 -> (1..34 step 3).toList()
                BetType.COLUMN_2 -> (2..35 step 3).toList()
                BetType.COLUMN_3 -> (3..36 step 3).toList()

                BetType.FROM_1_TO_12 -> (1..12).toList()
                BetType.FROM_13_TO_24 -> (13..24).toList()
                BetType.FROM_25_TO_36 -> (25..36).toList()

                BetType.ZERO -> listOf(0)

                else -> emptyList()
            }
        }

        fun wheelAngleForNumber(number: Int): Float {
            // The angle is the pocket's index in wheelOrder times one slot of 2π/37 radians. For
            // example, 32 sits at index 1, giving about 0.17 rad. A number missing from the list
            // gives index -1, so the angle is negative.
            return (wheelOrder.indexOf(number) * (2 * Math.PI / NUMBERS_COUNT)).toFloat()
        }

        @JvmStatic
        fun multiplierForType(type: BetType?): Int {
            // Null and the even-money types (colours, parity, halves) fall to the else branch and
            // return 1.
            return when (type) {
                BetType.ZERO -> 35
                BetType.STRAIGHT_UP -> 35
                BetType.SPLIT -> 17
                BetType.STREET -> 11
                BetType.CORNER -> 8
                BetType.SIXLINE -> 5

                BetType.FROM_1_TO_12 -> 2
                BetType.FROM_13_TO_24 -> 2
                BetType.FROM_25_TO_36 -> 2
                BetType.COLUMN_1 -> 2
                BetType.COLUMN_2 -> 2
                BetType.COLUMN_3 -> 2

                else -> 1
            }
        }
    }
}
