/*
 * Declares the dialog, alert and root-view operations that screens and dialogs call on a host
 * activity, with get() exposing the activity itself.
 */
package com.zalmerio.zero2hero.view.base.activity

import android.app.DialogFragment
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.zalmerio.zero2hero.manager.PackType
import com.zalmerio.zero2hero.view.tutorial.TutorialOverlay

interface BaseActivityInterface {
    /**
     * Implementations inherit these default arguments, so showStarterPack() shows the variant that
     * is not an offer.
     */
    fun showStarterPack(offer: Boolean = false)
    fun showUpgradePack(type: PackType, offer: Boolean = false)
    fun showFragment(fragment: DialogFragment, tag: String)
    fun showAlertWithText(text: Int, positive: Boolean)
    fun showAlert(title: String, message: String, actionTitle: String, onAction: Runnable?, hasCancelButton: Boolean)
    fun getRootView(): View?
    fun setTutorialOverlay(tutorialOverlay: TutorialOverlay)
    fun showPromoDialog()
    fun get(): AppCompatActivity
}
