package com.zalmerio.zero2hero.view.status;

/**
 * This is enumerator which a game statuses
 */
public enum LifeState {
    /**
     * Status which is allow you to play game
     */
    ALIVE,
    /**
     * Reason of death from severe illness
     */
    GAME_OVER_ILLNESS,
    /**
     * Reason of death from severe depression
     */
    GAME_OVER_UNHAPPINESS,
    /**
     * Reason of death from old age
     */
    GAME_OVER_ELD
}
