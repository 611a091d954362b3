/*
 * Shows a message dialog whose confirm button reads as revoking access and whose link reads as
 * cancel. The companion factory builds the dialog through the base factory and casts the result to
 * this type.
 */
package com.selrono.controlapp.settings.thirdpartydevices.distribution

import android.app.Activity

import com.selrono.controlapp.R
import com.selrono.controlapp.dialogs.MessageDialogFragment

class DeleteThirdPartyProviderDialog : MessageDialogFragment() {
    companion object {
        fun newInstance(activity: Activity, clazz: Class<*>, title: String, message: String): DeleteThirdPartyProviderDialog? {
            // The as? cast yields null whenever the base factory's result is not a
            // DeleteThirdPartyProviderDialog.
            return MessageDialogFragment.newInstance(activity, clazz, title, message) as? DeleteThirdPartyProviderDialog
        }
    }

    override fun getButtonLabel(): String = getString(R.string.revoke_access_label)

    override fun getLinkLabel(): String = getString(R.string.cancel)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
