/*
 * Shows a message dialog that asks to lock or unlock a video clip, with the title, message and
 * button label picked by the current locked flag. newInstance fills the arguments, stores the
 * listener in a field and shows the dialog, unless a message dialog is already active. A positive
 * click runs the base behaviour and then calls the listener, but only if the listener was set.
 */
package com.selrono.controlapp.services.entry

import android.app.Activity
import android.os.Bundle
import android.widget.Button

import com.selrono.controlapp.R
import com.selrono.controlapp.dialogs.MessageDialogFragment

class ProtectConfirmationDialog : MessageDialogFragment() {

    private lateinit var dialogButtonsListener: MessageDialogFragment.MessageDialogFragmentClickListener
    private var isLocked: Boolean = false

    override fun getButtonLabel(): String {
        // The flag in the arguments wins. The field is the fallback when there are no arguments or
        // the key is absent, so a locked clip shows the unlock label.
        val locked = arguments?.getBoolean("extra_is_locked", isLocked) ?: isLocked
        return getString(if (locked) R.string.button_unlock_video_clip else R.string.button_lock_video_clip)
    }

    override fun getLinkLabel(): String {
        return getString(R.string.cancel)
    }

    override fun onPositive(view: Button?) {
        super.onPositive(view)
        // The listener exists only when the dialog was built through newInstance. Without it, a
        // positive click does only what the base class does.
        if (::dialogButtonsListener.isInitialized) {
            dialogButtonsListener.positiveClick()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = ProtectConfirmationDialog::class.java.simpleName

        fun newInstance(activity: Activity, dialogButtonsListener: MessageDialogFragment.MessageDialogFragmentClickListener, isLocked: Boolean) {
            val fragmentManager = activity.fragmentManager

            // Nothing is shown while another message dialog is active, and the caller gets no
            // signal of this.
            if (MessageDialogFragment.isActive(fragmentManager)) {
                return
            }

            (MessageDialogFragment.newInstanceWithoutStart(activity, ProtectConfirmationDialog::class.java) as ProtectConfirmationDialog).apply {
                // A fresh Bundle replaces any arguments set by newInstanceWithoutStart, and the
                // three keys below are what getButtonLabel and the base dialog read.
                arguments = Bundle()
                arguments.putString("extra_title", activity.getString(if (isLocked) R.string.title_unlock_video_clip else R.string.title_lock_video_clip))
                arguments.putString("extra_message", activity.getString(if (isLocked) R.string.message_unlock_video_clip else R.string.message_lock_video_clip))
                arguments.putBoolean("extra_is_locked", isLocked)
                // The listener is kept in a field, not in the arguments bundle; the flag is kept in both.
                this.dialogButtonsListener = dialogButtonsListener
                this.isLocked = isLocked
            }.show(fragmentManager, TAG)
        }
    }
}
