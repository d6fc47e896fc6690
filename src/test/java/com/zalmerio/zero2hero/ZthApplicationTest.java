/*
 * Checks what the application's own startup leaves behind: the first-launch flag is already
 * cleared and ads are enabled. The shipped game data then starts a default session that has a
 * money stat.
 */
package com.zalmerio.zero2hero;

import android.app.Application;

import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ZthApplicationTest extends AppTest {

    @Test
    public void firstStartWritesDefaultsAndTheValidatedDataBeginsASession() {
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(app instanceof ZthApplication);
        assertFalse(SharedPrefsHelper.getBoolean(app, "first_launch", true));
        assertTrue(SharedPrefsHelper.getBoolean(app, "ads_enabled", false));

        LifeEngine engine = LifeEngine.getSharedEngine(app);
        engine.startDefaultSession(app);
        assertNotNull(engine.getSession().getStat("money_stat"));
    }
}
