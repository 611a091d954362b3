/*
 * Runs the screen for adding a passcode by drawing the state of AddPinCodeViewModel. Digit input
 * from the base class goes to the view model, and two subscriptions redraw the dot indicator and
 * switch between the enter, confirm and status-dialog phases. The dialog listener is picked from
 * the state at the moment it is requested. Status-dialog outcomes either send Cancel to the view
 * model or, after success, finish with a positive PinCodeResultArgs.
 */
package com.selrono.controlapp.settings.user.pin.add

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.StatusDialogFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.settings.user.pin.BaseEnterCodeFragment
import com.selrono.controlapp.settings.user.pin.PinCodeResultArgs
import com.selrono.uielements.SavantToolbar
import com.selrono.uielements.views.DotView
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState

class AddPinCodeFragment : BaseEnterCodeFragment() {

    val viewModel: AddPinCodeViewModel by viewModel()
    private val args: AddPinCodeArgs by args()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the delete button and dots in step with the typed digits. For example, going from
        // 4 to 3 digits with 4 active dots deactivates only index 3, while growing to 3 digits
        // activates indices 0 to 2.
        selectSubscribe(viewModel, AddPinCodeViewState::pinCode) {
            if (it.isNotEmpty()) {
                view!!.findViewById<TextView>(R.id.buttonDelete).isEnabled = true
                showDotIndicator()

                // If digits were removed, deactivate the trailing dots.
                if (view!!.findViewById<DotView>(R.id.dotIndicator).activeDotsSize > it.length) {
                    for (index in it.length until view!!.findViewById<DotView>(R.id.dotIndicator).activeDotsSize) {
                        view!!.findViewById<DotView>(R.id.dotIndicator).deactivateDot(index)
                    }

                    // The return skips the activation loop below, so on removal only dots at or
                    // past the new length are touched.
                    return@selectSubscribe
                }

                // Activates every index from 0 to length-1, so dots that are already on are
                // activated again on each added digit.
                for ((actualIndex, _) in it.withIndex()) {
                    view!!.findViewById<DotView>(R.id.dotIndicator).activateDot(actualIndex)
                }
            } else {
                // An empty code leaves nothing to delete, so the button is disabled and every dot
                // cleared.
                view!!.findViewById<TextView>(R.id.buttonDelete).isEnabled = false
                view!!.findViewById<DotView>(R.id.dotIndicator).deactivateAllDots()
            }
        }

        // Listen for state changes
        selectSubscribe(viewModel, AddPinCodeViewState::state) {
            // Enter and Confirm both close the status dialog and reset the code, differing only in
            // the hint. Every other state shows the status dialog.
            when (it) {
                is AddPinCodeState.Enter -> {
                    dismissDialog(AddPinStatusDialogFragment::class.java)
                    showTitle()
                    // Clearing through the view model stops digits typed in the enter phase from
                    // carrying over into the confirm phase.
                    clearCode()
                    setPinCodeHint(R.string.enter_new_passcode)
                }
                is AddPinCodeState.Confirm -> {
                    dismissDialog(AddPinStatusDialogFragment::class.java)
                    showTitle()
                    clearCode()
                    setPinCodeHint(R.string.confirm_new_passcode)
                }
                is AddPinCodeState.ConfirmPinFailed,
                is AddPinCodeState.AddingPin,
                is AddPinCodeState.AddFailed,
                is AddPinCodeState.AddSuccess -> {
                    // All four states share one dialog class; what its buttons do comes from
                    // getDialogListener.
                    pushDialog(AddPinStatusDialogFragment::class.java, null)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        // Setup dot view pin indicators
        this.view!!.findViewById<DotView>(R.id.dotIndicator).dotCount = args.pinLength
    }

    /**
     * Returns null for Enter and Confirm, since no status dialog is shown in those states.
     */
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? = withState(viewModel) {
        when (it.state) {
            is AddPinCodeState.Enter,
            is AddPinCodeState.Confirm -> null
            is AddPinCodeState.ConfirmPinFailed,
            is AddPinCodeState.AddingPin,
            is AddPinCodeState.AddFailed -> {
                object : StatusDialogFragment.Listener {
                    override fun dialogAutoDismissed() { super.dialogAutoDismissed() }

                    override fun dialogPositiveClicked() {
                        // Positive, negative and cancel all send Cancel, so failures and the
                        // adding phase can only be left through the view model.
                        viewModel.consumeAction(AddPinCodeAction.Cancel)
                    }

                    override fun dialogNegativeClicked() {
                        viewModel.consumeAction(AddPinCodeAction.Cancel)
                    }

                    override fun dialogCancelled() {
                        viewModel.consumeAction(AddPinCodeAction.Cancel)
                    }
                }
            }
            is AddPinCodeState.AddSuccess -> {
                object : StatusDialogFragment.Listener {
                    override fun dialogPositiveClicked() {
                        // On success, positive, cancel and auto-dismiss all finish with
                        // PinCodeResultArgs(true); negative keeps the default Listener behaviour.
                        nav.finishWithResult(PinCodeResultArgs(true))
                    }

                    override fun dialogNegativeClicked() { super.dialogNegativeClicked() }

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
     * The code lives in view model state and reaches the dots only through the pinCode
     * subscription.
     */
    override fun appendDigit(value: String) {
        viewModel.appendDigit(value)
    }

    override fun removeDigit() {
        viewModel.removeDigit()
    }

    override fun clearCode() {
        viewModel.clearCode()
    }

    private fun setupToolbar() {
        val host = slider

        // Setup the drag views
        host.setDragView(view!!.findViewById<SavantToolbar>(R.id.toolbar))

        view!!.findViewById<SavantToolbar>(R.id.toolbar).apply {
            withLeftText(R.string.cancel, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                // Any toolbar item, whatever its type, goes back without a result.
                override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) { nav.goBack() }
            })
            withTitle(R.string.passcode)
            withSurTitle(R.string.add)
        }
    }

}
