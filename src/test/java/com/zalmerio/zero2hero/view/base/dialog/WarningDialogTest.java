package com.zalmerio.zero2hero.view.base.dialog;

import android.app.Application;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.GameDays;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class WarningDialogTest extends AppTest {

    @Test
    public void moneyShortAtMonthEndStopsTheDearestStatAndTheWarningLeadsToTheShop() {
        Application app = RuntimeEnvironment.getApplication();
        LifeEngine engine = LifeEngine.getSharedEngine(app);
        engine.beginNewSessionWithName(app, "Ann Lee", false, false, true);
        Session session = engine.getSession();
        engine.applyStatModifier(app, engine.getModifierWithIdentifier("accommodation_stat_modifier_1", "accommodation_stat"), true);
        engine.applyStatModifier(app, engine.getModifierWithIdentifier("food_stat_modifier_1", "food_stat"), true);
        // 250 left against 300 planned for the month
        session.getStat("money_stat").updateValue(app, -750.0);

        GameActivityKt game = Robolectric.buildActivity(GameActivityKt.class).setup().get();
        GameDays.toMonthEnd(session);

        assertNull(session.getStat("accommodation_stat").getExperience());
        assertEquals(1, session.getStat("food_stat").getValueInt(app));
        assertEquals(150.0, session.getStat("money_stat").getValue(app), 0.001);
        WarningDialog warning = (WarningDialog) game.getFragmentManager().findFragmentByTag("dialog_warning");
        assertNotNull(warning);
        // the days hold under the open warning
        long at = session.getTime().getTimestamp();
        GameDays.pass(3);
        assertEquals(at, (long) session.getTime().getTimestamp());

        warning.getView().findViewById(R.id.right_button).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(game.getFragmentManager().findFragmentByTag("dialog_purchase"));
    }
}
