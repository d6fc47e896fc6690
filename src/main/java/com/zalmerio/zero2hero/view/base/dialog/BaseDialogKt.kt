/*
 * Base for the app's full-screen dialogs. It draws a blurred snapshot of the activity's root view
 * behind the dialog and keeps the activity's system UI visibility. It also wires the accept,
 * cancel and dismiss views to two handlers, which notify acceptListener and then dismiss.
 * Subclasses supply the layout through getLayoutId and may change the window height through
 * getLayoutHeightParams. The blurred bitmap is created in onCreateDialog and recycled in
 * onDestroyView.
 */
package com.zalmerio.zero2hero.view.base.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface
import com.zalmerio.zero2hero.view.modifier.BlurUtils

abstract class BaseDialogKt : DialogFragment() {

    var acceptListener: DialogAcceptListener? = null

    /**
     * Holds the blurred snapshot from onCreateDialog until onDestroyView recycles it.
     */
    private var backgroundBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogTheme_FullScreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window starts unfocusable and copies the activity's system UI visibility. The
            // show listener later gives focus back once the window is on screen, and
            // updateViewLayout applies the cleared flag to the window that was already added.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

            val decorView = window.decorView
            decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility
            dialog.setOnShowListener {
                // The activity may finish between creation and show, so the flag is cleared only
                // while it is still alive.
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    val manager = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                    manager?.updateViewLayout(window.decorView, window.attributes)
                }
            }

            // The host is cast to BaseActivityInterface, so every host activity must implement it.
            // If no blurred bitmap comes back, a flat blur_overlay color is used instead.
            val rootView = (activity as BaseActivityInterface).getRootView()
            rootView?.isClickable = true
            rootView?.isFocusable = true
            backgroundBitmap = BlurUtils.getBlurredBitmapFrom(rootView)

            if (backgroundBitmap == null) {
                window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.blur_overlay)))
            } else {
                window.setBackgroundDrawable(BitmapDrawable(resources, backgroundBitmap))
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(getLayoutId(), container, false)
        val window = dialog.window
        val params = window?.attributes
        // A dim amount of zero stops the system dim from darkening the blurred background.
        params?.dimAmount = 0F
        window?.attributes = params
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(com.zalmerio.trickygoblins.R.id.acceptButton)?.setOnClickListener(fun(_: View) {
            onAcceptClicked()
        })
        // Swallow taps on the dialog body
        view.findViewById<View>(com.zalmerio.trickygoblins.R.id.dialog_root)?.setOnClickListener(fun(_: View) {
        })
        view.findViewById<View>(com.zalmerio.trickygoblins.R.id.cancelButton)?.setOnClickListener(fun(_: View) {
            onCancelClicked()
        })
        view.findViewById<View>(R.id.dismiss)?.setOnClickListener(fun(_: View) {
            onCancelClicked()
        })
    }

    protected abstract fun getLayoutId(): Int

    override fun onStart() {
        super.onStart()
        // Width always fills the screen. Height is MATCH_PARENT unless a subclass overrides
        // getLayoutHeightParams.
        dialog.window?.setLayout(MATCH_PARENT, getLayoutHeightParams())
    }

    protected open fun getLayoutHeightParams(): Int {
        return MATCH_PARENT
    }

    override fun onDestroyView() {
        super.onDestroyView()

        backgroundBitmap?.let {
            // The isRecycled check keeps recycle from running twice on the same bitmap.
            if (!it.isRecycled) {
                it.recycle()
                backgroundBitmap = null
            }
        }
    }

    /**
     * Adds the fragment with a plain transaction. If the manager throws IllegalStateException, for
     * example after the host saved its state, the dialog is not shown and the caller sees no
     * error.
     */
    override fun show(manager: FragmentManager, tag: String) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * The listener is notified first, then the dialog is dismissed. A null listener just
     * dismisses.
     */
    protected open fun onAcceptClicked() {
        acceptListener?.onAcceptClick()
        dialog.dismiss()
    }

    protected open fun onCancelClicked() {
        acceptListener?.onCancelClick()
        dialog.dismiss()
    }
}
