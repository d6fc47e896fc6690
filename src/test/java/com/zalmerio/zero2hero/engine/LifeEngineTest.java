package com.zalmerio.zero2hero.engine;

import android.app.Application;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.GameDays;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.event.Event;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Random events and goals as the game screen's day loop meets them. */
public class LifeEngineTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LifeEngine engine;
    private Session session;

    @Before
    public void startGame() {
        engine = LifeEngine.getSharedEngine(app);
        engine.beginNewSessionWithName(app, "Ann Lee", false, false, true);
        session = engine.getSession();
    }

    @Test
    public void aMonthSchedulesTheJobsSureEventAndItPaysOnItsDay() {
        // the level-2 job's award has probability 100
        engine.applyStatModifier(app, engine.getModifierWithIdentifier("job_stat_modifier_2_1", "job_stat"), true);
        Robolectric.buildActivity(GameActivityKt.class).setup();
        GameDays.toMonthEnd(session);

        Integer day = null;
        for (Map.Entry<Integer, Event> entry : session.getEventMap().entrySet()) {
            if (entry.getValue().getDescriptionKey().equals("event_job_award")) day = entry.getKey();
        }
        assertNotNull("the month scheduled no award", day);
        GameDays.toDay(session, day - 1);
        Stat money = session.getStat("money_stat");
        double before = money.getValue(app);
        GameDays.pass(1);

        assertEquals(before + 250, money.getValue(app), 0.001);
        assertTrue(session.getEventLog().get(0).attributedString(app).toString().endsWith("Employee of the month: 250"));
    }

    @Test
    public void aGoalReachedAtMonthEndPaysItsRewardOnce() {
        // goal_own_flat: accommodation 2 (800 a month) pays 1000
        engine.applyStatModifier(app, engine.getModifierWithIdentifier("accommodation_stat_modifier_2", "accommodation_stat"), true);
        Robolectric.buildActivity(GameActivityKt.class).setup();
        Stat money = session.getStat("money_stat");

        GameDays.toMonthEnd(session);
        assertEquals(1000 - 800 + 1000, money.getValue(app), 0.001);
        GameDays.toMonthEnd(session);

        assertEquals(1200 - 800, money.getValue(app), 0.001);
        assertEquals(1, Collections.frequency(session.getCharacter().getAchievementIdentifiers(), "goal_own_flat"));
    }
}
