/*
 * A confirm-code screen whose successful code entry signs the user out and then sends them to the
 * home picker.
 */
package com.selrono.controlapp.settings.user.pin.confirm.signout

import com.selrono.controlapp.notifications.IntentNavigation
import com.selrono.controlapp.settings.user.pin.confirm.ConfirmCodeFragment

class SignoutConfirmCodeFragment : ConfirmCodeFragment() {

    override fun onSuccess() {
        // The logout call is made before navigating, so the home picker is only opened after it
        // returns.
        viewModel.logout()
        IntentNavigation.navigateToHomePicker(requireActivity(), null)
    }
}
