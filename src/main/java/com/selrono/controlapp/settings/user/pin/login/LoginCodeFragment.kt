/*
 * Runs a login code screen that takes either a numeric PIN or a password, sends every input to
 * LoginCodeViewModel and redraws only from the state it publishes. onCreate sets up two
 * subscriptions: one mirrors the pinCode length onto the dot indicator and delete button, the
 * other resets the screen on Enter and pushes a status dialog on a failed check. onViewCreated
 * sizes the dot row from the pinLength argument. The subscription callbacks call requireView(),
 * which throws if no view is attached when they run.
 */
package com.selrono.controlapp.settings.user.pin.login

import android.os.Bundle
import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.settings.user.pin.BaseEnterCodeFragment
import com.selrono.style.text.SavantFont
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_enter_code.view.*

class LoginCodeFragment : BaseEnterCodeFragment() {

    private val viewModel: LoginCodeViewModel by viewModel()
    private val loginArgs: LoginCodeArgs by args()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectSubscribe(viewModel, LoginCodeViewState::pinCode) { code ->
            if (code.isNotEmpty()) {
                requireView().buttonDelete.isEnabled = true
                showDotIndicator()

                // After removeDigit shrinks the code, dots past its end are switched off, e.g.
                // four active dots and a code of length 3 deactivates only index 3; otherwise dots
                // 0 to length-1 are activated.
                if (requireView().dotIndicator.activeDotsSize > code.length) {
                    for (i in code.length until requireView().dotIndicator.activeDotsSize) {
                        requireView().dotIndicator.deactivateDot(i)
                    }
                } else {
                    code.forEachIndexed { index, _ ->
                        requireView().dotIndicator.activateDot(index)
                    }
                }
            } else {
                // An empty code can't be shortened further, so the delete button is disabled and
                // every dot is cleared.
                requireView().buttonDelete.isEnabled = false
                requireView().dotIndicator.deactivateAllDots()
            }
        }

        selectSubscribe(viewModel, LoginCodeViewState::state) { state ->
            when (state) {
                is LoginCodeState.Enter -> {
                    // Returning to Enter closes any status dialog left from a failed check;
                    // clearCode then empties pinCode through the view model, and the first
                    // subscription clears the dots.
                    dismissDialog(LoginCodeStatusDialogFragment::class.java)
                    requireView().bottomLink.visibility = View.INVISIBLE
                    showTitle()
                    clearCode()
                    toggleViewType(state.type)
                }

                is LoginCodeState.VerifyPinFailed,
                is LoginCodeState.VerifyPasswordFailed -> {
                    requireView().bottomLink.visibility = View.INVISIBLE
                    pushDialog(LoginCodeStatusDialogFragment::class.java)
                }
                else -> {}
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        // The number of dots comes from the navigation arguments, e.g. pinLength 6 draws six dots.
        requireView().dotIndicator.setDotCount(loginArgs.pinLength)
        setPinCodeHint(R.string.enter_passcode)
        setPasswordHint(R.string.enter_password)
        requireView().passwordEditText.setTypeface(SavantFont.regular)
    }

    // No listener exists while entering. During verification and after a failure, the positive,
    // negative and cancel callbacks all send the same Cancel action.
    override fun getDialogListener(dialog: BaseDialogFragment<*>) = withState(viewModel) { state ->
        return@withState when (state.state) {
            is LoginCodeState.Enter -> null
            is LoginCodeState.VerifyingPin,
            is LoginCodeState.VerifyingPassword,
            is LoginCodeState.VerifyPinFailed,
            is LoginCodeState.VerifyPasswordFailed -> object: StatusDialogFragment.Listener {
                override fun dialogPositiveClicked() = viewModel.consumeAction(LoginCodeAction.Cancel)
                override fun dialogNegativeClicked() = viewModel.consumeAction(LoginCodeAction.Cancel)
                override fun dialogCancelled() = viewModel.consumeAction(LoginCodeAction.Cancel)
            }
        }
    }

    // These overrides only forward input to the view model; the screen changes only when the
    // resulting state reaches the subscriptions.
    override fun appendDigit(value: String) = viewModel.appendDigit(value)

    override fun removeDigit() = viewModel.removeDigit()

    override fun clearCode() = viewModel.clearCode()

    override fun submitPassword(password: String) = viewModel.submitPassword(password)

    private fun setupToolbar() {
        requireView().toolbar.withLeftText(R.string.cancel, true)
        requireView().toolbar.setListener(object : SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                // Any toolbar button navigates back; the button type is ignored.
                nav.goBack()
            }
        })

        requireView().toolbar.withTitle(R.string.passcode)
        requireView().toolbar.withSurTitle(R.string.confirm)
    }

    // PIN shows the numpad and title switcher and hides the password field and submit button;
    // PASSWORD does the reverse and requests focus on the field.
    private fun toggleViewType(entryType: LoginCodeEntryType) {
        when (entryType) {
            LoginCodeEntryType.PIN -> {
                requireView().toolbar.withTitle(R.string.passcode)
                requireView().pinNumpad.visibility = View.VISIBLE
                requireView().titleSwitcher.visibility = View.VISIBLE
                requireView().passwordEditText.visibility = View.GONE
                requireView().passwordSubmitButton.visibility = View.GONE
            }
            LoginCodeEntryType.PASSWORD -> {
                requireView().toolbar.withTitle(R.string.password)
                requireView().pinNumpad.visibility = View.GONE
                requireView().titleSwitcher.visibility = View.GONE
                requireView().passwordEditText.visibility = View.VISIBLE
                requireView().passwordEditText.requestFocus()
                requireView().passwordSubmitButton.visibility = View.VISIBLE
            }
        }
    }
}
