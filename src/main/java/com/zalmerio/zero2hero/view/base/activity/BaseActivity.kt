/*
 * Base activity that wires the shared back controls, tells the shared Router about lifecycle
 * changes, pads the root view around display cutouts, and shows alerts and dialog fragments
 * through the activity's fragment manager. Alert callbacks are kept in fields on the activity and
 * handed to a listener that holds them only weakly, so these fields keep them alive until the next
 * alert replaces them. A single ignoreTouch flag serves as a touch guard: touchGuard claims it,
 * and onResume releases it. Purchase-restore results arrive through the listener callbacks and
 * become alerts with only an OK button.
 */
package com.zalmerio.zero2hero.view.base.activity

import android.app.DialogFragment
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.DisplayCutout
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.manager.PackType
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager
import com.zalmerio.zero2hero.manager.router.Router
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.view.base.dialog.AlertDialog
import com.zalmerio.zero2hero.view.base.dialog.CrossPromoDialog
import com.zalmerio.zero2hero.view.base.dialog.DialogAcceptListener
import com.zalmerio.zero2hero.view.game.GameActivityKt
import com.zalmerio.zero2hero.view.game.pack.StarterPackDialog
import com.zalmerio.zero2hero.view.game.pack.UpgradePackDialog
import com.zalmerio.zero2hero.view.tutorial.TutorialOverlay

import java.lang.ref.WeakReference

abstract class BaseActivityKt : ImmersiveActivity(), BaseActivityInterface, PurchaseManager.PurchaseRestoreListener {

    /**
     * Set by touchGuard and cleared by removeTouchGuard, which onResume also calls.
     */
    private var ignoreTouch: Boolean = false

    private var onDialogAccept: Runnable? = null
    private var onDialogCancel: Runnable? = null
    protected var router: Router? = null

    private var tutorialOverlay: TutorialOverlay? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        router = Router.sharedRouter

        // Each back control is optional, so a layout without a given id simply gets no listener.
        // Every back control goes through onBackClicked, so the click sound plays before the back
        // action.
        val backTap = findViewById<View?>(R.id.back_tap_area)
        if (backTap != null) {
            backTap.setOnClickListener { onBackClicked() }
        }

        findViewById<View?>(com.zalmerio.trickygoblins.R.id.back_button)?.setOnClickListener { onBackClicked() }

