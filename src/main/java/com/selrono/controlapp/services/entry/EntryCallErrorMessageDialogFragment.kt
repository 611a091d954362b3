/*
 * Defines an error dialog for entry calls that uses the base message dialog, relabeling its link
 * as cancel and its button as try again. After a dismiss, any queued fragment transactions run at
 * once. It is built through the base factory and cast back to this class.
 */
package com.selrono.controlapp.services.entry

import android.app.Activity

import com.selrono.controlapp.R
import com.selrono.controlapp.dialogs.MessageDialogFragment

class EntryCallErrorMessageDialogFragment : MessageDialogFragment() {

    override fun getLinkLabel(): String =
        getString(R.string.cancel)

    override fun getButtonLabel(): String =
        getString(R.string.try_again)

    override fun dismiss() {
        super.dismiss()
        // Runs queued transactions right away so the dialog's removal is applied now instead of
        // later.
        fragmentManager?.executePendingTransactions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity?, title: String, message: String, subMessage: String): EntryCallErrorMessageDialogFragment {
            // The base factory is given this class to build, so casting its result back holds; any
            // other type would throw ClassCastException.
            return MessageDialogFragment.newInstance(
                    activity,
                    EntryCallErrorMessageDialogFragment::class.java,
                    title,
                    message,
                    subMessage
            ) as EntryCallErrorMessageDialogFragment
        }
    }
}
