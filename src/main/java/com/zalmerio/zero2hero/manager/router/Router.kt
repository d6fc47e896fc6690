/*
 * Keeps app-wide UI state in one shared Router: the current activity, queued warnings, a stat
 * identifier waiting to be shown and a count of started activities. Activities report start and
 * stop, so the first start resumes purchases, clears notifications and plays music, and the last
 * stop pauses music and purchases. Warnings and the modifiers table are shown only while the
 * current activity is a LifeActivityInterface; otherwise warnings stay queued.
 */
package com.zalmerio.zero2hero.manager.router

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager
import com.zalmerio.zero2hero.manager.notifications.NotificationsManager
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface
import com.zalmerio.zero2hero.view.base.activity.LifeActivityInterface
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog

class Router private constructor() {

    var baseActivityInterface: BaseActivityInterface? = null
    val activity: AppCompatActivity? get() = baseActivityInterface?.get()
    private val warnings = mutableListOf<Warning>()
    private var activeActivities = 0
    val hasActiveActivities get() = activeActivities > 0

    private var pendingStatIdentifier: String? = null

    fun setCurrentActivity(activity: BaseActivityInterface?) {
        baseActivityInterface = activity

        // show pending dialog (if any)
        if (!pendingStatIdentifier.isNullOrEmpty() && activity != null) {
            // The identifier is cleared before the cast, so if the new activity is not a
            // LifeActivityInterface it is dropped rather than kept for a later one.
            val identifier = pendingStatIdentifier!!
            pendingStatIdentifier = null
            val lifeActivity = activity as? LifeActivityInterface ?: return
            lifeActivity.showModifiersTable(identifier)
            lifeActivity.setNoTutorial()
        }
    }

    @Suppress("unused")
    fun addWarning(warning: Warning) {
        addWarnings(listOf(warning))
    }

    fun addWarnings(newWarnings: List<Warning>) {
        warnings.addAll(newWarnings)
        showWarnings()
    }

    fun forceShowWarnings(warning: Warning, callback: BaseDialog.OnAcceptListener?) {
        val lifeActivity =
            baseActivityInterface as? LifeActivityInterface ?: return
        lifeActivity.showWarning(warning, callback)
    }

    fun showWarnings() {
        if (warnings.isNotEmpty() && this.baseActivityInterface is LifeActivityInterface) {
            val lifeActivity = this.baseActivityInterface as LifeActivityInterface
            // Takes the newest warning off the end of the list and shows only that one; older ones
            // wait for the next showWarnings call.
            val warning = warnings.removeAt(warnings.size - 1)
            lifeActivity.showWarning(warning)
        }
    }

    fun activityStarted(context: Context?) {
        activeActivities += 1
        // Acts only on the 0 to 1 change, so calls must pair with activityStopped: two starts and
        // one stop leave 1, and music keeps playing.
        if (activeActivities == 1) {
            PurchaseManager.getSharedManager(context).applicationResumed()
            context?.let {
                NotificationsManager.instance.clearNotifications(it)
            }

            AudioManager.getInstance(context).playMusic()
        }
    }

    fun activityStopped(context: Context?) {
        activeActivities -= 1
        if (activeActivities == 0) {
            AudioManager.getInstance(context).pauseMusic()
            PurchaseManager.getSharedManager(context).applicationPaused()
        }
    }

    fun setPendingModifierIdentifier(statIdentifier: String?) {
        pendingStatIdentifier = statIdentifier
    }

    companion object {
        @JvmStatic
        var sharedRouter: Router? = null
            get() {
                if (field == null) {
                    field = Router()
                }
                return field
            }
            private set
    }
}
