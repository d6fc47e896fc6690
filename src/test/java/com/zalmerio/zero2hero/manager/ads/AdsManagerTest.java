/*
 * Checks that each ad path pays into the running session. A free-money ad adds the engine's ad
 * reward sum, and the mega-bonus dialog's third card with accept adds three of them. The casino's
 * pro control grants ten pro spins and shows the badge, and every test starts its default session
 * from a plain activity.
 */
package com.zalmerio.zero2hero.manager.ads;

import android.app.Activity;
import android.view.View;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.view.casino.CasinoActivity;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class AdsManagerTest extends AppTest {

    @Test
    public void freeMoneyAdPaysItsRewardIntoTheSession() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifeEngine engine = LifeEngine.getSharedEngine(activity);
        engine.startDefaultSession(activity);
        Stat money = engine.getSession().getStat("money_stat");
        double before = money.getValue(activity);
        // Read before the ad shows, so the expected money holds whatever the reward's value is.
        double reward = engine.adRewardSum(activity);

        new AdsManager(activity).showFreeMoneyAd();
        ShadowLooper.idleMainLooper();

        assertEquals(before + reward, money.getValue(activity), 0.001);
    }

    @Test
    public void megaBonusAcceptedForMoneyPaysThreeFreeMoneyRewards() {
        LifeEngine engine = startDefaultSession();
        GameActivityKt game = Robolectric.buildActivity(GameActivityKt.class).setup().get();
        Stat money = engine.getSession().getStat("money_stat");
        double before = money.getValue(game);
        // The cast binds before the multiplication: a sum of 33.7 becomes 33 and gives 99, so the
        // fraction is dropped once rather than on each of the three rewards.
        int reward = (int) engine.adRewardSum(game) * 3;

        game.showDonateForAdDialog();
        idle();
        View dialog = game.getFragmentManager().findFragmentByTag("dialog_donate_for_ad").getView();
        // card3 is the option the test name calls the money choice; accept then completes it.
        dialog.findViewById(R.id.card3).performClick();
        dialog.findViewById(com.zalmerio.trickygoblins.R.id.acceptButton).performClick();
        idle();

        assertEquals(before + reward, money.getValue(game), 0.001);
    }

    @Test
    public void casinoProControlGrantsTenProSpins() {
        LifeEngine engine = startDefaultSession();
        CasinoActivity casino = Robolectric.buildActivity(CasinoActivity.class).setup().get();

        casino.findViewById(com.zalmerio.trickygoblins.R.id.casinoPro).performClick();
        idle();

        assertEquals(10, engine.getSession().proSpinsLeft(casino));
        assertEquals(View.VISIBLE, casino.findViewById(R.id.badge).getVisibility());
    }

    private static LifeEngine startDefaultSession() {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        LifeEngine engine = LifeEngine.getSharedEngine(start);
        engine.startDefaultSession(start);
        return engine;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
