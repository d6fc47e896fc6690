package com.zalmerio.zero2hero.manager.ads;

import android.app.Activity;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

public class AdsManagerTest extends AppTest {

    @Test
    public void freeMoneyAdPaysItsRewardIntoTheSession() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifeEngine engine = LifeEngine.getSharedEngine(activity);
        engine.startDefaultSession(activity);
        Stat money = engine.getSession().getStat("money_stat");
        double before = money.getValue(activity);
        double reward = engine.adRewardSum(activity);

        new AdsManager(activity).showFreeMoneyAd();
        ShadowLooper.idleMainLooper();

        assertEquals(before + reward, money.getValue(activity), 0.001);
    }
}
