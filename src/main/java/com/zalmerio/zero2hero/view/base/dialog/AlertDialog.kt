/*
 * Shows a message dialog with a title, a body text, an accept label and an optional cancel button,
 * on top of BaseDialogKt's blurred full-screen window. newInstance packs the four values into the
 * fragment arguments. onCreate reads them back into fields, and onViewCreated copies them into the
 * layout.
 */
package com.zalmerio.zero2hero.view.base.dialog

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.view.base.button.TextButton
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView

class AlertDialog : BaseDialogKt() {

    private var title: String? = null
    private var text: String? = null
    private var button: String? = null
    private var hasCancel: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are null only when the dialog is built without newInstance. In that case the
        // texts stay null and the cancel button is hidden.
        arguments?.let {
            title = it.getString(TITLE)
            text = it.getString(MESSAGE)
            button = it.getString(BUTTON)
            hasCancel = it.getBoolean(CANCEL)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<AdaptiveSizeTextView>(R.id.titleText).text = title
        getView()!!.findViewById<AdaptiveSizeTextView>(R.id.messageText).text = text
        // Swallow taps on the dialog body
        getView()!!.findViewById<ConstraintLayout>(R.id.dialog_root).setOnClickListener { }
        // Only the label inside the accept button gets the text, and it is auto-sized to fit.
        getView()!!.findViewById<TextButton>(R.id.acceptButton).label?.let {
            it.text = button
            adjustTextSize(it)
        }

        // GONE removes the cancel button from the layout so it takes no space. With cancel, its
        // label keeps the layout's own text and only gets auto-sizing.
        if (!hasCancel) {
            getView()!!.findViewById<TextButton>(R.id.cancelButton)?.let {
                it.visibility = View.GONE
            }
        } else {
            getView()!!.findViewById<TextButton>(R.id.cancelButton).label?.let {
                adjustTextSize(it)
            }
        }
    }

    /**
     * Uniform auto-size shrinks the text in 1 sp steps from 12 sp down to 1 sp until it fits the
     * view's bounds.
     */
    private fun adjustTextSize(textView: AppCompatTextView) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                textView,
                MIN_FONT_SIZE,
                MAX_FONT_SIZE,
                FONT_GRANULARITY,
                TypedValue.COMPLEX_UNIT_SP
        )
    }

    override fun getLayoutId(): Int  = R.layout.dialog_alert

    companion object {

        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val BUTTON = "button"
        private const val CANCEL = "cancel"

        private const val MIN_FONT_SIZE = 1
        private const val MAX_FONT_SIZE = 12
        private const val FONT_GRANULARITY = 1

        @JvmStatic
        fun newInstance(title: String?, message: String?, actionTitle: String?, hasCancel: Boolean): AlertDialog {
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MESSAGE, message)
            args.putString(BUTTON, actionTitle)
            args.putBoolean(CANCEL, hasCancel)

            val fragment = AlertDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
