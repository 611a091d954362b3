/*
 * Handles a sign-out tap. When locked, it opens the sign-out code confirmation in
 * BaseFragmentActivity; otherwise it asks the fragment to show its confirmation dialog.
 */
package com.selrono.controlapp.home.settings

import android.view.View
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.user.pin.confirm.ConfirmCodeArgs
import com.selrono.controlapp.settings.user.pin.confirm.signout.SignoutConfirmCodeFragment

class HomeSettingsSignOutClickListener(
    private val fragment: HomeSettingsFragment,
    private val isLocked: Boolean
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (isLocked) {
            screen<SignoutConfirmCodeFragment> {
                setActivity<BaseFragmentActivity>()
                // A null screen means no further screen is passed on after confirmation.
                setArguments(ConfirmCodeArgs(screen = null))
            }.startActivity(fragment.requireContext())
        } else {
            fragment.pushSignOutDialog()
        }
    }
}
