package com.zalmerio.zero2hero;

import android.os.Looper;

import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.GameManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the game screen's day loop run as on a device: the engine posts each day to its worker
 * thread one GameManager day length after the last, so the clock is moved on by that length, the
 * worker is let finish the day and the main looper then delivers what the day broadcast.
 */
public final class GameDays {

    /** One game day, as the session's time stamp counts it. */
    public static final long DAY = 86400000L;

    private GameDays() {
    }

    public static void pass(int days) {
        long dayLength = GameManager.getSharedManager().getDayLength(RuntimeEnvironment.getApplication());
        for (int i = 0; i < days; i++) {
            ShadowLooper.idleMainLooper(dayLength, TimeUnit.MILLISECONDS);
            shadowOf(worker()).idle();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs days until the session's month changes (at most a month and a day). */
    public static void toMonthEnd(Session session) {
        String month = session.getTime().currentMonth();
        for (int i = 0; i < 32 && month.equals(session.getTime().currentMonth()); i++) {
            pass(1);
        }
    }

    /** Runs days until the session's day of the month is the given one (at most a month). */
    public static void toDay(Session session, int day) {
        for (int i = 0; i < 31 && Integer.parseInt(session.getTime().currentDay()) != day; i++) {
            pass(1);
        }
    }

    /** Holds the days: pauses the engine's worker thread (Robolectric frees it after the test). */
    public static void hold() {
        shadowOf(worker()).pause();
    }

    /** Runs the main looper for the given time frame by frame, as animations need it. */
    public static void frames(long millis) {
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private static Looper worker() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("LifeEngineThread")) {
                return looper;
            }
        }
        throw new IllegalStateException("the engine has no worker thread");
    }
}
