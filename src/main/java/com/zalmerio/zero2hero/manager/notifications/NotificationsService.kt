/*
 * Handles notification taps on the IntentService worker thread and brings the user into the app
 * with the tap's extras. If the application reports a current activity, that activity's class is
 * brought back to the front, but only when it is an AppCompatActivity that is not already resumed.
 * When there is no current activity, MainActivity is started in a new task.
 */
package com.zalmerio.zero2hero.manager.notifications

import android.app.Activity
import android.app.IntentService
import android.content.Intent
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import com.zalmerio.zero2hero.ZthApplication
import com.zalmerio.zero2hero.view.user.MainActivity

class NotificationsService() : IntentService("ZTHNotificationService") {

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null && intent.extras != null) {
            val application = ZthApplication.getInstance()
            val activity : Activity? = application.currentActivity
            if (activity != null) {
                val newIntent = Intent(this, activity.javaClass)
                newIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                // Copies every extra of the incoming intent, including deep_link.
                newIntent.putExtras(intent)
                if (activity is AppCompatActivity) {
                    // The lifecycle is read and the activity started on the main thread rather
                    // than on the worker thread.
                    runInMain(Runnable {
                        val lifecycle = activity.lifecycle
                        if (lifecycle.currentState != Lifecycle.State.RESUMED) {
                            activity.startActivity(newIntent, newIntent.extras)
                        }
                    })
                }
            } else {
                val newIntent = Intent(this, MainActivity::class.java)
                // An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK.
                newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                newIntent.putExtras(intent)
                startActivity(newIntent)
            }
        }
    }
    
    /**
     * Returns at once, and the runnable runs later on the main thread, possibly after
     * onHandleIntent has finished.
     */
    fun runInMain(myRunnable: Runnable) {
        val mainHandler = Handler(this.mainLooper)
        mainHandler.post(myRunnable)
    }
}
