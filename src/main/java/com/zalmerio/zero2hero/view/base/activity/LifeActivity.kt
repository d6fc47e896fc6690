/*
 * Base activity for in-game screens that ties the LifeEngine to the lifecycle. The engine is
 * fetched in onCreate, resumed in onResume, and paused with its session saved in every onPause.
 * Menu, modifier-table and status actions either finish the activity with a result or start
 * another screen. Purchase, warning, name-change and ad-donation dialogs are shown through the
 * fragment manager, with callbacks that reach back into the engine. When the layout contains a
 * status bar pager, that pager takes over the top cutout inset.
 */
package com.zalmerio.zero2hero.view.base.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.DisplayCutout
import android.widget.TextView

import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.engine.session.Session
import com.zalmerio.zero2hero.manager.ads.AdsManager
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager
import com.zalmerio.zero2hero.manager.router.Warning
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog
import com.zalmerio.zero2hero.view.base.dialog.DonateForAdDialog
import com.zalmerio.zero2hero.view.base.dialog.DonateForAdDialogListener
import com.zalmerio.zero2hero.view.base.dialog.NameChangeDialog
import com.zalmerio.zero2hero.view.base.dialog.NameChangeDialogListener
import com.zalmerio.zero2hero.view.base.dialog.WarningDialog
import com.zalmerio.zero2hero.view.game.StatusActivity
import com.zalmerio.zero2hero.view.game.StatusBarController
import com.zalmerio.zero2hero.view.game.StatusBarPager
import com.zalmerio.zero2hero.view.inapp.PurchaseDialog

import java.lang.ref.WeakReference

abstract class LifeActivityKt : BaseActivity(), StatusBarController, LifeActivityInterface {

    /**
     * Only set here, through setNoTutorial. It is read by subclasses.
     */
    protected var noTutorial: Boolean = false

    companion object {
        /**
         * Result extra that showMenu sets to true when it closes this activity.
         */
        const val EXIT_FLAG = "exit"
    }

    @JvmField
    protected var engine: LifeEngine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every engine call below is null-safe, so a null engine turns those calls into no-ops.
        engine = LifeEngine.getSharedEngine(this)
    }

    override fun onPause() {
        // The session is saved on every pause. The router's current activity is cleared before the
        // parent's pause runs.
        engine?.onActivityPause()
        engine?.saveSession(this)
        router?.setCurrentActivity(null)
        super.onPause()
    }

    override fun onResume() {
        engine?.onActivityResume(this)
        super.onResume()
    }

    override fun showModifiersTable(identifier: String) {
        // The activity closes and leaves the identifier pending on the router for whichever screen
        // handles it next.
        finish()
        router?.setPendingModifierIdentifier(identifier)
    }

    override fun setNoTutorial() {
        noTutorial = true
    }

    override fun showMenu() {
        // The session is saved and then unloaded, so it is persisted before it is dropped. The
        // result is RESULT_OK with EXIT_FLAG set to true.
        engine?.saveSession(this)
        engine?.unloadCurrentSession()
        val intent = Intent()
        intent.putExtra(EXIT_FLAG, true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showPurchases() {
        // The engine stays paused while product information loads. Both the success and the
        // failure callback resume it before showing anything.
        engine?.pause()
        PurchaseManager.getSharedManager(this)
            .retrieveProductInformation(Runnable {
                engine?.resume(this)
                AudioManager.getInstance(this).playClickSound()
                showPurchaseDialog()
            }, Runnable {
                engine?.resume(this)
                val errorTitle = getString(R.string.alert_title_error)
                val actionTitle = getString(R.string.button_title_ok)
                val message = "Error retrieving data"
                showAlert(errorTitle, message, actionTitle)
            })
    }

    override fun showCharacterStatus() {
        startActivity(Intent(this, StatusActivity::class.java))
    }

    override fun adjustForInsets(displayCutout: DisplayCutout) {
        // With a status bar pager, the pager handles the top inset and the root view gets 0 top
        // padding. Without a pager, the parent's handling applies.
        val pager = findViewById<StatusBarPager?>(R.id.status_bar_pager)
        if (pager != null) {
            pager.adjustForInsets(displayCutout)
            getRootView()?.setPadding(displayCutout.safeInsetLeft, 0, displayCutout.safeInsetRight, displayCutout.safeInsetBottom)
        } else {
            super.adjustForInsets(displayCutout)
        }
    }

    override fun showModifiersTableIfAble(identifier: String) = showModifiersTable(identifier)

    override fun showWarning(warning: Warning, callback: BaseDialog.OnAcceptListener?) {
        // No warning appears when there is no engine session or once the session is no longer
        // alive.
        val session = engine?.session ?: return
        if (!session.alive()) return
        val dialog = WarningDialog().also {
            it.setListener(callback)
            it.setup(this, warning)
        }
        if (!isFinishing)
            dialog.show(fragmentManager, "dialog_warning")
    }

    override fun showWarning(warning: Warning) = showWarning(warning, null)

    private fun showPurchaseDialog() {
        val dialog = PurchaseDialog()
        // Restore goes through the parent's restorePurchases. The ads button asks the engine's ads
        // manager for a free-money ad.
        dialog.setPurchaseListener(object : PurchaseDialog.OnPurchaseClickListener {
            override fun onRestoreClick() {
                restorePurchases()
            }

            override fun onAdsClick() {
                engine?.getAdsManager(this@LifeActivityKt)?.showFreeMoneyAd()
            }
        })
        showFragment(dialog, "dialog_purchase")
    }

    override fun showNameChangeDialog() {
        val nameText = findViewById<TextView?>(com.zalmerio.trickygoblins.R.id.nameText)
        NameChangeDialog().also {
            // The listener holds the session and the name view weakly. If the engine is null, the
            // session reference wraps null, so a name change sets the text to null.
            it.listener = NameChangeListener(WeakReference(engine?.session), WeakReference(nameText))
            showFragment(it, "dialog_name_change")
        }
    }

    override fun showDonateForAdDialog() {
        DonateForAdDialog().also {
            it.listener = object : DonateForAdDialogListener {
                // The chosen bonus ad type is passed straight to the engine's ads manager.
                override fun onAcceptClick(bonusAdType: AdsManager.AdType) {
                    engine?.getAdsManager(this@LifeActivityKt)?.showMegaBonusRewardedAd(bonusAdType)
                }
            }
            showFragment(it, "dialog_donate_for_ad")
        }
    }

    class NameChangeListener(
        private val session: WeakReference<Session?>,
        private val nameText: WeakReference<TextView?>
    ) : NameChangeDialogListener {

        /**
         * Copies the session character's current name into the view. Nothing is updated once the
         * view has been collected.
         */
        override fun onNameChange() {
            val name = session.get()?.character?.name
            nameText.get()?.text = name
        }
    }
}
