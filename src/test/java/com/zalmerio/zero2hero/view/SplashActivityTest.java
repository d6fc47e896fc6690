/*
 * Runs the splash screen three ways. On a first launch with the server up, it stores the balance's
 * path, version and marker, and GameManager reports the downloaded day length. With the server
 * stopped, it opens the menu on the default balance and leaves the balance directory empty. Once a
 * marker is stored, a later launch opens the menu only after a delay.
 */
package com.zalmerio.zero2hero.view;

import android.content.Intent;
import android.os.Looper;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.manager.GameManager;
import com.zalmerio.zero2hero.network.FileHelper;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.user.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTest {

    @Test
    public void firstLaunchDownloadsTheBalanceAndOpensTheMenu() throws Exception {
        startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent menu = openedScreen(splash);

        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNotNull(SharedPrefsHelper.getBalancePath(splash));
        assertNotNull(SharedPrefsHelper.getBalanceVersion(splash));
        assertNotNull(SharedPrefsHelper.getBalanceMarker(splash));
        File dayLength = new File(FileHelper.Companion.balanceDir(splash), "day_length.json");
        // The file gives seconds while the manager reports milliseconds cut to a long, so 1.5 must
        // read as 1500.
        double seconds = new JSONObject(FileHelper.Companion.readFile(dayLength)).getDouble("value");
        assertEquals((long) (1000 * seconds), GameManager.getSharedManager().getDayLength(splash));
    }

    @Test
    public void withTheServerStoppedItFallsBackToTheDefaultBalance() throws Exception {
        // The server is started and stopped at once, so the splash finds no server to reach.
        startServer().stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent menu = openedScreen(splash);

        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("DEFAULT", SharedPrefsHelper.getBalanceMarker(splash));
        assertEquals("0_0_1-DEFAULT", SharedPrefsHelper.getBalanceVersion(splash));
        assertNull(SharedPrefsHelper.getBalancePath(splash));
        assertEquals(0, FileHelper.Companion.balanceDir(splash).list().length);
    }

    @Test
    public void laterLaunchOpensTheMainScreenAfterTheDelay() {
        SharedPrefsHelper.setBalanceMarker(RuntimeEnvironment.getApplication(), "DEFAULT");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing opens right after setup; the screen waits on the clock.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());

        // 2000 ms of looper time is what the check lets the delay take.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Intent openedScreen(SplashActivity splash) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The condition stores the intent it reads into a one-element array, so the lambda can
        // hand it back.
        idleUntil(() -> (next[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null);
        assertNotNull("the splash opened no screen", next[0]);
        return next[0];
    }
}
