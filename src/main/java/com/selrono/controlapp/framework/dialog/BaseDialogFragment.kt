/*
 * Base for dialog fragments that removes the dialog title and, on each start, sizes and places the
 * window from overridable width, height and gravity. It also finds a typed listener through the
 * parent fragment.
 */
package com.selrono.controlapp.framework.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.evrino.mvi.MviView

abstract class BaseDialogFragment<L> : DialogFragment(), MviView {

    /**
     * Lazy because resources need an attached context; the NONE mode works because it is first
     * read in onStart on the main thread.
     */
    open val dialogWidth by lazy(LazyThreadSafetyMode.NONE) { resources.getDimensionPixelSize(R.dimen.card_width_small) }
    open val dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT
    open val dialogGravity = Gravity.CENTER

    @Suppress("UNCHECKED_CAST")
    protected val listener: L? get() = (parentFragment as? BaseFragment)?.getDialogListener(this) as? L

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // The dialog's content is set as soon as the view exists (androidx fragment 1.3), so the window
    // feature is requested when the dialog is made, before any content.
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onStart() {
        super.onStart()
        // Applied in onStart after the window exists, and assigned back to window.attributes so
        // the changes take effect; this repeats on every start.
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = dialogWidth
            params.height = dialogHeight
            params.gravity = dialogGravity
            window.attributes = params
        }
    }
}
