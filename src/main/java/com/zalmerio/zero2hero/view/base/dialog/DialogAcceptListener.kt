/*
 * Callbacks that BaseDialogKt's cancel and accept handlers fire before dismissing.
 */
package com.zalmerio.zero2hero.view.base.dialog

interface DialogAcceptListener {
    fun onCancelClick()
    fun onAcceptClick()
}
