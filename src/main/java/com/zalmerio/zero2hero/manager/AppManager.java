/*
 * Holds process-wide app state: the device token persisted under support_key, a countdown to the
 * next full hour, and the cross-promo bonus state persisted as an enum ordinal. The single
 * instance comes from getSharedManager, built with the first context passed. The constructor
 * restores saved values and starts the countdown loop, which broadcasts the formatted remaining
 * time locally as ACTION_CHANGE_DAY_END once a second. checkCrossPromoAppStatus advances the
 * cross-promo state, paying a bonus into the current session once the promoted app is found
 * installed.
 */
package com.zalmerio.zero2hero.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.analytics.Analytics;
import com.zalmerio.zero2hero.manager.crosspromo.CrossPromo;
import com.zalmerio.zero2hero.manager.crosspromo.CrossPromo.BonusState;
import com.zalmerio.zero2hero.manager.router.Router;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppManager
{
    /**
     * Receivers find the formatted countdown text in the extra_value extra.
     */
    public static final transient String ACTION_CHANGE_DAY_END = "com.zalmerio.zero2hero.ACTION_CHANGE_DAY_END";
    
    // Delay for updating special offer time (1 sec)
    private static final long SEC_IN_MS = 1000L;
    /**
     * Used with SEC_IN_MS to split the millisecond difference into whole minutes and leftover
     * seconds.
     */
    private static final long MIN_IN_MS = SEC_IN_MS * 60L;
    
    // Data
    private LocalBroadcastManager broadcastManager;
    private String dayEndTime;
    private String token;
    /**
     * Restored in the constructor and rewritten by every setCrossPromoBonusState call, so memory
     * and preferences stay in step.
     */
    private BonusState crossPromoAppState;
    // Singletons
    private static AppManager sharedManager;
    

    private AppManager(@NonNull Context context)
    {
        // Restore saved device token
        token = SharedPrefsHelper.getString(context, "support_key");

        broadcastManager = LocalBroadcastManager.getInstance(context);
        
        // Restore cross promo state.
        int crossPromoStateRaw = SharedPrefsHelper.getInt(context, "zth_commi_cross_promo_app", -1);
        // -1 means no state was ever saved; otherwise the stored ordinal is mapped back through
        // CrossPromo. Both branches go through the setter, so a restored non-NONE state is logged
        // to analytics again on each start.
        if (crossPromoStateRaw != -1)
        {
            setCrossPromoBonusState(context, CrossPromo.bonusStateForIndex(crossPromoStateRaw));
        }
        else
        {
            setCrossPromoBonusState(context, BonusState.NONE);
        }
        
        // Init functions
        updateSpecialOfferEndTime();
    }
    
    @NonNull
    public static AppManager getSharedManager(@NonNull Context context)
    {
        // The context only matters on the first call; later calls ignore it and return the
        // existing instance.
        if (sharedManager == null)
        {
            sharedManager = new AppManager(context);
        }
        return sharedManager;
    }
    
    /**
     * Rounds the current time up one hour and zeroes minutes and seconds to get the next full
     * hour, then formats the gap. At 14:37:20 the target is 15:00:00 and the gap is 1,360,000 ms,
     * which gives 22 minutes 40 seconds and the text "22 m 40 sec"; with under a minute left only
     * "40 sec" is produced.
     */
    private void updateSpecialOfferEndTime()
    {
        Date today = new Date();
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTime(today);
        c.add(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        long diff = c.getTime().getTime() - today.getTime();

        int minutes = (int) (diff / MIN_IN_MS);
        int secs    = (int) ((diff % MIN_IN_MS) / SEC_IN_MS);

        // showMin is true when there are no whole minutes, and then the minutes part is left out.
        boolean showMin = minutes == 0;
        StringBuilder builder = new StringBuilder();
        if (!showMin) {
            builder.append(minutes).append(" m ");
        }
        builder.append(secs).append(" sec");
        dayEndTime = builder.toString();

        Intent intent = new Intent(ACTION_CHANGE_DAY_END);
        intent.putExtra("extra_value", dayEndTime);
        // Each run broadcasts fresh text and then reposts itself one second later on a Handler, so
        // the loop keeps running once the constructor starts it.
        broadcastManager.sendBroadcast(intent);

        // Schedule updates timer
        new Handler().postDelayed(this::updateSpecialOfferEndTime, SEC_IN_MS);
    }

    public static void recordError(String message) {}


    /**
     * Keeps memory and the support_key preference in step; the constructor reads the same key back
     * on the next start.
     */
    public void setToken(@NonNull Context context, @NonNull String token)
    {
        this.token = token;
        SharedPrefsHelper.setString(context, "support_key", token);
    }
    
    public String getDayEndTime()
    {
        return dayEndTime;
    }
    
    public void setCrossPromoBonusState(@NonNull Context context, @NonNull BonusState bonusState)
    {
        // NONE is stored without an analytics event.
        if (bonusState != BonusState.NONE) {
            Analytics.logEvent(context, Analytics.AnalyticsEvent.ZTH_COMMI_CROSS_PROMO_STATUS, bonusState);
        }
        
        this.crossPromoAppState = bonusState;
        // Stored as the ordinal, so reordering BonusState would change what previously saved
        // values map back to.
        SharedPrefsHelper.setInt(context, "zth_commi_cross_promo_app", crossPromoAppState.ordinal());
    }
    
    public String getToken()
    {
        return token;
    }
    
    /**
     * Only ACCEPTED and NONE lead to any action; every other state falls through to the default
     * branch.
     */
    public void checkCrossPromoAppStatus(boolean intentionally)
    {
        switch (crossPromoAppState)
        {
            case ACCEPTED:
                // The router's current activity supplies the package manager, the session and the
                // reward text.
                Activity activity = Router.getSharedRouter().getActivity();
                
                // Check if cross promo app is installed.
                if (isCrossPromoInstalled(activity.getPackageManager()))
                {
                    Session session = LifeEngine.getSharedEngine(activity).getSession();
                    String prefix   = activity.getString(R.string.cross_promo_reward_text);
                    // The message shows the same CROSS_PROMO_BONUS that the stat update pays.
                    String money    = FormatHelper.money(CrossPromo.CROSS_PROMO_BONUS);
                    String title    = String.format("%s %s <ic_coins>", prefix, money);
                    session.addEventMessage(new Message(activity,
                            title,
                            money,
                            Message.MessageType.POSITIVE));
                    
                    // Update current money stats
                    session.getStat("money_stat").updateValue(activity, (double) CrossPromo.CROSS_PROMO_BONUS);
                    
                    // Moving to COMPLETED sends later calls to the default branch, so the bonus is
                    // paid once.
                    setCrossPromoBonusState(activity, BonusState.COMPLETED);
                }
                break;
            case NONE:
                // The promo dialog is offered only when the caller asks for it explicitly and an
                // activity interface is available.
                if (intentionally)
                {
                    BaseActivityInterface activityInterface = Router.getSharedRouter().getBaseActivityInterface();
                    if (activityInterface != null) {
                        activityInterface.showPromoDialog();
                    }
                }
                break;
            default:
                break;
        }
    }
    
    // region: Helpers
    private boolean isCrossPromoInstalled(@NonNull PackageManager packageManager)
    {
        // getPackageInfo throws NameNotFoundException when the package is not installed, which is
        // turned into false.
        try
        {
            packageManager.getPackageInfo(CrossPromo.INSTANCE.getCrossPromoPackage(), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException ignored) {}

        return false;
    }

    public void registerForRemoteNotifications(@NonNull Context context)
    {

    }
    // endregion
}
