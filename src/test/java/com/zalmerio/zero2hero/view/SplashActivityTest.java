package com.zalmerio.zero2hero.view;

import android.content.Intent;
import android.os.Looper;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.user.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    private static final Duration SPLASH_DELAY = Duration.ofMillis(2000);

    @Test
    public void laterLaunchOpensTheMainScreenAfterTheDelay() {
        SharedPrefsHelper.setBalanceMarker(RuntimeEnvironment.getApplication(), "DEFAULT");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(SPLASH_DELAY);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
