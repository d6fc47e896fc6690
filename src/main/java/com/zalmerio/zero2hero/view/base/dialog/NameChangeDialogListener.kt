/*
 * Callback the name dialog uses to report that the character was renamed.
 */
package com.zalmerio.zero2hero.view.base.dialog

interface NameChangeDialogListener {
    fun onNameChange()
}
