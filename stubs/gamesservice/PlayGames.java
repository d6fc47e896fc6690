// Stand-in for Google Play Games (player sign-in and the game's leaderboard): the service itself is
// not rebuilt here. Nobody can sign in: there is never a signed-in player, a sign-in request shows
// nothing and reports no result, and a sign-in result never carries a player. Scores and the
// leaderboard need a signed-in player, so they do nothing.
package gamesservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class PlayGames {

    private PlayGames() {
    }

    /**
     * The signed-in player's id, or null when nobody is signed in.
     */
    public static String signedInPlayer(Context context) {
        return null;
    }

    /**
     * Asks the player to sign in. The result comes back to the activity's onActivityResult under
     * requestCode.
     */
    public static void startSignIn(Activity activity, int requestCode) {
    }

    /**
     * The player id a sign-in result carries, or null when sign-in failed or was cancelled.
     */
    public static String playerFromSignInResult(Intent data) {
        return null;
    }

    public static void submitScore(Context context, String playerId, long score) {
    }

    public static void showLeaderboard(Activity activity, String playerId) {
    }
}
