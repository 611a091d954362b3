/*
 * Turns the shared confirm-code state into an error dialog. In onCreate it registers a callback
 * with selectSubscribe on the state field of ConfirmCodeViewState, read from a
 * ConfirmCodeViewModel obtained through parentViewModel. When that state is a PIN failure, a
 * password failure or an invalid user, the callback marks the dialog as an error and rewrites its
 * title, subtitle and buttons.
 */
package com.selrono.controlapp.settings.user.pin.confirm

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.style.text.SavantFontButton
import com.evrino.mvi.extensions.parentViewModel

class ConfirmStatusDialogFragment : StatusDialogFragment() {

    /**
     * Each branch below reads this view model's state; none of them writes to it.
     */
    private val viewModel: ConfirmCodeViewModel by parentViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the state property is selected, so other fields of ConfirmCodeViewState do not
        // reach this callback. Every branch dereferences view with !!, so it assumes the dialog's
        // view already exists when a matching state arrives.
        selectSubscribe(viewModel, ConfirmCodeViewState::state) {
            when (it) {
                is ConfirmCodeState.VerifyPinFailed -> {
                    // All three failure branches build the same layout: an error title, a visible
                    // subtitle, one visible OK positive button and a hidden negative button. Only
                    // the subtitle text differs between them.
                    status = Status.ERROR
                    view!!.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.error)
                    view!!.findViewById<TextView>(R.id.titleTextView).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.subtitleTextView).text = getString(R.string.passcode_not_valid)
                    view!!.findViewById<TextView>(R.id.subtitleTextView).visibility = View.VISIBLE
                    view!!.findViewById<SavantFontButton>(R.id.positiveButton).text = getString(R.string.ok)
                    view!!.findViewById<SavantFontButton>(R.id.positiveButton).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.negativeButton).visibility = View.GONE
                }
                is ConfirmCodeState.VerifyPasswordFailed -> {
                    status = Status.ERROR
                    view!!.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.error)
                    view!!.findViewById<TextView>(R.id.titleTextView).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.subtitleTextView).text = getString(R.string.password_not_valid)
                    view!!.findViewById<TextView>(R.id.subtitleTextView).visibility = View.VISIBLE
                    view!!.findViewById<SavantFontButton>(R.id.positiveButton).text = getString(R.string.ok)
                    view!!.findViewById<SavantFontButton>(R.id.positiveButton).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.negativeButton).visibility = View.GONE
                }
                is ConfirmCodeState.UserNotValid -> {
                    status = Status.ERROR
                    view!!.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.error)
                    view!!.findViewById<TextView>(R.id.titleTextView).visibility = View.VISIBLE
                    // The subtitle depends on the entry type: PIN shows the cloud lock error text
                    // and PASSWORD shows the local one.
                    when (it.type) {
                        ConfirmCodeEntryType.PIN -> view!!.findViewById<TextView>(R.id.subtitleTextView).text = getString(R.string.cloud_user_interface_lock_error)
                        ConfirmCodeEntryType.PASSWORD -> view!!.findViewById<TextView>(R.id.subtitleTextView).text = getString(R.string.local_user_interface_lock_error)
                    }
                    view!!.findViewById<TextView>(R.id.subtitleTextView).visibility = View.VISIBLE
                    view!!.findViewById<SavantFontButton>(R.id.positiveButton).text = getString(R.string.ok)
                    view!!.findViewById<SavantFontButton>(R.id.positiveButton).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.negativeButton).visibility = View.GONE
                }
                else -> {}
            }
        }
    }
}