        findViewById<View?>(R.id.back_tap_area_side)?.setOnClickListener { onBackClicked() }
    }

    override fun onStart() {
        super.onStart()
        router?.activityStarted(this)
        // Cutout insets exist only from API 28, so older devices keep the default background and
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window?.decorView?.setBackgroundColor(getColor(R.color.colorPrimaryDarkResExact))
            // The listener returns the insets unchanged and adjusts nothing when the window
            // reports no cutout.
            getRootView()?.setOnApplyWindowInsetsListener { _, windowInsets ->
                windowInsets.displayCutout?.let(this::adjustForInsets)
                windowInsets
            }
        }
    }

    override fun onStop() {
        super.onStop()
        router?.activityStopped(this)
    }

    override fun onResume() {
        // The router learns of this activity before super.onResume runs. The touch guard is
        // released afterwards, so a tap claimed before the activity was left does not block input
        // after returning.
        router?.setCurrentActivity(this)
        super.onResume()
        removeTouchGuard()
    }

    override fun onPause() {
        // Closes any overlay handed over through setTutorialOverlay before the activity pauses.
        tutorialOverlay?.close()
        super.onPause()
    }

    override fun showAlert(title: String, message: String, actionTitle: String, onAction: Runnable?, hasCancelButton: Boolean) =
        showAlert(title, message, actionTitle, onAction, null, hasCancelButton)

    @JvmOverloads
    fun showAlert(title: String, message: String, actionTitle: String, onAction: Runnable? = null, onCancel: Runnable? = null, hasCancelButton: Boolean = false) {

        onDialogAccept = onAction
        onDialogCancel = onCancel

        val dialog = AlertDialog.newInstance(title, message, actionTitle, hasCancelButton)
        dialog.acceptListener = DialogListener().also { it.configure(onDialogAccept, onDialogCancel) }
        // Once the activity is finishing, no dialog is shown, but the callbacks have still been
        // stored.
        if (!isFinishing)
            dialog.show(fragmentManager, "dialog_alert")
    }

    // Holds the alert callbacks weakly; the activity keeps the strong references.
    private class DialogListener : DialogAcceptListener {

        var onActionRef: WeakReference<Runnable?>? = null
        var onCancelRef: WeakReference<Runnable?>? = null

        fun configure(onAction: Runnable?, onCancel: Runnable?) {
            onActionRef = WeakReference(onAction)
            onCancelRef = WeakReference(onCancel)
        }

        override fun onAcceptClick() {
            onActionRef?.get()?.run()
        }

        override fun onCancelClick() {
            onCancelRef?.get()?.run()
        }
    }

    override fun showFragment(fragment: DialogFragment, tag: String) {
        // A new fragment is skipped while another fragment with the same tag is visible, so
        // repeated taps do not stack duplicates. If the existing fragment is missing or hidden,
        // the new one is shown.
        val oldFragment = fragmentManager.findFragmentByTag(tag)
        if (oldFragment?.isVisible != true) {
            if (!isFinishing)
                fragment.show(fragmentManager, tag)
        }
    }

    override fun showStarterPack(offer: Boolean) = showFragment(StarterPackDialog.newInstance(offer), "dialog_starter_pack")

    override fun showUpgradePack(type: PackType, offer: Boolean) = showFragment(UpgradePackDialog.newInstance(type, offer), "dialog_upgrade_pack")

    protected fun restorePurchases() {
        PurchaseManager.getSharedManager(this).restorePurchases(this)
    }

    protected fun openGame(newGame: Boolean) {
        val intent = Intent(this, GameActivityKt::class.java)
        intent.putExtra("new_game", newGame)
        startActivity(intent)
    }

    override fun onPurchaseRestoreSuccess(purchases: Int) {
        // Any positive count reports success. Zero gets the warning title with the no-purchases
        // message.
        if (purchases > 0) {
            showAlertWithText(R.string.alert_message_purchase_restore_success, true)
        } else {
            showAlertWithText(R.string.alert_message_purchase_restore_none, false)
        }
    }

    override fun onPurchaseRestoreError() {
        showAlertWithText(R.string.alert_message_purchase_restore_error, false)
    }

    override fun showAlertWithText(text: Int, positive: Boolean) {
        // positive picks the success title, otherwise the warning title. The alert has only an OK
        // button and no callback.
        val title = getString(if (positive) R.string.alert_title_success else R.string.alert_title_warning)
        val message = getString(text)
        val actionTitle = getString(R.string.button_title_ok)
        showAlert(title, message, actionTitle)
    }

    /**
     * The default padding uses all four safe insets. Subclasses can override this to treat the top
     * inset differently.
     */
    protected open fun adjustForInsets(displayCutout: DisplayCutout) {
        getRootView()?.setPadding(displayCutout.safeInsetLeft, displayCutout.safeInsetTop,
                displayCutout.safeInsetRight, displayCutout.safeInsetBottom)
    }

    // Returns true while a touch is already being handled; otherwise claims the guard.
    fun touchGuard(): Boolean =
        if (ignoreTouch) true else {
            // Example: the first tap returns false and sets the flag. A second tap returns true
            // until removeTouchGuard runs.
            ignoreTouch = true
            false
        }

    protected fun removeTouchGuard() {
        ignoreTouch = false
    }

    // Reads the guard without claiming it.
    fun isIgnoreTouch(): Boolean = ignoreTouch

    protected fun onBackClicked() {
        AudioManager.getInstance(this).playClickSound()
        onBackPressed()
    }

    override fun get(): AppCompatActivity = this

    /**
     * Null when the layout has no view with this id. In that case the inset listener and the
     * padding are both skipped.
     */
    override fun getRootView(): View? = findViewById(com.zalmerio.trickygoblins.R.id.constraintRoot)

    override fun setTutorialOverlay(tutorialOverlay: TutorialOverlay) {
        this.tutorialOverlay = tutorialOverlay
    }

    override fun showPromoDialog() = showFragment(CrossPromoDialog(), "dialog_cross_promo")
}
