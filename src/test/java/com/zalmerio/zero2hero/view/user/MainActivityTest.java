/*
 * Checks where the main menu sends the player on start-up. Building MainActivity starts the game
 * screen with no tap, either with a fresh default session flagged as a new game or with the single
 * saved session reloaded and flagged as continued.
 */
package com.zalmerio.zero2hero.view.user;

import android.app.Application;
import android.content.Intent;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shared engine outlives any screen, so the tests read the session from it after the menu
     * runs.
     */
    private final LifeEngine engine = LifeEngine.getSharedEngine(app);

    @Test
    public void firstRunStartsTheDefaultSessionAsANewGame() {
        Session before = engine.getSession();

        Intent game = openedGame();

        // A different object must replace the session held before, not merely be renamed.
        assertNotSame(before, engine.getSession());
        assertEquals(Session.DEFAULT_CHAR_NAME, engine.getSession().getCharacter().getName());
        // The default is false, so only an explicit true extra passes.
        assertTrue(game.getBooleanExtra("new_game", false));
    }

    @Test
    public void theOnlySavedSessionIsLoadedAndContinued() {
        engine.beginNewSessionWithName(app, "Ann", false, true, true);
        String saved = engine.getSession().getIdentifier();
        // Saved and then unloaded, so the menu has to load the session back from storage.
        engine.saveSession(app);
        engine.unloadCurrentSession();

        Intent game = openedGame();

        assertEquals(saved, engine.getSession().getIdentifier());
        assertEquals("Ann", engine.getSession().getCharacter().getName());
        // The default is true, so a missing extra fails as well.
        assertFalse(game.getBooleanExtra("new_game", true));
    }

    private static Intent openedGame() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivityKt.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
