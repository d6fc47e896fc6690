/*
 * Checks the tutorial overlay on a game started through NewGameActivity's form. With the training
 * checkbox left as it is, a view whose class is named SpotlightView sits among the window decor's
 * children. A touch at the centre of the housing button then moves the tutorial to its find-house
 * step and starts the modifier table for accommodation. With the checkbox clicked, no such view is
 * found.
 */
package com.zalmerio.zero2hero.view.tutorial;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.zalmerio.zero2hero.view.game.GameActivityKt;
import com.zalmerio.zero2hero.view.modifier.ModifierActivity;
import com.zalmerio.zero2hero.view.user.NewGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TutorialOverlayTest extends AppTest {

    @Test
    public void aNewGameShowsTheFirstStepOverItsTargetAndTappingTheTargetAdvances() {
        GameActivityKt game = startNewGame(true);
        assertNotNull(overlay(game));

        View house = game.findViewById(R.id.accommodation_button);
        // Window coordinates of the button, so the touch can go to the decor view, where the
        // overlay gets it first.
        int[] at = new int[2];
        house.getLocationInWindow(at);
        // Aims at the button's centre; a button at (40, 600) sized 200 by 100 is tapped at (140,
        // 650).
        tap(game, at[0] + house.getWidth() / 2f, at[1] + house.getHeight() / 2f);

        // STEPS is a Kotlin companion, so its constant is read through Companion's getter.
        assertEquals(TutorialManager.STEPS.Companion.getMODIFIER_FIND_HOUSE(), TutorialManager.getSharedManager(game).getCurrentStep());
        Intent table = shadowOf(game).getNextStartedActivity();
        assertEquals(ModifierActivity.class.getName(), table.getComponent().getClassName());
        // The table is told which stat it lists through the stat_identifier extra.
        assertEquals("accommodation_stat", table.getStringExtra("stat_identifier"));
    }

    @Test
    public void withTheTutorialOffNoStepShows() {
        assertNull(overlay(startNewGame(false)));
    }

    private static GameActivityKt startNewGame(boolean tutorial) {
        NewGameActivity newGame = Robolectric.buildActivity(NewGameActivity.class).setup().get();
        ((EditText) newGame.findViewById(R.id.edit_name)).setText("Ann Lee");
        // Clicking the checkbox turns training off; leaving it alone keeps the tutorial on.
        if (!tutorial) newGame.findViewById(R.id.training_checkbox).performClick();
        newGame.findViewById(R.id.button_start).performClick();
        // Built from the intent the form started, so the game screen gets the form's extras.
        GameActivityKt game = Robolectric.buildActivity(GameActivityKt.class,
                shadowOf(newGame).getNextStartedActivity()).setup().get();
        // Runs work posted during start-up before the overlay is looked for.
        ShadowLooper.idleMainLooper();
        return game;
    }

    /** The Spotlight overlay, which lies over the whole window. */
    private static View overlay(GameActivityKt game) {
        // Only the decor's direct children are searched, matched by simple class name, and null
        // means no overlay.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass().getSimpleName().equals("SpotlightView")) return decor.getChildAt(i);
        }
        return null;
    }

    private static void tap(GameActivityKt game, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one event time and point, like a quick finger tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        // Runs handlers the tap posted, such as starting the next screen.
        ShadowLooper.idleMainLooper();
    }
}
