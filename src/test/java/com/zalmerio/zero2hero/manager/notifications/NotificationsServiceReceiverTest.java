/*
 * Schedules the daily-bonus notification a minute ahead, fires the alarm at once instead of
 * waiting, and counts the notifications posted. With no setting stored, one notification is
 * expected; with notifications turned off in preferences, none is.
 */
package com.zalmerio.zero2hero.manager.notifications;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily-bonus alarm, as DailyBonusManager schedules it, delivered to the receiver while the
 * app is in the background.
 */
public class NotificationsServiceReceiverTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmPostsTheNotificationWhenEnabled() throws Exception {
        assertEquals(1, postedAfterAlarm());
    }

    @Test
    public void alarmPostsNothingWhenDisabled() throws Exception {
        SharedPrefsHelper.setBoolean(app, SharedPrefsHelper.NOTIFICATIONS_ENABLED, false);
        assertEquals(0, postedAfterAlarm());
    }

    private int postedAfterAlarm() throws Exception {
        NotificationsManager.Companion.getInstance().scheduleDailyBonusNotification(app, 60_000L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // send() delivers the alarm's PendingIntent directly, so no clock has to be advanced; the
        // looper run after it lets the receiver handle the delivery.
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }
}
