/*
 * Drives a game to death by illness. It starts a session, lowers health and builds the game
 * screen, then runs days to the month end. It checks that the game screen starts StatusActivity by
 * itself and that the status screen shows the illness label with the character's name. It also
 * checks that the main menu, reached through the status screen's back button, never starts the
 * game screen again.
 */
package com.zalmerio.zero2hero.view.status;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.GameDays;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.view.game.GameActivityKt;
import com.zalmerio.zero2hero.view.game.StatusActivity;
import com.zalmerio.zero2hero.view.user.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class StatProgressBarTest extends AppTest {

    @Test
    public void healthAtZeroEndsTheGameOnTheStatusScreenAndTheMenuNoLongerResumesIt() {
        Application app = RuntimeEnvironment.getApplication();
        LifeEngine engine = LifeEngine.getSharedEngine(app);
        engine.beginNewSessionWithName(app, "Ann Lee", false, false, true);
        Session session = engine.getSession();
        // without food health drops by 5 a month, so from 3 the month end takes it to 0
        session.getStat("health_stat").updateValue(app, -77.0);
        // The screen is built after health is lowered, so the month-end check runs on the lowered
        // value.
        ActivityController<GameActivityKt> game = Robolectric.buildActivity(GameActivityKt.class).setup();

        GameDays.toMonthEnd(session);

        // The session's life state, not just a zero value, must name illness as the end.
        assertEquals(LifeState.GAME_OVER_ILLNESS, session.lifeStateEnum());
        Intent shown = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(StatusActivity.class.getName(), shown.getComponent().getClassName());
        // The game screen is paused and stopped before the status screen is built, as Android does
        // when one screen covers another.
        game.pause().stop();
        // Built from the started intent, so the status screen receives whatever extras the game
        // screen put in.
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, shown).setup().get();
        assertEquals(String.format(app.getString(R.string.label_game_over_illness), "Ann Lee"),
                ((TextView) status.findViewById(R.id.deathReasonText)).getText().toString());

        status.findViewById(R.id.back_button).performClick();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, shadowOf(status).getNextStartedActivity()).setup().get();
        // Runs work the menu posted during start-up, so any screen it would start shows up below.
        ShadowLooper.idleMainLooper();

        // Drains every intent the menu started. An intent without a component compares as null, so
        // only an explicit start of the game screen fails.
        for (Intent next; (next = shadowOf(menu).getNextStartedActivity()) != null; ) {
            assertNotEquals(GameActivityKt.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }
}
