/*
 * Sets up a default session, a game screen and a newly built booster manager, then takes the first
 * job listed for the job stat. In one test the month end offers the starter pack, and cancelling
 * it must mark that pack shown. In the other, two counted job cycles force the career pack, and
 * cancelling it must leave the starter flag unset.
 */
package com.zalmerio.zero2hero.manager;

import android.app.Activity;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.GameDays;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Month-end booster offers from the shipped data, which names the first job: the starter pack after
 * its first month, a career pack after its second.
 */
public class BoosterPacksManagerTest extends AppTest {

    private Activity game;
    private LifeEngine engine;
    private ModifierExperience job;

    @Before
    public void startFirstJob() {
        // A plain activity gives the engine a context before the game screen exists.
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager keeps the context it was made with; an earlier test's is gone.
        ReflectionHelpers.setStaticField(BoosterPacksManager.class, "sharedManager", null);
        engine = LifeEngine.getSharedEngine(start);
        engine.startDefaultSession(start);
        game = Robolectric.buildActivity(GameActivityKt.class).setup().get();
        // prepare is called on the manager built from the game screen, before the job is taken.
        BoosterPacksManager.getSharedManager(game).prepare();
        engine.applyStatModifier(game, engine.statModifiersWithIdentifier(Stat.JOB_STAT_IDENTIFIER).get(0), true);
        job = engine.getSession().getStat(Stat.JOB_STAT_IDENTIFIER).getExperience();
    }

    @Test
    public void starterPackOfferedAtMonthEndAndCancelRecordsItShown() {
        GameDays.toMonthEnd(engine.getSession());
        idle();

        cancel("dialog_starter_pack");
        assertTrue(SharedPrefsHelper.getBoolean(game, "starter_pack_shown", false));
    }

    @Test
    public void careerPackCancelLeavesStarterPackUnshown() {
        // Two cycles stand for two finished months of the job, when the career pack applies;
        // showBoosterPack must report that it made an offer.
        job.incrementCycle();
        job.incrementCycle();
        assertTrue(BoosterPacksManager.getSharedManager(game).showBoosterPack(job));
        idle();

        cancel("dialog_upgrade_pack");
        assertFalse(SharedPrefsHelper.getBoolean(game, "starter_pack_shown", false));
    }

    private void cancel(String dialogTag) {
        android.app.Fragment dialog = game.getFragmentManager().findFragmentByTag(dialogTag);
        assertNotNull(dialog);
        dialog.getView().findViewById(com.zalmerio.trickygoblins.R.id.cancelButton).performClick();
        idle();
    }

    private static void idle() {
        // Runs 100 ms of main-looper time, so dialog work queued by the last step is done before
        // the next lookup.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
