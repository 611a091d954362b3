/*
 * Shows the progress and outcome of a PIN change as a status dialog, driven by the state held in a
 * view model it reads from its parent. In onCreate it subscribes to the state property of
 * ChangePinCodeViewState. Each state it handles sets the inherited status, a title, an optional
 * subtitle and exactly one visible button. Loading states show a cancel button, and failure states
 * show an error title with a reason and an OK button. The success state shows OK and schedules the
 * dialog to close, while all view lookups go through getters that read the fragment's current view
 * on each access.
 */
package com.selrono.controlapp.settings.user.pin.change

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.controlapp.framework.StatusDialogFragment.Status
import com.selrono.style.text.SavantFontButton
import com.evrino.mvi.extensions.parentViewModel

class ChangePinStatusDialogFragment : StatusDialogFragment() {

    /**
     * The view model is resolved through the parentViewModel delegate rather than created here, so
     * the states shown are those driven by whatever owns the PIN change flow.
     */
    private val viewModel: ChangePinCodeViewModel by parentViewModel()

    /**
     * Each getter calls findViewById on view!! at every read, so no reference is cached, and any
     * read while the fragment has no view throws a NullPointerException.
     */
    private val titleTextView: TextView
        get() = view!!.findViewById(R.id.titleTextView)

    private val subtitleTextView: TextView
        get() = view!!.findViewById(R.id.subtitleTextView)

    private val negativeButton: TextView
        get() = view!!.findViewById(R.id.negativeButton)

    /**
     * The positive button is typed as SavantFontButton, while the negative one only needs to be a
     * TextView because just its text and visibility are set.
     */
    private val positiveButton: SavantFontButton
        get() = view!!.findViewById(R.id.positiveButton)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The block runs with the selected state value. States that match no branch fall into the
        // empty else and leave the dialog exactly as the previous state left it.
        selectSubscribe(viewModel, ChangePinCodeViewState::state) { state ->
            when (state) {
                is ChangePinCodeState.VerifyingPin -> {
                    // Every branch sets the title, the subtitle and both buttons explicitly
                    // because the same views are reused across states. Skipping one would leave
                    // text or visibility from an earlier state, for example a cancel button still
                    // showing over an error.
                    status = Status.LOADING
                    with(titleTextView) {
                        visibility = View.VISIBLE
                        text = getString(R.string.verifying_passcode)
                    }
                    subtitleTextView.visibility = View.GONE
                    with(negativeButton) {
                        text = getString(R.string.cancel)
                        visibility = View.VISIBLE
                    }
                    // In the three loading states the positive button is hidden, so cancel is the
                    // only action offered while work is in progress.
                    positiveButton.visibility = View.GONE
                }

                is ChangePinCodeState.VerifyPinFailed -> {
                    // The failure branches differ only in the subtitle string, which names the
                    // reason: invalid passcode, invalid password, mismatched entries or an add
                    // error.
                    status = Status.ERROR
                    with(titleTextView) {
                        text = getString(R.string.error)
                        visibility = View.VISIBLE
                    }
                    with(subtitleTextView) {
                        text = getString(R.string.passcode_not_valid)
                        visibility = View.VISIBLE
                    }
                    with(positiveButton) {
                        text = getString(R.string.ok)
                        visibility = View.VISIBLE
                    }
                    negativeButton.visibility = View.GONE
                }

                is ChangePinCodeState.VerifyingPassword -> {
                    status = Status.LOADING
                    with(titleTextView) {
                        visibility = View.VISIBLE
                        text = getString(R.string.verifying_password)
                    }
                    subtitleTextView.visibility = View.GONE
                    with(negativeButton) {
                        text = getString(R.string.cancel)
                        visibility = View.VISIBLE
                    }
                    positiveButton.visibility = View.GONE
                }

                is ChangePinCodeState.VerifyPasswordFailed -> {
                    status = Status.ERROR
                    with(titleTextView) {
                        text = getString(R.string.error)
                        visibility = View.VISIBLE
                    }
                    with(subtitleTextView) {
                        text = getString(R.string.password_not_valid)
                        visibility = View.VISIBLE
                    }
                    with(positiveButton) {
                        text = getString(R.string.ok)
                        visibility = View.VISIBLE
                    }
                    negativeButton.visibility = View.GONE
                }

                is ChangePinCodeState.ConfirmPinFailed -> {
                    // Reached when the two PIN entries differ. The title stays the generic error
                    // string and the subtitle carries the mismatch message.
                    status = Status.ERROR
                    with(titleTextView) {
                        text = getString(R.string.error)
                        visibility = View.VISIBLE
                    }
                    with(subtitleTextView) {
                        text = getString(R.string.passcode_entries_dont_match)
                        visibility = View.VISIBLE
                    }
                    with(positiveButton) {
                        text = getString(R.string.ok)
                        visibility = View.VISIBLE
                    }
                    negativeButton.visibility = View.GONE
                }

                is ChangePinCodeState.AddingPin -> {
                    status = Status.LOADING
                    with(titleTextView) {
                        visibility = View.VISIBLE
                        text = getString(R.string.adding_passcode)
                    }
                    subtitleTextView.visibility = View.GONE
                    with(negativeButton) {
                        text = getString(R.string.cancel)
                        visibility = View.VISIBLE
                    }
                    positiveButton.visibility = View.GONE
                }
                is ChangePinCodeState.AddFailed -> {
                    status = Status.ERROR
                    with(titleTextView) {
                        text = getString(R.string.error)
                        visibility = View.VISIBLE
                    }
                    with(subtitleTextView) {
                        text = getString(R.string.passcode_add_error)
                        visibility = View.VISIBLE
                    }
                    with(positiveButton) {
                        text = getString(R.string.ok)
                        visibility = View.VISIBLE
                    }
                    negativeButton.visibility = View.GONE
                }
                is ChangePinCodeState.AddSuccess -> {
                    // Success is the only branch that sets Status.SUCCESS and the only one that
                    // closes the dialog on its own.
                    status = Status.SUCCESS
                    with(titleTextView) {
                        text = getString(R.string.success)
                        visibility = View.VISIBLE
                    }
                    with(subtitleTextView) {
                        text = getString(R.string.passcode_added)
                        visibility = View.VISIBLE
                    }
                    with(positiveButton) {
                        text = getString(R.string.ok)
                        visibility = View.VISIBLE
                    }
                    negativeButton.visibility = View.GONE
                    // The close is scheduled with 1500L only after the views are updated, so the
                    // success text is already set when the wait begins, and the OK button stays
                    // visible in the meantime.
                    scheduleClose(1500L)
                }
                else -> {}
            }
        }
    }
}
