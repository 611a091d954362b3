/*
 * Shows a status dialog that follows the add-PIN flow held in AddPinCodeViewModel. On creation it
 * subscribes to the state field of AddPinCodeViewState. For the four handled states it sets the
 * inherited status, fills the title and subtitle, and shows exactly one of the two buttons; any
 * other state leaves the views as they were. Each view getter calls findViewById on view!!, so it
 * throws if it is read while the fragment has no view.
 */
package com.selrono.controlapp.settings.user.pin.add

import android.os.Bundle
import android.widget.TextView
import androidx.core.view.isVisible
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.style.text.SavantFontButton
import com.evrino.mvi.extensions.parentViewModel

class AddPinStatusDialogFragment : StatusDialogFragment() {

    /**
     * Obtained through parentViewModel rather than created in this fragment, and it is the source
     * of every state shown below.
     */
    private val viewModel: AddPinCodeViewModel by parentViewModel()

    // Views of the status dialog layout, looked up on every access
    private val titleTextView: TextView
        get() = view!!.findViewById(R.id.titleTextView)
    private val subtitleTextView: TextView
        get() = view!!.findViewById(R.id.subtitleTextView)
    private val positiveButton: SavantFontButton
        get() = view!!.findViewById(R.id.positiveButton)
    private val negativeButton: TextView
        get() = view!!.findViewById(R.id.negativeButton)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the state field is selected, so pinCode is never read here.
        selectSubscribe(viewModel, AddPinCodeViewState::state) { state ->
            when (state) {
                is AddPinCodeState.ConfirmPinFailed -> {
                    // A mismatched confirmation shows the error title and subtitle, with only OK
                    // offered and the negative button hidden.
                    status = Status.ERROR
                    titleTextView.text = getString(R.string.error)
                    titleTextView.isVisible = true
                    subtitleTextView.text = getString(R.string.passcode_entries_dont_match)
                    subtitleTextView.isVisible = true
                    positiveButton.text = getString(R.string.ok)
                    positiveButton.isVisible = true
                    negativeButton.isVisible = false
                }
                is AddPinCodeState.AddingPin -> {
                    // While the PIN is being added, the subtitle is hidden and only Cancel is
                    // offered.
                    status = Status.LOADING
                    titleTextView.isVisible = true
                    titleTextView.text = getString(R.string.adding_passcode)
                    subtitleTextView.isVisible = false
                    negativeButton.text = getString(R.string.cancel)
                    negativeButton.isVisible = true
                    positiveButton.isVisible = false
                }
                is AddPinCodeState.AddFailed -> {
                    status = Status.ERROR
                    titleTextView.text = getString(R.string.error)
                    titleTextView.isVisible = true
                    subtitleTextView.text = getString(R.string.passcode_add_error)
                    subtitleTextView.isVisible = true
                    positiveButton.text = getString(R.string.ok)
                    positiveButton.isVisible = true
                    negativeButton.isVisible = false
                }
                is AddPinCodeState.AddSuccess -> {
                    status = Status.SUCCESS
                    titleTextView.text = getString(R.string.success)
                    titleTextView.isVisible = true
                    subtitleTextView.text = getString(R.string.passcode_added)
                    subtitleTextView.isVisible = true
                    positiveButton.text = getString(R.string.ok)
                    positiveButton.isVisible = true
                    negativeButton.isVisible = false

                    // This is the only branch that schedules its own close, passing 1500 to
                    // scheduleClose; the error branches stay open until OK is used.
                    scheduleClose(1500)
                }
                else -> {}
            }
        }
    }
}
