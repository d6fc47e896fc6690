package com.zalmerio.zero2hero;

import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the tests that run the app. Robolectric builds a new Application for every test but keeps
 * static singletons; PurchaseManager registered its receiver on the first Application only, and the
 * next one's onTerminate would unregister it from the wrong context. A device never runs two
 * Applications in one process, so the singleton is dropped after each test, and before each too:
 * onTerminate runs after @After and builds one again, which the next test would inherit with a
 * billing connection never set up (the main looper is reset before it answers).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    @After
    public void dropPurchaseManager() throws Exception {
        Field sharedManager = PurchaseManager.class.getDeclaredField("sharedManager");
        sharedManager.setAccessible(true);
        sharedManager.set(null, null);
    }
}
