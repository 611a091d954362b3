/*
 * Removes a stored passcode by sending keypad digits and passwords to RemovePinCodeViewModel and
 * redrawing the screen from three slices of its view state. The pinCode slice drives the dots and
 * the delete button, entryType swaps the numpad for the password field, and state pushes or
 * dismisses the status dialog. getDialogListener reads the current state, so dialog buttons either
 * send Cancel back to the view model or, after a successful removal, finish the screen with
 * PinCodeResultArgs(false). The subscriptions are made in onCreate, and onViewCreated later sizes
 * the dot indicator from the navigation args.
 */
package com.selrono.controlapp.settings.user.pin.remove

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.settings.user.pin.BaseEnterCodeFragment
import com.selrono.controlapp.settings.user.pin.PinCodeResultArgs
import com.selrono.style.text.SavantFont
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_enter_code.*

class RemovePinCodeFragment : BaseEnterCodeFragment() {

    private val viewModel: RemovePinCodeViewModel by viewModel()
    private val removeArgs: RemovePinCodeArgs by args()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on each change of the entered code, including shrinking after removeDigit and
        // resetting after clearCode.
        selectSubscribe(viewModel, RemovePinCodeViewState::pinCode) { pinCode ->
            when {
                pinCode.isNotEmpty() -> {
                    buttonDelete.isEnabled = true
                    showDotIndicator()

                    // Deactivate dots past the current length, otherwise light one dot per digit
                    if (dotIndicator.activeDotsSize > pinCode.length) {
                        // Example: with 4 active dots and pinCode "12", indices 2 and 3 are
                        // deactivated and dots 0 and 1 stay lit.
                        for (i in pinCode.length until dotIndicator.activeDotsSize)
                            dotIndicator.deactivateDot(i)
                    } else {
                        // Growing or equal length lights every index from 0, so dots already lit
                        // are activated again.
                        pinCode.forEachIndexed { index, _ ->
                            dotIndicator.activateDot(index)
                        }
                    }
                }
                else -> {
                    // An empty code disables delete, so removeDigit cannot be triggered with
                    // nothing to remove.
                    buttonDelete.isEnabled = false
                    dotIndicator.deactivateAllDots()
                }
            }
        }

        selectSubscribe(viewModel, RemovePinCodeViewState::entryType) { type ->
            toggleViewType(type)
        }

        selectSubscribe(viewModel, RemovePinCodeViewState::state) { state ->
            when (state) {
                is RemovePinCodeState.Enter -> {
                    // Returning to Enter closes any status dialog and clears the code through the
                    // view model, and the pinCode subscription then turns all dots off.
                    dismissDialog(RemovePinStatusDialogFragment::class.java)
                    showTitle()
                    clearCode()
                    bottomLink.visibility = View.VISIBLE
                }
                is RemovePinCodeState.Removing -> {
                    pushDialog(RemovePinStatusDialogFragment::class.java)
                    // INVISIBLE hides the switch-type link while keeping its layout space, so the
                    // link cannot be tapped during removal.
                    bottomLink.visibility = View.INVISIBLE
                }
                is RemovePinCodeState.VerifyingPin,
                is RemovePinCodeState.VerifyPinFailed,
                is RemovePinCodeState.VerifyingPassword,
                is RemovePinCodeState.VerifyPasswordFailed,
                is RemovePinCodeState.RemoveFailed,
                is RemovePinCodeState.RemoveSuccess -> pushDialog(RemovePinStatusDialogFragment::class.java)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupBottomLink()

        // The number of dots comes from the pinLength navigation argument, not from the entered
        // code.
        dotIndicator.setDotCount(removeArgs.pinLength)

        setPinCodeHint(R.string.enter_passcode)
        setPasswordHint(R.string.enter_password)

        passwordEditText.setTypeface(SavantFont.regular)
    }

    // The listener is chosen from the state at the moment the dialog asks for it; Enter returns
    // null because no status dialog is shown there.
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? = withState(viewModel) { state ->
        when (state.state) {
            is RemovePinCodeState.Enter -> null
            is RemovePinCodeState.Removing,
            is RemovePinCodeState.VerifyingPin,
            is RemovePinCodeState.VerifyPinFailed,
            is RemovePinCodeState.VerifyingPassword,
            is RemovePinCodeState.VerifyPasswordFailed,
            is RemovePinCodeState.RemoveFailed -> object : StatusDialogFragment.Listener {
                // In every in-progress or failed state, any button press or cancellation sends
                // Cancel to the view model.
                override fun dialogPositiveClicked() { viewModel.consumeAction(RemovePinCodeAction.Cancel) }
                override fun dialogNegativeClicked() { viewModel.consumeAction(RemovePinCodeAction.Cancel) }
                override fun dialogCancelled() { viewModel.consumeAction(RemovePinCodeAction.Cancel) }
            }
            is RemovePinCodeState.RemoveSuccess -> object : StatusDialogFragment.Listener {
                // After success, a positive click, a cancel or an auto-dismiss each finish the
                // screen with the same PinCodeResultArgs(false).
                override fun dialogPositiveClicked() { nav.finishWithResult(PinCodeResultArgs(false)) }
                override fun dialogCancelled() { nav.finishWithResult(PinCodeResultArgs(false)) }
                override fun dialogAutoDismissed() { nav.finishWithResult(PinCodeResultArgs(false)) }
            }
        }
    }

    override fun appendDigit(value: String) {
        // The input hooks of BaseEnterCodeFragment only forward to the view model; the fragment
        // keeps no copy of the code.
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

    // PIN mode shows the numpad and title, and PASSWORD mode shows the text field and submit
    // button; the bottom link text follows the mode.
    private fun toggleViewType(entryType: RemovePinCodeEntryType) {
        when (entryType) {
            RemovePinCodeEntryType.PIN -> {
                pinNumpad.visibility = View.VISIBLE
                titleSwitcher.visibility = View.VISIBLE
                passwordEditText.visibility = View.GONE
                passwordSubmitButton.visibility = View.GONE
                bottomLink.setText(R.string.forgot_pin)
            }
            RemovePinCodeEntryType.PASSWORD -> {
                pinNumpad.visibility = View.GONE
                titleSwitcher.visibility = View.GONE
                passwordEditText.visibility = View.VISIBLE
                // Focus goes to the password field as soon as password mode is shown.
                passwordEditText.requestFocus()
                passwordSubmitButton.visibility = View.VISIBLE
                bottomLink.setText(R.string.forgot_password)
            }
        }
    }

    private fun setupToolbar() {
        slider.setDragView(toolbar)
        toolbar.withLeftText(R.string.cancel, true)
        // Any toolbar event goes back; the listener's arguments are ignored.
        toolbar.setListener { _, _ ->
            nav.goBack()
        }
        toolbar.withTitle(R.string.passcode)
        toolbar.withSurTitle(R.string.remove)
    }

    private fun setupBottomLink() {
        // The OR keeps the existing paint flags and adds underlining.
        bottomLink.paintFlags = bottomLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        bottomLink.setOnClickListener {
            // The view model decides which entry type comes next; the fragment redraws when
            // entryType changes.
            viewModel.consumeAction(RemovePinCodeAction.SwitchType)
        }
    }
}
