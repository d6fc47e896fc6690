/*
 * Runnable that shows a one-button success alert through activityIf when run, taking its strings
 * from the activity's resources and passing null and false for the last two arguments.
 */
package com.zalmerio.zero2hero.manager.social

import androidx.appcompat.app.AppCompatActivity
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface

class ShareOnAuthAlertRunnable(val activityIf: BaseActivityInterface,
                               val activity: AppCompatActivity): Runnable {

    override fun run() {
        activityIf.showAlert(activity.getString(R.string.alert_title_success),
            activity.getString(R.string.alert_title_success),
            activity.getString(R.string.button_title_ok),
            null, false)
    }
}
