/*
 * Opens a game screen over a default session, takes a job whose month end shows a dialog, and
 * follows the dialog's link. The link is checked as an ACTION_VIEW intent. The reward is checked
 * only after the screen is paused and resumed, as when the player comes back. Feedback pays 2000
 * on return; cross promo pays 5555 once, and only after the promoted package is installed.
 */
package com.zalmerio.zero2hero.view.base.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.GameDays;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.manager.crosspromo.CrossPromo;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The month-end dialogs that send the player out of the game, shown over the game screen in the
 * first renewed month of the shipped jobs that offer them.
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
        // The controller is kept so the tests can pause and resume this same screen.
        controller = Robolectric.buildActivity(GameActivityKt.class).setup();
        game = controller.get();
    }

    @Test
    public void feedbackStoreLinkRewardsTheSessionOnReturn() {
        takeJob("job_stat_modifier_1_6");
        GameDays.toMonthEnd(engine.getSession());
        idle();
        Stat money = engine.getSession().getStat("money_stat");
        double before = money.getValue(game);

        dialogView("dialog_feedback").findViewById(R.id.right_button).performClick();
        assertView(Uri.parse("market://details?id=com.zalmerio.trickygoblins"));
        // Nothing is paid when the link opens; payment waits for the return.
        assertEquals(before, money.getValue(game), 0.001);

        controller.pause().resume();
        idle();
        assertEquals(before + 2000, money.getValue(game), 0.001);
    }

    @Test
    public void crossPromoOpensItsLinkAndPaysOnceOnReturnWithTheAppInstalled() {
        takeJob("job_stat_modifier_1_1");
        takeJob("job_stat_modifier_1_1_4");
        GameDays.toMonthEnd(engine.getSession());
        idle();
        dialogView("dialog_cross_promo").findViewById(R.id.promoActionButton).performClick();

        assertView(Uri.parse(CrossPromo.INSTANCE.getCrossPromoLink()));
        Stat money = engine.getSession().getStat("money_stat");
        double before = money.getValue(game);
        // A return without the promoted app installed pays nothing.
        controller.pause().resume();
        assertEquals(before, money.getValue(game), 0.001);

        PackageInfo promoted = new PackageInfo();
        promoted.packageName = CrossPromo.INSTANCE.getCrossPromoPackage();
        // Installing the package in the shadow package manager makes the app count as present.
        Shadows.shadowOf(game.getPackageManager()).installPackage(promoted);
        controller.pause().resume();
        // Two returns with the app installed must still add 5555 in total, not twice that.
        controller.pause().resume();
        assertEquals(before + 5555, money.getValue(game), 0.001);
    }

    private void takeJob(String identifier) {
        engine.applyStatModifier(game, engine.getModifierWithIdentifier(identifier, Stat.JOB_STAT_IDENTIFIER), true);
    }

    private View dialogView(String tag) {
        return game.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private void assertView(Uri uri) {
        // getNextStartedActivity also takes the intent off the shadow's queue, so each call sees
        // the next one.
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getData());
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
