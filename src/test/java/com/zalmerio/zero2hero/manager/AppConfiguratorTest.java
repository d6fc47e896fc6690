/*
 * Sends a connectivity broadcast with the game's server running and waits until a support key is
 * stored in preferences. It then opens a fresh settings screen and checks that its support key
 * text shows that same key.
 */
package com.zalmerio.zero2hero.manager;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.user.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppConfiguratorTest extends AppTest {

    @Test
    public void onConnectivityTheDeviceKeyIsStoredAndShownInSettings() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The key is written some time after the broadcast, so the looper is run until the key
        // appears rather than being checked once.
        idleUntil(() -> SharedPrefsHelper.getString(app, SharedPrefsHelper.SUPPORT_KEY) != null);

        String key = SharedPrefsHelper.getString(app, SharedPrefsHelper.SUPPORT_KEY);
        assertNotNull(key);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String shown = ((TextView) settings.findViewById(R.id.support_key_text)).getText().toString();
        // The shown text doubles as the failure message, so a mismatch prints what the screen
        // held.
        assertTrue(shown, shown.contains(key));
    }
}
