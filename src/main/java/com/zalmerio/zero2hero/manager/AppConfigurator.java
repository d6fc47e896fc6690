/*
 * Sets up app-wide services at startup and unregisters what it registered at shutdown.
 * configureServices runs a fixed sequence: it turns off analytics auto-logging, runs the installer
 * and emulator checks, and writes first-launch preferences. It then validates game data, registers
 * a connectivity receiver that registers the device while no token is stored, and creates the
 * purchase, game and daily bonus singletons. The receiver is kept in a field so closeServices can
 * unregister it. isFirstLaunch only reflects the stored flag after configureServices has run;
 * before that it is false.
 */
package com.zalmerio.zero2hero.manager;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.zalmerio.zero2hero.ZthApplication;
import com.zalmerio.zero2hero.engine.GameData;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.network.Api;
import com.zalmerio.zero2hero.util.AppUtil;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppConfigurator
{
    /**
     * Reported beside VERSION_NAME by infoMessage, giving text that starts "ver. 1.0.0 (2)".
     */
    private static final int CURRENT_APP_VERSION = 2;
    private static final String VERSION_NAME = "1.0.0";
    
    private static volatile AppConfigurator instance;
    /**
     * Private and assigned only inside currentAppType, so once read it holds TRICKY_GOBLINS.
     */
    private static EAppType _appType;
    private ConnectivityReceiver connectivityReceiver;
    private boolean firstLaunch;
    
    
    public boolean isFirstLaunch()
    {
        return firstLaunch;
    }
    
    public static AppConfigurator getInstance() 
    {
        if (instance == null) {
            instance = new AppConfigurator();
        }
        return instance;
    }
    
    /**
     * Falls back lazily to TRICKY_GOBLINS, and nothing else in this class assigns _appType, so
     * every call returns that value.
     */
    public static EAppType currentAppType()
    {
        if (_appType == null) {
            _appType = EAppType.TRICKY_GOBLINS;
        }
        
        return _appType;
    }
    
    public void configureServices(@NonNull Application application)
    {
        Context appContext = application.getApplicationContext();
        
        // Facebook
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        
        if (!AppUtil.isVerifiedInstaller(appContext)) {
            AppManager.recordError("App has unverified installer");
        }
        
        if (AppUtil.isRunOnEmulator()) {
            AppManager.recordError("App is running on emulator");
        }
        
        // Mark last session not ended.
        SharedPrefsHelper.setBoolean(appContext, "should_offer_last_session", true);
        
        // Check first launch and setup default parameters for new installation.
        firstLaunch = SharedPrefsHelper.getBoolean(appContext, "first_launch", true);
        // The in-memory firstLaunch stays true for the rest of the process, while the stored
        // first_launch flag is flipped to false inside the block so the next start reads false.
        if (firstLaunch)
        {
            SharedPrefsHelper.reset(appContext);
            
            // should_offer_last_session is written again after reset so the flag set earlier in
            // this method holds regardless of what reset does.
            SharedPrefsHelper.setBoolean(appContext, "should_offer_last_session", true);
            SharedPrefsHelper.setBoolean(appContext, "first_launch", false);
            SharedPrefsHelper.setBoolean(appContext, "education_completed", false);
            SharedPrefsHelper.setBoolean(appContext, "ads_enabled", true);
        }

        // Load game data from assets
        GameData.validate(appContext);
        
        // Add broadcast receiver for internet connectivity changes.
        connectivityReceiver = new ConnectivityReceiver(isConnected -> {
            if (isConnected) {
                // Register device immediately if token is not received on any previous step.
                String token = AppManager.getSharedManager(appContext).getToken();
                // TextUtils.isEmpty already treats null as empty. The check runs on every
                // connectivity change, so registration is attempted again each time the network
                // comes back while no token is held.
                if (token == null || TextUtils.isEmpty(token)) {
                    registerDevice(appContext);
                }
            }
        });
        // Registered on the application context rather than an activity, so it lasts for the
        // process; closeServices is the matching unregister.
        appContext.registerReceiver(connectivityReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        
        // Init in-app manager
        PurchaseManager.getSharedManager(appContext);
        
        // Init game manager
        GameManager.getSharedManager();
        
        // Init daily bonus manager
        DailyBonusManager.getSharedManager(appContext);
    }
    
    /**
     * Sends the device model as manufacturer and model joined by a space, wrapped with
     * Api.wrapParameters before the request.
     */
    private void registerDevice(@NonNull Context context)
    {
        String deviceModel = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        // Despite the key name, this is the default locale's language code, such as "en"; an empty
        // language falls back to "NON".
        String countryCode = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "NON";
        }

        Map<String, String> params = new HashMap<>();
        params.put("deviceModel", deviceModel);
        params.put("countryCode", countryCode);

        String deviceManifest = Api.wrapParameters(context, params);
        Api.getInstance().registerDevice(context, deviceManifest);
    }
    
    /**
     * Uses Build.DEVICE here, not the Build.MODEL that registerDevice sends, so the two strings
     * can differ for the same device.
     */
    public String infoMessage()
    {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = Build.DEVICE;
        
        return String.format("ver. %s (%d) %s %s", VERSION_NAME, CURRENT_APP_VERSION, manufacturer, model);
    }
    
    public Integer appVersion()
    {
        // Strips the dots and parses the rest: "1.0.0" becomes "100" and yields 100, while a
        // two-digit part such as "1.10.0" would yield 1100.
        return Integer.parseInt(VERSION_NAME.replace(".", ""));
    }
    
    public void closeServices(ZthApplication application)
    {
        // Null when configureServices never ran, in which case nothing is unregistered.
        if (connectivityReceiver != null)
        {
            application.unregisterReceiver(connectivityReceiver);
        }
    }
    
    // region: Inner classes
    public enum EAppType
    {
        CITYMAN,
        COMMUNIST,
        TRICKY_GOBLINS,
        IDLE_DWARFS,
        GOLDY,
    }
    // endregion
}
