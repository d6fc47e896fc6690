package com.zalmerio.zero2hero.view.modifier;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmerio.zero2hero.GameDays;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a new game (tutorial off) as a person would: starts on the game screen, opens the screens
 * its buttons start, taps views and lets the engine's day loop run.
 */
class Player {

    final LifeEngine engine;
    final Session session;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    Player() {
        engine = LifeEngine.getSharedEngine(RuntimeEnvironment.getApplication());
        engine.beginNewSessionWithName(RuntimeEnvironment.getApplication(), "Tester", false, false, true);
        session = engine.getSession();
        screens.add(Robolectric.buildActivity(GameActivityKt.class).setup());
    }

    Activity screen() {
        return (Activity) screens.get(screens.size() - 1).get();
    }

    double value(String statIdentifier) {
        return session.getStat(statIdentifier).getValue(screen());
    }

    /** The session's event messages as shown, newest first, one a line. */
    String messages() {
        StringBuilder texts = new StringBuilder();
        for (Message message : session.getEventLog()) {
            texts.append(message.attributedString(screen())).append('\n');
        }
        return texts.toString();
    }

    /**
     * Taps the entry of the current screen and follows it to the screen it starts; the current
     * one is paused and stopped as Android would.
     */
    void open(int entryId) {
        Activity from = screen();
        tap(from.findViewById(entryId));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        ActivityController<?> current = screens.get(screens.size() - 1);
        current.pause();
        Class<? extends Activity> type;
        try {
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        screens.add(Robolectric.buildActivity(type, next).setup());
        current.stop();
    }

    /**
     * A finger's tap: down and up on the view. A disabled view takes it and does nothing.
     */
    void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The button of the table row at the adapter position. */
    View rowButton(int position) {
        RecyclerView recycler = screen().findViewById(R.id.recycler);
        RecyclerView.ViewHolder row = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", row);
        return row.itemView.findViewById(R.id.button);
    }

    /** The modifier dialog the table shows, or null. */
    DialogFragment dialog() {
        return (DialogFragment) screen().getFragmentManager().findFragmentByTag("dialog_modifier_info");
    }

    View dialogButton(int id) {
        DialogFragment dialog = dialog();
        assertNotNull("no dialog", dialog);
        return dialog.getView().findViewById(id);
    }

    /**
     * Lets days pass until a month has ended: the engine's thread runs each day one day length
     * after the last, then the screen takes what it posted.
     */
    void liveUntilMonthEnd() {
        String month = session.getTime().currentMonth();
        GameDays.toMonthEnd(session);
        assertNotEquals("no month ended", month, session.getTime().currentMonth());
    }

    /** Closes every screen, so no receiver of this game outlives the test. */
    void quit() {
        screens.get(screens.size() - 1).pause().stop();
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).destroy();
        }
    }
}
