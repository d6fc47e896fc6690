/*
 * Named tutorial stages in declaration order, from DISABLED through casino, clothing, goals, job,
 * education and exchange steps; ordinal values and comparisons follow this order, so reordering
 * constants changes them.
 */
package com.zalmerio.zero2hero.manager.tutorial

enum class TutorialStatus_Old {
    DISABLED,
    FIND_HOUSE,
    FIND_JOB,
    HAVE_SNACKS,
    TRY_CASINO,
    CASINO_BET_BLACK_1,
    CASINO_BET_BLACK_1_SPIN,
    CASINO_BET_3_RD_DOZEN_25,
    CASINO_BET_3_RD_DOZEN_25_SPIN,
    CASINO_BET_3_RD_DOZEN_50,
    CASINO_BET_3_RD_DOZEN_50_SPIN,
    CASINO_WINNING,
    WEAR_CLOTHES_NOTICED,
    WEAR_CLOTHES,
    SAD,
    SHOW_GOALS_AND_ACHIEVEMENTS,
    GOALS,
    SICK,
    WAIT_NEW_JOB,
    FIND_NEW_JOB,
    EDUCATION_INFO,
    TRY_EXCHANGE,
    EXCHANGE_OPEN_TRANSACTION,
    EXCHANGE_CLOSE_TRANSACTION
}
