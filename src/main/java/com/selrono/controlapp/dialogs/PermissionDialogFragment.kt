package com.selrono.controlapp.dialogs

import android.app.Activity
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle
import android.widget.Button
import com.selrono.controlapp.R

/**
 * Used to show a dialog about a runtime permission the user has denied.
 * The positive option notifies the registered listener.
 */
class PermissionDialogFragment : MessageDialogFragment() {

    companion object {

        private val TAG = PermissionDialogFragment::class.java.simpleName

        /**
         * Held in the companion, so one listener is shared by every instance. Each newInstance
         * call replaces it, even when no new dialog is shown.
         */
        var listener: PermissionDialogClickListener? = null

        /**
         * Construct a dialog with the supplied arguments, add it to the fragment manager,
         * and return a reference to the dialog, or null if a dialog is already active.
         */
        fun newInstance(activity: Activity, clazz: Class<PermissionDialogFragment>, listener: PermissionDialogClickListener, message: String, title: String): PermissionDialogFragment? {
            val fragmentManager: FragmentManager = activity.fragmentManager
            // Set before the isActive check, so an already showing dialog will notify this newer
            // listener on a positive click.
            this.listener = listener

            return if (!isActive(fragmentManager)) {
                val args = Bundle()
                args.putString("extra_title", title)
                args.putString("extra_message", message)
                val dialog = DialogFragment.instantiate(activity, clazz.name, args) as PermissionDialogFragment
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Savant_Theme_DimmedDialog)
                dialog.show(fragmentManager, TAG)
                fragmentManager.executePendingTransactions() // Needed so isActive can be called immediately after showing dialog
                dialog
            } else {
                null
            }
        }
    }

    override fun onPositive(view: Button?) {
        super.onPositive(view)
        // Reads the shared listener at click time, so whichever listener was registered last is
        // notified.
        listener?.onPositiveClicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    interface PermissionDialogClickListener {
        fun onPositiveClicked()
    }
}
