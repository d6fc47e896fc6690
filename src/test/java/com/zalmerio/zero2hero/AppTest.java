package com.zalmerio.zero2hero;

import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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
}
