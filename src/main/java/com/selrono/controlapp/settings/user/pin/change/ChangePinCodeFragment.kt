/*
 * Runs a PIN-change screen by turning ChangePinCodeViewModel state into view updates. Digits,
 * deletions and passwords arrive through the base class's input hooks and go to the view model. In
 * onCreate, subscriptions redraw the dot indicator, switch between numpad and password entry, and
 * reset hints or push a status dialog as the flow state changes. When a status dialog asks for
 * callbacks, getDialogListener picks them from the current state. The callbacks either send Cancel
 * back to the view model or, on AddSuccess, finish the screen with a positive PinCodeResultArgs.
 */
package com.selrono.controlapp.settings.user.pin.change

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.gridlayout.widget.GridLayout
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.settings.user.pin.BaseEnterCodeFragment
import com.selrono.controlapp.settings.user.pin.PinCodeResultArgs
import com.selrono.style.text.SavantFont
import com.selrono.style.text.SavantFontButton
import com.selrono.uielements.SavantToolbar
import com.selrono.uielements.views.DotView
import com.selrono.uielements.views.PasswordEditText
import com.evrino.mvi.withState
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel

class ChangePinCodeFragment : BaseEnterCodeFragment() {

    internal val viewModel: ChangePinCodeViewModel by viewModel()
    /**
     * Supplies pinLength, which sets how many dots the indicator shows.
     */
    private val pinArgs: ChangePinCodeArgs by args()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These callbacks call requireView, which throws if the fragment has no view when a value
        // is delivered.
        selectSubscribe(viewModel, ChangePinCodeViewState::pinCode) { pinCode ->
            if (pinCode.isEmpty()) {
                // An empty code disables delete and clears every dot in one call, without the
                // per-index loop below.
                requireView().findViewById<TextView>(R.id.buttonDelete).isEnabled = false
                requireView().findViewById<DotView>(R.id.dotIndicator).deactivateAllDots()

            } else {
                requireView().findViewById<TextView>(R.id.buttonDelete).isEnabled = true
                showDotIndicator()

                with(requireView().findViewById<DotView>(R.id.dotIndicator)) {
                    // If the code got shorter, only the surplus dots are turned off; for example,
                    // 4 active dots and a 2-digit code turn off dots 2 and 3. Otherwise every
                    // index up to the code length is turned on, so dots that are already active
                    // are set again.
                    if (activeDotsSize > pinCode.length) {
                        for (i in pinCode.length until activeDotsSize) {
                            deactivateDot(i)
                        }
                    } else {
                        pinCode.forEachIndexed { index, _ -> activateDot(index) }
                    }
                }
            }
        }

        // Entry type decides whether the numpad or the password field is shown.
        selectSubscribe(viewModel, ChangePinCodeViewState::entryType) { type ->
            toggleViewType(type)
        }

