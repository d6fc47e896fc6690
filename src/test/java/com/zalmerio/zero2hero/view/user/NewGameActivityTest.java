/*
 * Checks the new-game form. A typed name and the start button begin a session and open the game
 * screen flagged as new, and a name cleared back to empty leaves start disabled.
 */
package com.zalmerio.zero2hero.view.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewGameActivityTest extends AppTest {

    /**
     * Built through setup for each test instance; the two fields below look their views up in this
     * screen.
     */
    private final NewGameActivity activity = Robolectric.buildActivity(NewGameActivity.class).setup().get();
    private final EditText name = activity.findViewById(R.id.edit_name);
    private final View start = activity.findViewById(R.id.button_start);

    @Test
    public void startBeginsASessionWithTheTypedNameAndOpensTheGame() {
        name.setText("Ann");
        // Unlike performClick, Robolectric's checkedPerformClick fails if start is not enabled, so
        // this also proves a typed name enables it.
        shadowOf(start).checkedPerformClick();

        assertEquals("Ann", LifeEngine.getSharedEngine(activity).getSession().getCharacter().getName());
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivityKt.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("new_game", false));
    }

    @Test
    public void anEmptyNameKeepsStartDisabled() {
        name.setText("Ann");
        // The text is typed and then cleared, so the check covers going back to empty, not only
        // the initial state.
        name.setText("");

        assertFalse(start.isEnabled());
    }
}
