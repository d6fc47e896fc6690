package com.zalmerio.zero2hero.manager.social;

import android.app.Activity;
import android.content.Intent;

import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;

import gamesservice.PlayGames;

/**
 * Google Play Games sign-in and the leaderboard, where the score of the current session is the
 * character's age in years. A declined or failed sign-in sets GAME_CENTER_DISABLED, so the
 * automatic sign-in on the main screen stops asking; opening the leaderboard still asks.
 */
public class GameCenterManager {

    /**
     * Request code of the sign-in screen. Activities hand results with it to onSignInResult.
     */
    public static final int REQUEST_CODE_SIGN_IN = 333;

    private static GameCenterManager sharedManager;

    private GameCenterManager() {
    }

    public static GameCenterManager getSharedManager() {
        if (sharedManager == null) {
            sharedManager = new GameCenterManager();
        }
        return sharedManager;
    }

    /**
     * Asks for sign-in unless a player is signed in or the player declined before.
     */
    public void authLocalPlayerIfNeeded(Activity activity) {
        if (PlayGames.signedInPlayer(activity) != null) {
            return;
        }
        if (SharedPrefsHelper.getBoolean(activity, SharedPrefsHelper.GAME_CENTER_DISABLED, false)) {
            return;
        }
        PlayGames.startSignIn(activity, REQUEST_CODE_SIGN_IN);
    }

    /**
     * A successful sign-in enables the automatic sign-in again and reports the current score.
     */
    public void onSignInResult(Activity activity, Intent data) {
        if (PlayGames.playerFromSignInResult(data) == null) {
            SharedPrefsHelper.setBoolean(activity, SharedPrefsHelper.GAME_CENTER_DISABLED, true);
            return;
        }
        SharedPrefsHelper.setBoolean(activity, SharedPrefsHelper.GAME_CENTER_DISABLED, false);
        updateCurrentSessionScore(activity);
    }

    /**
     * Without a signed-in player this asks for sign-in instead, whether or not it was declined
     * before.
     */
    public void showLeaderBoard(Activity activity) {
        String playerId = PlayGames.signedInPlayer(activity);
        if (playerId == null) {
            PlayGames.startSignIn(activity, REQUEST_CODE_SIGN_IN);
            return;
        }
        PlayGames.showLeaderboard(activity, playerId);
    }

    /**
     * The activity is null when no screen of the game is shown; nothing is reported then, nor
     * without a signed-in player or a loaded session.
     */
    public void updateCurrentSessionScore(Activity activity) {
        if (activity == null) {
            return;
        }
        String playerId = PlayGames.signedInPlayer(activity);
        if (playerId == null) {
            return;
        }
        Session session = LifeEngine.getSharedEngine(activity).getSession();
        if (session == null) {
            return;
        }
        PlayGames.submitScore(activity, playerId, session.getCharacter().age());
    }
}
