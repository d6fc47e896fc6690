package com.zalmerio.zero2hero.engine;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.GameDays;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.model.JsonSerializer;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.event.Event;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.network.FileHelper;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import static com.zalmerio.zero2hero.GameDays.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The engine on the game data, as the game screen's day loop runs it. */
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
    public void daysPassWhileTheGameScreenIsResumed() {
        long start = session.getTime().getTimestamp();

        ActivityController<GameActivityKt> game = Robolectric.buildActivity(GameActivityKt.class).setup();
        GameDays.pass(3);
        assertEquals(start + 3 * DAY, (long) session.getTime().getTimestamp());

        game.pause();
        GameDays.pass(2);
        assertEquals(start + 3 * DAY, (long) session.getTime().getTimestamp());
    }

    @Test
    public void daysGoOnWhileTheShopLooksUpItsProductsWhenConnectivityComesUp() throws IOException {
        // The configurator asks the game's server on connectivity too.
        startServer();
        long start = session.getTime().getTimestamp();

        Robolectric.buildActivity(GameActivityKt.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameDays.pass(3);

        assertEquals(start + 3 * DAY, (long) session.getTime().getTimestamp());
    }

    @Test
    public void daysGoOnInASessionLoadedAfterTheRunningOneWasDeleted() {
        engine.saveSession(app);
        engine.beginNewSessionWithName(app, "Bo Ray", false, false, true);
        engine.resume(app);
        engine.deleteSessionWithIdentifier(engine.getSession().getIdentifier());
        GameDays.pass(1);

        // as the menu's continue loads the last session
        engine.loadSessionWithIdentifier(app, session.getIdentifier());
        engine.resume(app);
        Session loaded = engine.getSession();
        long start = loaded.getTime().getTimestamp();
        GameDays.pass(2);

        assertEquals(start + 2 * DAY, (long) loaded.getTime().getTimestamp());
    }

    @Test
    public void aMonthPaysTheJobAndChargesTheMonthlyItems() {
        takeJobAndFood();
        // The job's random events would blur the month's sum.
        session.getEventMap().clear();
        Stat money = session.getStat("money_stat");
        double before = money.getValue(app);

        Robolectric.buildActivity(GameActivityKt.class).setup();
        GameDays.toMonthEnd(session);

        assertEquals(before + 500 - 100, money.getValue(app), 0.001);
    }

    @Test
    public void aSavedSessionLoadsBackEqual() {
        takeJobAndFood();
        engine.saveSession(app);

        engine.startDefaultSession(app);
        engine.loadSessionWithIdentifier(app, session.getIdentifier());

        Session loaded = engine.getSession();
        for (String stat : new String[]{"money_stat", "age_stat", "job_stat", "food_stat"}) {
            assertEquals(stat, session.getStat(stat).getValue(app), loaded.getStat(stat).getValue(app), 0.001);
        }
        assertEquals(session.getTime().getTimestamp(), loaded.getTime().getTimestamp());
        assertEquals("job_stat_modifier_1_1", loaded.getStat("job_stat").getExperience().getIdentifier());
        assertEquals("food_stat_modifier_1", loaded.getStat("food_stat").getExperience().getIdentifier());
    }

    @Test
    public void aMonthSchedulesTheJobsSureEventAndItPaysOnItsDay() {
        // the level-2 job's award has probability 100
        engine.applyStatModifier(app, engine.getModifierWithIdentifier("job_stat_modifier_2_1", "job_stat"), true);
        GameActivityKt game = Robolectric.buildActivity(GameActivityKt.class).setup().get();
        GameDays.toMonthEnd(session);
        // the job's unmet requirements are warned of; closing the warning lets the days go on
        game.getFragmentManager().findFragmentByTag("dialog_warning").getView().findViewById(R.id.dismiss).performClick();
        ShadowLooper.idleMainLooper();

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

    @Test
    public void aSubjectMultiplierThatCannotBeUsedKeepsTheOthersSubjects() throws IOException {
        // a balance with a second subject multiplier, whose subject modifier the player lacks
        File file = new File(FileHelper.Companion.balanceDir(app), "subject_multipliers.json");
        String json = JsonSerializer.parse(app, R.raw.subject_multipliers).trim();
        Files.write(file.toPath(), (json.substring(0, json.length() - 1) + ",{\"stat_identifier\":\"job_stat\","
                + "\"target_stat_identifier\":\"education_stat\",\"multipliers\":[{\"identifier\":\"subject_x\","
                + "\"subject_modifier\":\"job_stat_modifier_2_1\",\"target_modifier\":\"education_stat_modifier_2\","
                + "\"value\":2,\"delay\":0}]}]").getBytes(StandardCharsets.UTF_8));
        try {
            engine.reloadGameData(app);
            // a family, which needs the first home
            engine.applyStatModifier(app, engine.getModifierWithIdentifier("accommodation_stat_modifier_1", "accommodation_stat"), true);
            engine.applyStatModifier(app, engine.getModifierWithIdentifier("marital_stat_modifier_1", "marital_stat"), true);
            Robolectric.buildActivity(GameActivityKt.class).setup();
            GameDays.pass(2);

            // the family's subject (1.5) stays, and the unused multiplier adds nothing
            assertEquals(1.5, session.happinessMultiplierValue(app), 0.001);
        } finally {
            file.delete();
            engine.reloadGameData(app);
        }
    }

    /** Takes the first job (income 500) and the first food (100 a month) as the modifier tables do. */
    private void takeJobAndFood() {
        engine.applyStatModifier(app, engine.getModifierWithIdentifier("job_stat_modifier_1_1", "job_stat"), true);
        engine.applyStatModifier(app, engine.getModifierWithIdentifier("food_stat_modifier_1", "food_stat"), true);
    }
}
