/*
 * Schedules and displays notifications that use a custom layout. Scheduling puts the
 * notification's contents in a Bundle under the companion keys and sets an AlarmManager alarm that
 * broadcasts that Bundle to NotificationsServiceReceiver. showNotification reads the same keys to
 * build the notification, and a tap starts NotificationsService with the nested PENDING_INTENT
 * bundle. One shared instance is exposed through instance.
 */
package com.zalmerio.zero2hero.manager.notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.ZthApplication

class NotificationsManager {
    companion object {
        /**
         * These Bundle keys are shared by the scheduling and showing paths, so both sides must use
         * exactly these names.
         */
        const val NOTIFICATION_ID = "notification_id"
        const val TITLE_TEXT_STRING = "title_text"
        const val MESSAGE_TEXT_STRING = "message_text"
        const val BACKGROUND_RES_ID = "background_res"
        const val IMAGE_RES_ID = "image_res"
        const val REQUIRED_BACKGROUND = "required_background"
        const val PENDING_INTENT = "pending_intent"
        /**
         * Also serves as the daily bonus notification id, so each new megabonus notification
         * replaces the one before it.
         */
        const val MEGABONUS_REQUEST_CODE = 1001
        var NOTIFICATION_CHANNEL_ID = "zth_notifications"
            private set
        /**
         * HOLDER is itself initialized on first access, so only one NotificationsManager is ever
         * created.
         */
        val instance: NotificationsManager by lazy {
            HOLDER.INSTANCE
        }
    }

    private object HOLDER {
        val INSTANCE: NotificationsManager = NotificationsManager()
    }

    private fun createNotificationChannel(context: Context) {
        // Notification channels exist only from Android O. Calling this on every show does not add
        // duplicates, because creating an existing channel id again does not make a second
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name = context.getString(R.string.notification_channel_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Shows the megabonus notification afterDelay milliseconds from now. The nested bundle carries
     * the deep link that a tap will deliver.
     */
    fun scheduleDailyBonusNotification(context: Context, afterDelay: Long) {
        val pendingIntentExtras = Bundle().apply {
            putString("deep_link", "zth://game/megabonus")
        }
        val data =  Bundle().apply {
            putInt(NOTIFICATION_ID, MEGABONUS_REQUEST_CODE)
            putString(TITLE_TEXT_STRING, context.getString(R.string.notif_short_01))
            putString(MESSAGE_TEXT_STRING, context.getString(R.string.notif_full_01))
            putBundle(PENDING_INTENT, pendingIntentExtras)
        }
        scheduleNotification(context, data, pendingIntentExtras, afterDelay)
    }

    /**
     * extras are copied onto the broadcast intent unchanged. afterDelay is in milliseconds and is
     * added to the current wall-clock time.
     */
    fun scheduleNotification(context: Context, extras: Bundle, serviceExtras: Bundle?, afterDelay: Long) {
        val newIntent  = Intent(context, NotificationsServiceReceiver::class.java)
        newIntent.putExtras(extras)
        // Every call uses the fixed request code 777 with FLAG_UPDATE_CURRENT, so all schedules
        // share one PendingIntent and the latest extras replace earlier ones. Setting an alarm on
        // an equal PendingIntent replaces the previous alarm. For example, scheduling A in 10
        // minutes and then B in 5 minutes means only B fires, after 5 minutes.
        val pendingIntent = PendingIntent.getBroadcast(context, 777, newIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP wakes the device. On newer API levels set() is inexact, so the alarm may be
        // delivered somewhat later.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+afterDelay, pendingIntent)
    }

    fun showNotification(context : Context, extras: Bundle){
        createNotificationChannel(context)
        // Without an id there is nothing to post or cancel, so the method does nothing.
        val notificationId = extras.getInt(NOTIFICATION_ID, -1)
        if (notificationId == -1) {
            return
        }
        // Unless REQUIRED_BACKGROUND is explicitly false, the notification is dropped while an app
        // activity is in the foreground.
        if (extras.getBoolean(REQUIRED_BACKGROUND, true)) {
            val application = ZthApplication.getInstance()
            if (application.isCurrentActivityForeground()) {
                return
            }
        }
        val notificationManager = NotificationManagerCompat.from(context)
        // Removes any notification already shown under this id before the new one is posted.
        notificationManager.cancel(notificationId)
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
        builder.setSmallIcon(R.drawable.ic_push_notification)

        val applicationName = context.packageName
        val contentView = RemoteViews(applicationName, R.layout.custom_notification)
        // RemoteViews calls these methods by name on the view with id time, which makes it show a
        // time relative to now.
        contentView.setLong(R.id.time, "setTime", System.currentTimeMillis())
        contentView.setBoolean(R.id.time, "setShowRelativeTime", true)
        contentView.setTextViewText(com.zalmerio.trickygoblins.R.id.titleText, extras.getString(TITLE_TEXT_STRING))
        contentView.setTextViewText(com.zalmerio.trickygoblins.R.id.messageText, extras.getString(MESSAGE_TEXT_STRING))
        // A value of -1 means no resource was supplied, so the bundled default is used. The image
        // below follows the same rule.
        val backgroundId = extras.getInt(BACKGROUND_RES_ID, -1)
        if (backgroundId != -1) {
            contentView.setImageViewResource(R.id.background, backgroundId)
        } else {
            contentView.setImageViewResource(R.id.background, R.drawable.bg_notification_big)
        }
        val imageId = extras.getInt(IMAGE_RES_ID, -1)
        if (imageId != -1){
            contentView.setImageViewResource(R.id.imageView, imageId)
        } else {
            contentView.setImageViewResource(R.id.imageView, R.drawable.icon_app_notification_big)
        }
        builder.setContent(contentView)
        builder.setColor(Color.RED)
        // Tapping does something only when a nested PENDING_INTENT bundle is present. Its extras,
        // such as deep_link, are what NotificationsService receives.
        val pendingIntentExtras = extras.getBundle(PENDING_INTENT)
        if (pendingIntentExtras != null) {
            val intent = Intent(context, NotificationsService::class.java)
            intent.putExtras(pendingIntentExtras)
            // FLAG_ONE_SHOT allows this tap intent to be sent only once.
            val pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
            builder.setContentIntent(pendingIntent)
        }
        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * Removes every notification the app has posted. Alarms that are already scheduled stay in
     * place.
     */
    fun clearNotifications(context: Context) {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancelAll()
    }
}
