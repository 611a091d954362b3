/*
 * Confirmation dialog for unlinking that reuses the base message dialog, labelling its button
 * "unlink" and its link "cancel".
 */
package com.selrono.controlapp.settings.thirdpartydevices.distribution

import android.app.Activity

import com.selrono.controlapp.R
import com.selrono.controlapp.dialogs.MessageDialogFragment

class UnlinkThirdPartyEntityDialog : MessageDialogFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun getButtonLabel(): String {
        return getString(R.string.unlink)
    }
    override fun getLinkLabel(): String? {
        return getString(R.string.cancel)
    }
    companion object {
        fun newInstance(activity: Activity, clazz: Class<*>, title: String, message: String): UnlinkThirdPartyEntityDialog? {
            // The safe cast yields null when the base factory returns something other than this
            // dialog type, so callers must handle null.
            return MessageDialogFragment.newInstance(activity, clazz, title, message) as? UnlinkThirdPartyEntityDialog
        }
    }
}
