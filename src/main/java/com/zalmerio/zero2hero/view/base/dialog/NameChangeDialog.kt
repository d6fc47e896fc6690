/*
 * Lets the player type a new name for the session's character. Opening the view pauses the shared
 * LifeEngine and plays the window sound. Accept, cancel and dismiss each hide the keyboard and
 * resume the engine. Typed text passes the separator filter and a 255-character cap, and the
 * accept button turns on only once the trimmed text has two or more characters. Accept and cancel
 * act only when the engine has a session, and both set that session's passport_issued flag; only
 * accept renames the character and notifies the listener.
 */
package com.zalmerio.zero2hero.view.base.dialog

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.util.SharedPrefsHelper
import com.zalmerio.zero2hero.util.ViewHelper
import kotlinx.android.synthetic.main.dialog_name_change.view.*

class NameChangeDialog : BaseDialogKt() {
    // Separators allowed between letters; the same one twice in a row is refused, but two
    // different ones, such as an en dash then a hyphen, pass.
    private val specialChars = listOf('–', '-', ' ', '\'', '`')

    // Told after the new name is stored, before the keyboard is hidden and the engine resumes.
    var listener: NameChangeDialogListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LifeEngine.getSharedEngine(activity).pause()
        AudioManager.getInstance(activity).playWindowSound()
        // Starts disabled because the field starts empty; the text watcher below keeps it updated.
        getView().acceptButton.isEnabled = false

        // A missing argument or false keeps the layout's default prompt.
        if (arguments?.getBoolean(IS_NAME_EDITING, false) == true) {
            getView().dialogText.text = activity.resources.getString(R.string.change_name_edit_text)
        }

        // Allows only letters, digits and separators, without doubling a separator
        val inputNameFilter = InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                // Returning an empty string drops the whole inserted chunk, not just the bad
                // character, so pasting 'ab!' inserts nothing.
                if (!Character.isLetterOrDigit(source[i]) && !specialChars.contains(source[i])) {
                    return@InputFilter ""
                }
                // Compares with the previous character of the source, so pasting 'a--b' is refused
                // as a whole.
                if (i > 0 && specialChars.contains(source[i]) && source[i - 1] == source[i]) {
                    return@InputFilter ""
                }
                // Compares with the character already before the cursor, so typing a space right
                // after a space is refused.
                if (dstart > 0 && specialChars.contains(source[i]) && dest[dstart - 1] == source[i]) {
                    return@InputFilter ""
                }
            }
            // Null keeps the input unchanged; the length filter next in the array then caps the
            // field at 255 characters.
            return@InputFilter null
        }

        val maxCharactersInputFilter = InputFilter.LengthFilter(255)
        getView().editName.filters = arrayOf<InputFilter>(inputNameFilter, maxCharactersInputFilter)

        getView().editName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Trimming drops spaces and control characters at both ends, so ' a ' keeps the
                // button off while 'ab' turns it on.
                getView().acceptButton.isEnabled = s.toString().trim { it <= ' ' }.length > 1
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        getView().editName.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // A hardware Enter sends both down and up events and only the down one acts;
                // soft-keyboard actions arrive with a null event and pass.
                if (event != null && event.action != KeyEvent.ACTION_DOWN) {
                    return false
                }
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        // DONE is ignored on an empty field. This checks the raw length, so a lone
                        // separator still passes. SEND accepts only when the accept button is enabled.
                        if (v.text?.length ?: 0 > 0) {
                            onAcceptClicked()
                            return true
                        }
                        return false
                    }
                    EditorInfo.IME_ACTION_SEND -> {
                        if (getView().acceptButton.isEnabled) {
                            onAcceptClicked()
                            return true
                        }
                        return false
                    }
                    else -> return false
                }
            }
        })
        // Posted so focus and the keyboard run after this setup has finished on the UI thread.
        getView().editName.post(Runnable {
            getView().editName.requestFocus()
            ViewHelper.showKeyboard(activity)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_name_change
    }

    override fun onAcceptClicked() {
        val engine = LifeEngine.getSharedEngine(activity)
        val session = engine.session
        session?.let {
            val character = session.character
            // The text is stored as typed, without the trimming the accept check uses.
            character.changeName(getView().editName.text.toString())
            listener?.onNameChange()
            ViewHelper.hideKeyboard(this, getView().editName)
            LifeEngine.getSharedEngine(activity).resume(activity)
            // Keyed by session identifier and set on cancel as well, so it does not mean the name
            // changed.
            SharedPrefsHelper.setBoolean(
                activity,
                "passport_issued_%s".format(session.identifier),
                true
            )
            // Inside the let, so without a session nothing is saved and the dialog stays open.
            super.onAcceptClicked()
        }
    }

    override fun onCancelClicked() {
        val engine = LifeEngine.getSharedEngine(activity)
        val session = engine.session
        session?.let {
            ViewHelper.hideKeyboard(this, getView().editName)
            LifeEngine.getSharedEngine(activity).resume(activity)
            SharedPrefsHelper.setBoolean(
                activity,
                "passport_issued_%s".format(session.identifier),
                true
            )
            super.onCancelClicked()
        }
    }

    // Also resumes the engine, so closing the dialog from code does not leave the game paused.
    override fun dismiss() {
        ViewHelper.hideKeyboard(this, getView().editName)
        LifeEngine.getSharedEngine(activity).resume(activity)
        super.dismiss()
    }

    companion object {
        /**
         * Boolean argument key; true swaps the prompt for the name-editing text.
         */
        val IS_NAME_EDITING = "is_name_editing"
    }
}
