/*
 * Shows the progress and outcome of removing a PIN by turning each removal state from the shared
 * view model into a dialog status, a title, an optional subtitle and one visible button. The three
 * in-progress states (verifying the PIN, verifying the password, removing) show a loading status
 * with Cancel. Each matching failure shows an error message with OK. Success shows a confirmation
 * with OK and then schedules the dialog to close.
 */
package com.selrono.controlapp.settings.user.pin.remove

import android.os.Bundle
import android.widget.TextView
import androidx.core.view.isVisible
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.style.text.SavantFontButton
import com.evrino.mvi.extensions.parentViewModel

class RemovePinStatusDialogFragment: StatusDialogFragment() {
    /**
     * Obtained through the parentViewModel delegate, so the dialog reads the state of that view
     * model instead of keeping its own.
     */
    private val viewModel: RemovePinCodeViewModel by parentViewModel()

    // Views of the status dialog layout, looked up on the fragment's view
    private val titleTextView: TextView
        get() = view!!.findViewById(R.id.titleTextView)
    /**
     * Like the other getters, each read runs findViewById again, and view!! throws if the fragment
     * has no view at that moment.
     */
    private val subtitleTextView: TextView
        get() = view!!.findViewById(R.id.subtitleTextView)
    private val negativeButton: TextView
        get() = view!!.findViewById(R.id.negativeButton)
    private val positiveButton: SavantFontButton
        get() = view!!.findViewById(R.id.positiveButton)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the state property is selected, so each branch runs with the latest state. Every
        // branch sets the visibility of all four views, so moving from one state to another, for
        // example from an error back to verifying, leaves no button or subtitle visible from the
        // earlier state.
        selectSubscribe(viewModel, RemovePinCodeViewState::state) { state ->
            when(state) {
                is RemovePinCodeState.VerifyingPin -> {
                    // In-progress pattern: title shown, subtitle hidden, and only the Cancel
                    // button visible. The subtitle text is not changed because it stays hidden.
                    status = Status.LOADING
                    titleTextView.isVisible = true
                    titleTextView.text = getString(R.string.verifying_passcode)
                    subtitleTextView.isVisible = false

                    negativeButton.text = getString(R.string.cancel)
                    negativeButton.isVisible = true
                    positiveButton.isVisible = false
                }
                is RemovePinCodeState.VerifyPinFailed -> {
                    // Error pattern: title and subtitle both shown, and only the OK button
                    // visible. The same layout is used for the password and removal failures
                    // below, with a different subtitle.
                    status = Status.ERROR
                    titleTextView.text = getString(R.string.error)
                    titleTextView.isVisible = true
                    subtitleTextView.text = getString(R.string.passcode_not_valid)
                    subtitleTextView.isVisible = true

                    positiveButton.text = getString(R.string.ok)
                    positiveButton.isVisible = true
                    negativeButton.isVisible = false
                }
                is RemovePinCodeState.VerifyingPassword -> {
                    // Same loading layout as verifying the PIN, with only the title text changed.
                    status = Status.LOADING
                    titleTextView.isVisible = true
                    titleTextView.text = getString(R.string.verifying_password)
                    subtitleTextView.isVisible = false

                    negativeButton.text = getString(R.string.cancel)
                    negativeButton.isVisible = true
                    positiveButton.isVisible = false
                }
                is RemovePinCodeState.VerifyPasswordFailed -> {
                    status = Status.ERROR
                    titleTextView.text = getString(R.string.error)
                    titleTextView.isVisible = true
                    subtitleTextView.text = getString(R.string.password_not_valid)
                    subtitleTextView.isVisible = true

                    positiveButton.text = getString(R.string.ok)
                    positiveButton.isVisible = true
                    negativeButton.isVisible = false
                }
                is RemovePinCodeState.Removing -> {
                    // Same loading layout again, for the removal request itself.
                    status = Status.LOADING
                    titleTextView.isVisible = true
                    titleTextView.text = getString(R.string.removing_passcode)
                    subtitleTextView.isVisible = false

                    negativeButton.text = getString(R.string.cancel)
                    negativeButton.isVisible = true
                    positiveButton.isVisible = false
                }
                is RemovePinCodeState.RemoveFailed -> {
                    status = Status.ERROR
                    titleTextView.text = getString(R.string.error)
                    titleTextView.isVisible = true
                    subtitleTextView.text = getString(R.string.passcode_remove_error)
                    subtitleTextView.isVisible = true

                    positiveButton.text = getString(R.string.ok)
                    positiveButton.isVisible = true
                    negativeButton.isVisible = false
                }
                is RemovePinCodeState.RemoveSuccess -> {
                    // Uses the same layout as the error branches but with the success status and a
                    // confirmation message.
                    status = Status.SUCCESS
                    titleTextView.text = getString(R.string.success)
                    titleTextView.isVisible = true
                    subtitleTextView.text = getString(R.string.passcode_removed)
                    subtitleTextView.isVisible = true

                    positiveButton.text = getString(R.string.ok)
                    positiveButton.isVisible = true
                    negativeButton.isVisible = false
                    // Asks the base class to close the dialog after 1500L, so the success message
                    // stays on screen briefly without the user pressing OK.
                    scheduleClose(1500L)
                }
                else -> {}
            }
        }
    }
}