        // Each input state dismisses any open status dialog, shows the title, clears the code and
        // sets its own hint. The working, failure and success states instead push the status
        // dialog.
        selectSubscribe(viewModel, ChangePinCodeViewState::state) { state ->
            when (state) {
                is ChangePinCodeState.Verify -> {
                    // Dismiss any active status dialog
                    dismissDialog(ChangePinStatusDialogFragment::class.java)

                    // Toggle on the current title
                    showTitle()

                    // Clear the code and reset the instruction text
                    clearCode()
                    // Verify is the only state that makes the bottom link visible, so switching
                    // between PIN and password entry is offered only while checking the current
                    // credential.
                    setPinCodeHint(R.string.enter_passcode)

                    // Make the bottom link visible
                    requireView().findViewById<TextView>(R.id.bottomLink).visibility = View.VISIBLE
                }

                is ChangePinCodeState.Enter -> {

                    // Dismiss any active status dialog
                    dismissDialog(ChangePinStatusDialogFragment::class.java)

                    // Toggle on the current title
                    showTitle()

                    // Clear the code and reset the instruction text
                    clearCode()
                    // INVISIBLE hides the link but keeps its layout space, so the layout does not
                    // shift.
                    setPinCodeHint(R.string.enter_new_passcode)

                    // Hide the bottom link
                    requireView().findViewById<TextView>(R.id.bottomLink).visibility = View.INVISIBLE
                }

                is ChangePinCodeState.Confirm -> {
                    // Dismiss any active status dialog
                    dismissDialog(ChangePinStatusDialogFragment::class.java)

                    // Toggle on the current title
                    showTitle()

                    // Clear the code and reset the instruction text
                    clearCode()
                    // Confirm does not touch the bottom link, so it keeps the visibility the
                    // previous state left it with.
                    setPinCodeHint(R.string.confirm_new_passcode)
                }

                // Common status dialog states
                is ChangePinCodeState.VerifyingPin,
                is ChangePinCodeState.VerifyPinFailed,
                is ChangePinCodeState.VerifyingPassword,
                is ChangePinCodeState.VerifyPasswordFailed,
                is ChangePinCodeState.ConfirmPinFailed,
                is ChangePinCodeState.AddingPin,
                is ChangePinCodeState.AddFailed,
                is ChangePinCodeState.AddSuccess -> {
                    // The pushed dialog gets its button callbacks from getDialogListener, which
                    // reads the state that is current at that moment.
                    pushDialog(ChangePinStatusDialogFragment::class.java)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupBottomLink()

        // Configure the pin length
        requireView().findViewById<DotView>(R.id.dotIndicator).setDotCount(pinArgs.pinLength)

        // Set password text
        setPasswordHint(R.string.enter_password)
        // Sets the typeface in code rather than relying on the layout.
        requireView().findViewById<PasswordEditText>(R.id.passwordEditText).setTypeface(SavantFont.regular)
    }

    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? {
        // Input states return null, so a dialog shown during them gets no listener.
        return withState(viewModel) { state ->
            when (state.state) {
                is ChangePinCodeState.Verify,
                is ChangePinCodeState.Enter,
                is ChangePinCodeState.Confirm -> null

                is ChangePinCodeState.VerifyingPin,
                is ChangePinCodeState.VerifyPinFailed,
                is ChangePinCodeState.VerifyingPassword,
                is ChangePinCodeState.VerifyPasswordFailed,
                is ChangePinCodeState.ConfirmPinFailed,
                is ChangePinCodeState.AddingPin,
                is ChangePinCodeState.AddFailed -> object : StatusDialogFragment.Listener {
                    override fun dialogPositiveClicked() {
                        // Positive, negative and cancel all send the same Cancel action, so every
                        // way out of a failure or in-progress dialog is handled alike.
                        viewModel.consumeAction(ChangePinCodeAction.Cancel)
                    }

                    override fun dialogNegativeClicked() {
                        viewModel.consumeAction(ChangePinCodeAction.Cancel)
                    }

                    override fun dialogCancelled() {
                        viewModel.consumeAction(ChangePinCodeAction.Cancel)
                    }
                }

                is ChangePinCodeState.AddSuccess -> object : StatusDialogFragment.Listener {
                    override fun dialogPositiveClicked() {
                        // Success finishes with a result of true whether the user confirms,
                        // cancels or the dialog closes itself. No negative-click callback is
                        // overridden here.
                        nav.finishWithResult(PinCodeResultArgs(true))
                    }

                    override fun dialogCancelled() {
                        nav.finishWithResult(PinCodeResultArgs(true))
                    }

                    override fun dialogAutoDismissed() {
                        nav.finishWithResult(PinCodeResultArgs(true))
                    }
                }
            }
        }
    }

    /**
     * The input hooks below only forward to the view model. The view then updates through the
     * pinCode subscription, not directly.
     */
    override fun appendDigit(value: String) {
        viewModel.appendDigit(value)
    }

    override fun removeDigit() {
        viewModel.removeDigit()
    }

    /**
     * Also called by the state subscription on each input state, so the code held by the view
     * model is reset whenever the step changes.
     */
    override fun clearCode() {
        viewModel.clearCode()
    }

    override fun submitPassword(password: String) {
        viewModel.submitPassword(password)
    }

    private fun setupToolbar() {
        with(requireView().findViewById<SavantToolbar>(R.id.toolbar)) {
            // Makes the toolbar the drag handle for slider.
            slider.setDragView(this)

            withLeftText(R.string.cancel, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                    // Every toolbar item goes back, whatever its ButtonType, so the left cancel
                    // text acts as back.
                    nav.goBack()
                }
            })

            withTitle(R.string.passcode)
            withSurTitle(R.string.update)
        }
    }

    private fun setupBottomLink() {
        with(requireView().findViewById<TextView>(R.id.bottomLink)) {
            // Adds the underline flag with OR, keeping the paint flags already set.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        requireView().findViewById<TextView>(R.id.bottomLink).setOnClickListener {
            // The view model decides the new entry type, and the view follows through the
            // entryType subscription.
            viewModel.consumeAction(ChangePinCodeAction.SwitchType)
        }
    }

    /**
     * The two branches are mirror images: each shows one input group, hides the other and relabels
     * the bottom link to match.
     */
    private fun toggleViewType(entryType: ChangePinCodeEntryType) {
        when (entryType) {
            ChangePinCodeEntryType.PIN -> {
                requireView().findViewById<GridLayout>(R.id.pinNumpad).visibility = View.VISIBLE
                requireView().findViewById<ViewAnimator>(R.id.titleSwitcher).visibility = View.VISIBLE
                requireView().findViewById<PasswordEditText>(R.id.passwordEditText).visibility = View.GONE
                requireView().findViewById<SavantFontButton>(R.id.passwordSubmitButton).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.bottomLink).setText(R.string.forgot_pin)
            }

            ChangePinCodeEntryType.PASSWORD -> {
                requireView().findViewById<GridLayout>(R.id.pinNumpad).visibility = View.GONE
                requireView().findViewById<ViewAnimator>(R.id.titleSwitcher).visibility = View.GONE
                requireView().findViewById<PasswordEditText>(R.id.passwordEditText).visibility = View.VISIBLE
                // Focus goes to the field as soon as it appears, so the user can type the password
                // right away.
                requireView().findViewById<PasswordEditText>(R.id.passwordEditText).requestFocus()
                requireView().findViewById<SavantFontButton>(R.id.passwordSubmitButton).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.bottomLink).setText(R.string.forgot_password)
            }
        }
    }
}
