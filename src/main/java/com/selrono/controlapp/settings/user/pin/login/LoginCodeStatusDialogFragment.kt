/*
 * Shows an error in this status dialog when the view state it shares with the parent fragment
 * reports a failed PIN or password check. It subscribes in onCreate to the state property of that
 * view state. On either failure it writes into views the dialog already has: an error title, a
 * subtitle naming what was rejected, and an OK button, with the second button hidden. Other states
 * change nothing.
 */
package com.selrono.controlapp.settings.user.pin.login

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.style.text.SavantFontButton
import com.evrino.mvi.extensions.parentViewModel

class LoginCodeStatusDialogFragment : StatusDialogFragment() {

    // Shared with the parent fragment that hosts this dialog
    private val viewModel: LoginCodeViewModel by parentViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each update calls requireView(), so the dialog's view must already exist when a failure
        // state arrives, or the call throws.
        selectSubscribe(viewModel, LoginCodeViewState::state) { state ->
            when (state) {
                is LoginCodeState.VerifyPinFailed -> {
                    status = Status.ERROR
                    requireView().findViewById<TextView>(R.id.titleTextView).apply {
                        text = getString(R.string.error)
                        visibility = View.VISIBLE
                    }
                    requireView().findViewById<TextView>(R.id.subtitleTextView).apply {
                        text = getString(R.string.passcode_not_valid)
                        visibility = View.VISIBLE
                    }
                    // The positive button is looked up as SavantFontButton while the other views
                    // are looked up as TextView.
                    requireView().findViewById<SavantFontButton>(R.id.positiveButton).apply {
                        text = getString(R.string.ok)
                        visibility = View.VISIBLE
                    }
                    // Hiding the negative button leaves OK as the only choice.
                    requireView().findViewById<TextView>(R.id.negativeButton).apply {
                        visibility = View.GONE
                    }
                }
                is LoginCodeState.VerifyPasswordFailed -> {
                    status = Status.ERROR
                    requireView().findViewById<TextView>(R.id.titleTextView).apply {
                        text = getString(R.string.error)
                        visibility = View.VISIBLE
                    }
                    requireView().findViewById<TextView>(R.id.subtitleTextView).apply {
                        text = getString(R.string.password_not_valid)
                        visibility = View.VISIBLE
                    }
                    requireView().findViewById<SavantFontButton>(R.id.positiveButton).apply {
                        text = getString(R.string.ok)
                        visibility = View.VISIBLE
                    }
                    requireView().findViewById<TextView>(R.id.negativeButton).apply {
                        visibility = View.GONE
                    }
                }
                else -> {}
            }
        }
    }
}
