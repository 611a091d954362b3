/*
 * Drives a confirmation screen for a passcode or password: the view model holds the entered pin
 * and a confirmation state, and two subscriptions set up in onCreate mirror them into the dot
 * indicator and into dialogs, navigation and input mode. Digit and password input from the base
 * screen goes straight to the view model. When a status dialog is shown, getDialogListener picks
 * its callbacks from the state at that moment. Failures return to entry through a Cancel action,
 * an invalid user closes the screen with a negative result, and success either pushes the screen
 * from the arguments or finishes with a positive result.
 */
package com.selrono.controlapp.settings.user.pin.confirm

import android.os.Bundle
import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.settings.user.pin.BaseEnterCodeFragment
import com.selrono.controlapp.settings.user.pin.ConfirmCodeResultArgs
import com.selrono.style.text.SavantFont
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_enter_code.*

open class ConfirmCodeFragment : BaseEnterCodeFragment() {

    protected val viewModel: ConfirmCodeViewModel by viewModel()

    private val confirmArgs: ConfirmCodeArgs by args()

    // Open so subclasses can replace success handling; with a screen in the arguments it pushes
    // that screen and then finishes the hosting activity instead of returning a result.
    open fun onSuccess() {
        // Falls back to returning a result when there is no screen to push or no activity to finish
        confirmArgs.screen?.let { screen ->
            nav.pushScreen(screen)
            activity?.finish()
        } ?: nav.finishWithResult(ConfirmCodeResultArgs(true))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handles the Enter Passcode UI updating dot view
        selectSubscribe(viewModel, ConfirmCodeViewState::pinCode) { pinCode ->
            if (pinCode.isNotEmpty()) {
                // Delete is enabled only while at least one digit is entered.
                buttonDelete.isEnabled = true
                showDotIndicator()
                // With 4 active dots and a 3-digit pin, only dot 3 is turned off; with 3 active
                // dots and a 4-digit pin, dots 0 to 3 are activated again, so the indicator always
                // matches the pin length.
                if (dotIndicator.activeDotsSize > pinCode.length) {
                    for (i in pinCode.length until dotIndicator.activeDotsSize) {
                        dotIndicator.deactivateDot(i)
                    }
                } else {
                    for ((i, element) in pinCode.withIndex()) {
                        dotIndicator.activateDot(i)
                    }
                }
            } else {
                // An empty pin, as after clearCode, turns every dot off and disables delete.
                buttonDelete.isEnabled = false
                dotIndicator.deactivateAllDots()
            }
        }

        // Each state change drives the dialog and navigation side of the screen; the pin
        // subscription above only handles the dots.
        selectSubscribe(viewModel, ConfirmCodeViewState::state) { state ->
            when(state) {
                is ConfirmCodeState.Enter -> {
                    // Returning to Enter closes any failure dialog, resets the title, clears the
                    // pin and switches the input to the entry type carried by the state.
                    dismissDialog(ConfirmStatusDialogFragment::class.java)
                    showTitle()
                    clearCode()
                    toggleViewType(state.type)
                }
                is ConfirmCodeState.VerifyingPin, is ConfirmCodeState.VerifyingPassword -> {
                    dismissDialog(ConfirmStatusDialogFragment::class.java)
                }
                is ConfirmCodeState.VerifyPinFailed, is ConfirmCodeState.VerifyPasswordFailed, is ConfirmCodeState.UserNotValid -> {
                    // No listener is passed here; the dialog gets its callbacks through
                    // getDialogListener, which reads the state current at that time.
                    pushDialog(ConfirmStatusDialogFragment::class.java, null)
                }
                is ConfirmCodeState.VerifySuccess -> {
                    onSuccess()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        bottomLink.visibility = View.INVISIBLE
        // The number of dots comes from the arguments and sets how many positions the pin
        // subscription can activate.
        dotIndicator.setDotCount(confirmArgs.pinLength)
        setPinCodeHint(R.string.enter_passcode)
        setPasswordHint(R.string.enter_password)
        passwordEditText.setTypeface(SavantFont.regular)
    }

    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? {
        // The listener is chosen from the current view state, so the same dialog class acts
        // differently for failed verification and an invalid user.
        return withState(viewModel) { viewState ->
            when (viewState.state) {
                is ConfirmCodeState.Enter, is ConfirmCodeState.VerifySuccess -> null
                is ConfirmCodeState.VerifyingPin, is ConfirmCodeState.VerifyingPassword,
                is ConfirmCodeState.VerifyPinFailed, is ConfirmCodeState.VerifyPasswordFailed -> object : StatusDialogFragment.Listener {
                    override fun dialogPositiveClicked() { viewModel.consumeAction(ConfirmCodeAction.Cancel) }
                    override fun dialogNegativeClicked() { viewModel.consumeAction(ConfirmCodeAction.Cancel) }
                    override fun dialogCancelled() { viewModel.consumeAction(ConfirmCodeAction.Cancel) }
                }
                is ConfirmCodeState.UserNotValid -> object : StatusDialogFragment.Listener {
                    // An invalid user always ends the screen with a negative result, whether the
                    // dialog is confirmed, cancelled or dismissed on its own.
                    override fun dialogPositiveClicked() { nav.finishWithResult(ConfirmCodeResultArgs(false)) }
                    override fun dialogCancelled() { nav.finishWithResult(ConfirmCodeResultArgs(false)) }
                    override fun dialogAutoDismissed() { nav.finishWithResult(ConfirmCodeResultArgs(false)) }
                }
            }
        }
    }

    override fun appendDigit(value: String) {
        viewModel.appendDigit(value)
    }

    override fun removeDigit() {
        viewModel.removeDigit()
    }

    override fun clearCode() {
        viewModel.clearCode()
    }

    override fun submitPassword(password: String) {
        viewModel.submitPassword(password)
    }

    //region Private functions

    private fun setupToolbar() {
        // The only toolbar button is the Cancel text, so any toolbar click navigates back.
        toolbar.apply {
            withLeftText(R.string.cancel, true)
            setListener(object: SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                    nav.goBack()
                }
            })
            withTitle(R.string.passcode)
            withSurTitle(R.string.confirm)
        }
    }

    // PIN mode shows the numpad and title and hides the password field; PASSWORD mode does the
    // reverse and focuses the field for typing.
    private fun toggleViewType(entryType: ConfirmCodeEntryType) {
        when(entryType) {
            ConfirmCodeEntryType.PIN -> {
                toolbar.withTitle(R.string.passcode)
                pinNumpad.visibility = View.VISIBLE
                titleSwitcher.visibility = View.VISIBLE
                passwordEditText.visibility = View.GONE
                passwordSubmitButton.visibility = View.GONE
            }
            ConfirmCodeEntryType.PASSWORD -> {
                toolbar.withTitle(R.string.password)
                pinNumpad.visibility = View.GONE
                titleSwitcher.visibility = View.GONE
                passwordEditText.visibility = View.VISIBLE
                passwordEditText.requestFocus()
                passwordSubmitButton.visibility = View.VISIBLE
            }
        }
    }

    //endregion
}
