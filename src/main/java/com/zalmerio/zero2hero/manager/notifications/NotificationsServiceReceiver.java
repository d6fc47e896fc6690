package com.zalmerio.zero2hero.manager.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmerio.zero2hero.util.SharedPrefsHelper;

/**
 * Receives the alarm NotificationsManager schedules and shows its notification, unless the
 * player turned notifications off in the settings.
 */
public class NotificationsServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SharedPrefsHelper.getBoolean(context, SharedPrefsHelper.NOTIFICATIONS_ENABLED, true) && intent.getExtras() != null) {
            NotificationsManager.Companion.getInstance().showNotification(context, intent.getExtras());
        }
    }
}
