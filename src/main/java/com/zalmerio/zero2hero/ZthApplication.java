/*
 * Application subclass that starts the app's services when the process starts and tracks which
 * activity is currently shown. The constructor publishes the instance through getInstance, and
 * attachBaseContext installs MultiDex before onCreate runs. onCreate then initializes Facebook,
 * the Realm database, Adjust, the activity callbacks, Adjust purchase tracking, the Api,
 * AppConfigurator services, social networking and BlurKit, in that order. The registered callbacks
 * keep a weak reference to the last resumed activity, which getCurrentActivity and
 * isCurrentActivityForeground read. onTerminate releases audio, closes services and unregisters
 * the purchase receiver before calling super.
 */
package com.zalmerio.zero2hero;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.zalmerio.zero2hero.manager.AppConfigurator;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.manager.social.SocialNetManager;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.network.Api;
import com.zalmerio.zero2hero.view.modifier.BlurKit;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmSchema;

import java.lang.ref.WeakReference;

public class ZthApplication extends Application
{
    /**
     * Forwards each resume and pause to Adjust so its session tracking follows activity
     * visibility, and remembers the latest resumed activity.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks
    {
        /**
         * Weak so that a finished activity can still be garbage collected; null until the first
         * resume and again after the tracked activity is destroyed.
         */
        WeakReference<Activity>     currentActivity = null;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {

        }

        @Override
        public void onActivityStarted(Activity activity)
        {

        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            Adjust.onResume();

            currentActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity)
        {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            // Clears the reference only when the destroyed activity is the tracked one, so
            // destroying an older activity leaves a newer resumed one in place.
            if (currentActivity != null && currentActivity.get() == activity)
            {
                currentActivity = null;
            }
        }
    }

    private static ZthApplication   instance = null;

    public static ZthApplication getInstance()
    {
        return instance;
    }

    private AdjustLifecycleCallbacks    lifecycleCallbacks;

    public ZthApplication()
    {
        super();

        // Set in the constructor, so getInstance is non-null even before onCreate has finished.
        instance = this;
    }

    public Activity getCurrentActivity()
    {
        // Returns null before onCreate registers the callbacks, before any resume, after the
        // tracked activity is destroyed, or once the weak reference has been cleared.
        if (lifecycleCallbacks != null && lifecycleCallbacks.currentActivity != null)
        {
            return lifecycleCallbacks.currentActivity.get();
        }

        return null;
    }

    public boolean isCurrentActivityForeground()
    {
        Activity activity = getCurrentActivity();

        // Activities that are not AppCompatActivity always count as not in the foreground, even
        // when resumed.
        return activity != null && activity instanceof AppCompatActivity
            && ((AppCompatActivity) activity).getLifecycle().getCurrentState().equals(Lifecycle.State.RESUMED);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The application id is set before sdkInitialize so the SDK starts with it.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // The database is prepared before the services below, so the default Realm configuration
        // already exists when they run.
        setupDb();

        String adjustKey = getString(R.string.adjust_key);

        // BuildConfig.DEBUG selects sandbox or production; with DEBUG false, events go to
        // production.
        Adjust.onCreate(new AdjustConfig(this, adjustKey, BuildConfig.DEBUG ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION));
        lifecycleCallbacks = new AdjustLifecycleCallbacks();

        // Registered after Adjust.onCreate, so the onResume and onPause calls always reach a
        // configured SDK.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        AdjustPurchase.init(new ADJPConfig(adjustKey, BuildConfig.DEBUG ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION));

        // initialize API
        Api.getInstance().configure(this);
        AppConfigurator.getInstance().configureServices(this);

        SocialNetManager.getSharedManager().init(getApplicationContext(), AppEventsLogger.newLogger(this));
        BlurKit.init(this);
    }

    private void setupDb()
    {
        Realm.init(this);

        final int definitionVersion = 2;
        final RealmConfiguration definitionConfig = new RealmConfiguration.Builder()
            .schemaVersion(definitionVersion)
            .build();
        // A DynamicRealm opens the file without model classes, so the stored schema can be
        // inspected even when it no longer matches the current models.
        final DynamicRealm realm = DynamicRealm.getInstance(definitionConfig);
        final RealmSchema schema = realm.getSchema();

        // Databases still holding the legacy model are dropped
        if (schema.contains("SessionModel")) {
            // Realm requires every instance of a file to be closed before deleteRealm can remove
            // it.
            realm.close();
            Realm.deleteRealm(definitionConfig);
        }

        // After the deletion branch the realm is already closed; this closes it on the path where
        // nothing was deleted.
        if (!realm.isClosed()) {
            realm.close();
        }

        final RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
            .schemaVersion(definitionVersion)
            .build();

        // Used by every later Realm.getDefaultInstance call, with the same schema version 2 as the
        // check above.
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);

        // Must happen here, before onCreate, so that classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate()
    {
        AudioManager.getInstance(getApplicationContext()).release();
        AppConfigurator.getInstance().closeServices(this);
        PurchaseManager.getSharedManager(this).unregisterReceiver(this);

        super.onTerminate();
    }
}
