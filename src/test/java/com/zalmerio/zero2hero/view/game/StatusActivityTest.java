/*
 * Checks the status screen opened from the game screen: it shows the session's name, age, goal and
 * events, and its name dialog renames the character in the session and on both screens. The game
 * screen is paused while the status screen is built from the intent its status button started. It
 * is resumed at the end, which is when its own name text is read.
 */
package com.zalmerio.zero2hero.view.game;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.view.base.dialog.NameChangeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatusActivityTest extends AppTest {

    @Test
    public void showsNameAgeGoalsAndEventsAndTheNameDialogRenames() {
        Application app = RuntimeEnvironment.getApplication();
        LifeEngine engine = LifeEngine.getSharedEngine(app);
        engine.beginNewSessionWithName(app, "Ann Lee", false, false, true);
        Session session = engine.getSession();
        // the first job reaches goal_first_job, whose reward message is an event
        engine.applyStatModifier(app, engine.getModifierWithIdentifier("job_stat_modifier_1_1", "job_stat"), true);
        ActivityController<GameActivityKt> controller = Robolectric.buildActivity(GameActivityKt.class).setup();
        GameActivityKt game = controller.get();

        game.findViewById(R.id.status_button).performClick();
        // Pausing mirrors the game screen going to the background as the status screen opens, so
        // the later resume is a real return to it.
        controller.pause();
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Ann Lee", text(status.findViewById(R.id.nameText)));
        // The age is formatted through FormatHelper.age, so the check follows the app's wording of
        // age 17.
        assertEquals(FormatHelper.age(app, 17), text(status.findViewById(R.id.ageText)));
        assertTrue(text(status.findViewById(R.id.goalView).findViewById(R.id.top_text)).contains("A place of your own"));
        assertTrue(text(status.findViewById(R.id.eventsView).findViewById(R.id.top_text)).contains("First job"));

        status.findViewById(R.id.editNameIcon).performClick();
        ShadowLooper.idleMainLooper();
        NameChangeDialog dialog = (NameChangeDialog) status.getFragmentManager().findFragmentByTag("dialog_name_change");
        ((EditText) dialog.getView().findViewById(R.id.editName)).setText("Bo Stone");
        dialog.getView().findViewById(R.id.acceptButton).performClick();
        ShadowLooper.idleMainLooper();

        // The accepted name reaches both the session's character and the status screen's name
        // text.
        assertEquals("Bo Stone", session.getCharacter().getName());
        assertEquals("Bo Stone", text(status.findViewById(R.id.nameText)));

        controller.resume();
        // After resume, the game screen shows the name that was changed while it was paused.
        assertEquals("Bo Stone", text(game.findViewById(R.id.nameText)));
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView.
     */
    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
