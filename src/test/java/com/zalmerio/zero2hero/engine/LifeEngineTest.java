package com.zalmerio.zero2hero.engine;

import android.content.Context;
import android.os.Looper;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.GameManager;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LifeEngineTest extends AppTest {

    private static final long DAY = 86400000L;

    private Context context;
    private LifeEngine engine;

    @Before
    public void startSession() {
        context = RuntimeEnvironment.getApplication();
        engine = LifeEngine.getSharedEngine(context);
        engine.startDefaultSession(context);
    }

    @Test
    public void daysPassWhileTheGameScreenIsResumed() {
        Session session = engine.getSession();
        long start = session.getTime().getTimestamp();

        ActivityController<GameActivityKt> game = Robolectric.buildActivity(GameActivityKt.class).setup();
        passDays(3);
        assertEquals(start + 3 * DAY, (long) session.getTime().getTimestamp());

        game.pause();
        passDays(2);
        assertEquals(start + 3 * DAY, (long) session.getTime().getTimestamp());
    }

    @Test
    public void aMonthPaysTheJobAndChargesTheMonthlyItems() {
        takeJobAndFood();
        Session session = engine.getSession();
        // The job's random events would blur the month's sum.
        session.getEventMap().clear();
        Stat money = session.getStat("money_stat");
        double before = money.getValue(context);

        Robolectric.buildActivity(GameActivityKt.class).setup();
        String month = session.getTime().currentMonth();
        for (int day = 0; day < 31 && session.getTime().currentMonth().equals(month); day++) {
            passDays(1);
        }

        assertEquals(before + 500 - 100, money.getValue(context), 0.001);
    }

    @Test
    public void aSavedSessionLoadsBackEqual() {
        takeJobAndFood();
        Session saved = engine.getSession();
        engine.saveSession(context);

        engine.startDefaultSession(context);
        engine.loadSessionWithIdentifier(context, saved.getIdentifier());

        Session loaded = engine.getSession();
        for (String stat : new String[]{"money_stat", "age_stat", "job_stat", "food_stat"}) {
            assertEquals(stat, saved.getStat(stat).getValue(context), loaded.getStat(stat).getValue(context), 0.001);
        }
        assertEquals(saved.getTime().getTimestamp(), loaded.getTime().getTimestamp());
        assertEquals("job_stat_modifier_1_1", loaded.getStat("job_stat").getExperience().getIdentifier());
        assertEquals("food_stat_modifier_1", loaded.getStat("food_stat").getExperience().getIdentifier());
    }

    /** Takes the first job (income 500) and the first food (100 a month) as the modifier tables do. */
    private void takeJobAndFood() {
        engine.applyStatModifier(context, engine.getModifierWithIdentifier("job_stat_modifier_1_1", "job_stat"), true);
        engine.applyStatModifier(context, engine.getModifierWithIdentifier("food_stat_modifier_1", "food_stat"), true);
    }

    /** Each day: one day length on the main looper's clock, then the engine's worker runs the day. */
    private void passDays(int days) {
        Looper worker = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("LifeEngineThread")) worker = looper;
        }
        for (int i = 0; i < days; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameManager.getSharedManager().getDayLength(context)));
            shadowOf(worker).idle();
            ShadowLooper.idleMainLooper();
        }
    }
}
