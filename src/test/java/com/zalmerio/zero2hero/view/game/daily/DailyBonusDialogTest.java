/*
 * Checks the daily bonus dialog the game screen opens from its daily bonus control. Online,
 * accepting it checks in against the server from startServer, adds 1000 times the bonus day to
 * money and logs a formatted message. Offline, the accept button is dimmed and a click only closes
 * the dialog. Both tests open a default session and the game screen through openGame, then the
 * dialog through openDialog.
 */
package com.zalmerio.zero2hero.view.game.daily;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.manager.DailyBonusManager;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DailyBonusDialogTest extends AppTest {

    @Test
    public void checkInAgainstTheServerPaysTheDaysBonusWithItsMessage() throws Exception {
        startServer();
        GameActivityKt game = openGame();
        DailyBonusDialog dialog = openDialog(game);
        DailyBonusManager bonus = DailyBonusManager.getSharedManager(game);
        Stat money = LifeEngine.getSharedEngine(game).getSession().getStat("money_stat");
        double before = money.getValue(game);
        // The reward is read before the check-in; on bonus day 2 it is 2000.
        double reward = 1000.0 * bonus.getBonusDay();

        dialog.getView().findViewById(R.id.acceptButton).performClick();
        // The check-in answers asynchronously, so idleUntil keeps running until the manager
        // reports time left before the next bonus.
        idleUntil(() -> bonus.getRemainingTime() > 0);

        assertEquals(before + reward, money.getValue(game), 0.001);
        // The first entry of the event log holds the bonus message, which is compared with the
        // format string filled with the formatted reward.
        String message = LifeEngine.getSharedEngine(game).getSession().getEventLog().get(0).attributedString(game).toString();
        assertTrue(message, message.contains(String.format(game.getString(R.string.label_daily_bonus_format), FormatHelper.money(reward))));
        // The server's second check-in tells the device that the next bonus waits a day.
        assertTrue(bonus.getRemainingTime() > 0);
    }

    /** Past the first day: that one is granted even offline (DailyBonusManager.bonusEnabled). */
    @Test
    public void offlineTheDialogSaysSoAndPaysNothing() throws Exception {
        // Starting and then stopping the server leaves nothing to answer a check-in.
        startServer().stop();
        DailyBonusManager.getSharedManager(RuntimeEnvironment.getApplication()).consumeBonus();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed connectivity reports a disconnected Wi-Fi network as the active one, so the
        // dialog opens offline.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        GameActivityKt game = openGame();
        DailyBonusDialog dialog = openDialog(game);
        Stat money = LifeEngine.getSharedEngine(game).getSession().getStat("money_stat");
        double before = money.getValue(game);

        View accept = dialog.getView().findViewById(R.id.acceptButton);
        // Offline, the button is dimmed rather than hidden, and a click on it still closes the
        // dialog.
        assertEquals(0.75f, accept.getAlpha(), 0.001);
        accept.performClick();
        idleUntil(() -> !dialog.isAdded());

        assertFalse(dialog.isAdded());
        assertEquals(before, money.getValue(game), 0.001);
    }

    private static GameActivityKt openGame() {
        LifeEngine.getSharedEngine(RuntimeEnvironment.getApplication()).startDefaultSession(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(GameActivityKt.class).setup().get();
    }

    /**
     * Idling commits the dialog transaction so the tag lookup finds it; the result is null if the
     * click showed nothing.
     */
    private static DailyBonusDialog openDialog(GameActivityKt game) {
        game.findViewById(R.id.daily_bonus).performClick();
        ShadowLooper.idleMainLooper();
        return (DailyBonusDialog) game.getFragmentManager().findFragmentByTag("dialog_daily_bonus");
    }
}
