/*
 * Tests the saved-games list with two sessions, Ann and then Bob, saved through the shared engine
 * before each test. Continuing from the main menu and declining its alert opens SessionsActivity
 * listing both. A row's load button makes that session current and starts the game screen. A row's
 * trash can, once confirmed, removes the session from the list and from engine storage. Rows are
 * found by the name they show, not by position.
 */
package com.zalmerio.zero2hero.view.user;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SessionsActivityTest extends AppTest {

    private LifeEngine engine;
    private Session ann;
    private Session bob;

    @Before
    public void saveTwoSessions() {
        Context context = RuntimeEnvironment.getApplication();
        engine = LifeEngine.getSharedEngine(context);
        ann = saveNewSession(context, "Ann");
        // Bob is saved last and so is the current session when each test starts.
        bob = saveNewSession(context, "Bob");
    }

    @Test
    public void continueListsBothSavedSessions() {
        Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.continue_game_button).performClick();
        // The menu first offers the last session; declining opens the list.
        clickInAlert(menu, R.id.cancelButton);

        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(SessionsActivity.class.getName(), next.getComponent().getClassName());
        SessionsActivity sessions = Robolectric.buildActivity(SessionsActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // Counts laid-out row views, not adapter items.
        assertEquals(2, recycler(sessions).getChildCount());
    }

    @Test
    public void loadOpensTheGameWithThatSession() {
        SessionsActivity sessions = Robolectric.buildActivity(SessionsActivity.class).setup().get();
        // Runs posted work so rows are laid out before they are searched.
        ShadowLooper.idleMainLooper();

        row(sessions, "Ann").findViewById(R.id.load_button).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(sessions).getNextStartedActivity();
        assertEquals(GameActivityKt.class.getName(), next.getComponent().getClassName());
        // Bob was current before, so a match with Ann proves the load switched sessions.
        assertEquals(ann.getIdentifier(), engine.getSession().getIdentifier());
    }

    @Test
    public void deleteRemovesTheSessionFromListAndStorage() {
        SessionsActivity sessions = Robolectric.buildActivity(SessionsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        row(sessions, "Ann").findViewById(R.id.trashCan).performClick();
        // The trash can only asks; accepting the alert performs the delete.
        clickInAlert(sessions, R.id.acceptButton);

        assertEquals(1, recycler(sessions).getAdapter().getItemCount());
        // Storage, not just the adapter, must now hold Bob alone.
        List<Session> stored = engine.allSessions();
        assertEquals(1, stored.size());
        assertEquals(bob.getIdentifier(), stored.get(0).getIdentifier());
    }

    private Session saveNewSession(Context context, String name) {
        // Begins with the same flags for both names, then saves, so each session is stored under
        // its own identifier.
        engine.beginNewSessionWithName(context, name, false, true, true);
        engine.saveSession(context);
        return engine.getSession();
    }

    private static void clickInAlert(Activity activity, int buttonId) {
        // Fragment transactions run posted, so the alert only exists after the looper runs; the
        // second idle lets the click's work finish.
        ShadowLooper.idleMainLooper();
        DialogFragment alert = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_alert");
        alert.getView().findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView recycler(Activity activity) {
        return activity.findViewById(R.id.session_recycler);
    }

    private static View row(Activity activity, String name) {
        RecyclerView recycler = recycler(activity);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // contentEquals compares the shown CharSequence by content, whatever its type. A
            // missing name fails the test with that name.
            if (name.contentEquals(((TextView) row.findViewById(R.id.name)).getText())) return row;
        }
        throw new AssertionError("no row for " + name);
    }
}
