/*
 * Declares the game-screen actions a life activity offers: modifier table, warnings with or
 * without an accept callback, name change, ad donation and turning off the tutorial.
 */
package com.zalmerio.zero2hero.view.base.activity

import com.zalmerio.zero2hero.manager.router.Warning
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog

interface LifeActivityInterface {
    fun showModifiersTable(identifier: String)
    fun showWarning(warning: Warning, callback: BaseDialog.OnAcceptListener?)
    fun showWarning(warning: Warning)
    fun showNameChangeDialog()
    fun showDonateForAdDialog()
    fun setNoTutorial()
}
