package com.zalmerio.zero2hero;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmerio.zero2hero.manager.AppManager;
import com.zalmerio.zero2hero.manager.DailyBonusManager;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.manager.social.SocialNetManager;
import com.zalmerio.zero2hero.network.Api;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app. Robolectric builds a new Application for every test but keeps
 * static singletons; PurchaseManager registers its receiver and starts its billing connection on
 * the Application that made it, and the previous test's onTerminate (which runs after @After) makes
 * one for the Application being torn down. A device never runs two Applications in one process, so
 * each test starts with a manager made for its own Application, as the app's start-up makes it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void makePurchaseManagerForThisApplication() throws Exception {
        Field sharedManager = PurchaseManager.class.getDeclaredField("sharedManager");
        sharedManager.setAccessible(true);
        sharedManager.set(null, null);
        PurchaseManager.getSharedManager(RuntimeEnvironment.getApplication());
    }

    /**
     * The same goes for the singletons that keep the first Application's context or the previous
     * test's player: the device token, the daily bonus and the signed-in social accounts.
     */
    @After
    public void dropPlayerSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {AppManager.class, DailyBonusManager.class, SocialNetManager.class}) {
            Field sharedManager = type.getDeclaredField("sharedManager");
            sharedManager.setAccessible(true);
            sharedManager.set(null, null);
        }
    }

    /**
     * A screen a test leaves open stays registered with the LocalBroadcastManager, which the engine
     * keeps for the process, and would take the next test's broadcasts on its stale window.
     */
    @After
    public void unregisterLeftScreens() throws Exception {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        for (String registrations : new String[] {"mReceivers", "mActions"}) {
            Field field = LocalBroadcastManager.class.getDeclaredField(registrations);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(broadcasts)).clear();
        }
    }

    private GameServer server;

    /** Starts the game's server stand-in and points the app's base URL setting at it. */
    protected GameServer startServer() throws IOException {
        server = new GameServer();
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(Api.SETTINGS, Context.MODE_PRIVATE)
                .edit().putString(Api.BASE_URL, server.getBaseUrl()).commit();
        return server;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Presses and releases the back key on the dialog, then runs the main looper. */
    protected static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper in 100 ms steps, with short real pauses in which OkHttp's threads reach
     * the server and post back, until done holds or ten seconds of looper time have passed.
     */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
