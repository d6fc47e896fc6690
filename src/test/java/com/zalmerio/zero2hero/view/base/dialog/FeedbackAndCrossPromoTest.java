package com.zalmerio.zero2hero.view.base.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.manager.AppManager;
import com.zalmerio.zero2hero.manager.crosspromo.CrossPromo;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The month-end dialogs that send the player out of the game, shown over the game screen.
 */
public class FeedbackAndCrossPromoTest extends AppTest {

    private LifeEngine engine;
    private ActivityController<GameActivityKt> controller;
    private GameActivityKt game;

    @Before
    public void openGameScreen() {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        engine = LifeEngine.getSharedEngine(start);
        engine.startDefaultSession(start);
        controller = Robolectric.buildActivity(GameActivityKt.class).setup();
        game = controller.get();
    }

    @Test
    public void feedbackStoreLinkRewardsTheSessionOnReturn() {
        // The month end asks for feedback in the first month of job 1_6, which the example data
        // lacks, so the job stat it is given is one of its own.
        ModifierExperience experience = new ModifierExperience(Stat.JOB_STAT_IDENTIFIER, "job_stat_modifier_1_6", 0);
        experience.incrementCycle();
        Stat job = new Stat();
        ReflectionHelpers.setField(job, "experience", experience);
        Stat money = engine.getSession().getStat("money_stat");
        double before = money.getValue(game);

        ReflectionHelpers.callInstanceMethod(engine, "checkForFeedback", ReflectionHelpers.ClassParameter.from(Stat.class, job));
        idle();
        dialogView("dialog_feedback").findViewById(R.id.right_button).performClick();
        assertView(Uri.parse("market://details?id=com.zalmerio.trickygoblins"));
        assertEquals(before, money.getValue(game), 0.001);

        controller.pause().resume();
        idle();
        assertEquals(before + 2000, money.getValue(game), 0.001);
    }

    @Test
    public void crossPromoOpensItsLink() {
        AppManager.getSharedManager(game).checkCrossPromoAppStatus(true);
        idle();
        dialogView("dialog_cross_promo").findViewById(R.id.promoActionButton).performClick();

        assertView(Uri.parse(CrossPromo.INSTANCE.getCrossPromoLink()));
    }

    private View dialogView(String tag) {
        return game.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private void assertView(Uri uri) {
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getData());
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
