/*
 * Drives the toolbar's right power button from PowerOffViewModel state, switching between powering
 * off and sleep-timer actions. A subscription keeps the icon and its flag in step with
 * deviceLoaded and isSleepTimerActive. The tap and long-press listeners read the current state
 * through withState and then branch. The branches open the sleep-timer menu, open the duration
 * picker, show an error dialog, or power off and close the activity.
 */
package com.selrono.controlapp.distribution

import android.os.Bundle
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.sleeptimer.PowerOffArgs
import com.selrono.controlapp.sleeptimer.PowerOffViewModel
import com.selrono.controlapp.sleeptimer.PowerOffViewState
import com.selrono.controlapp.sleeptimer.SleepTimerBottomSheetDialog
import com.selrono.controlapp.sleeptimer.SleepTimerDialogFragment
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.views.BaseViewController
import com.evrino.mvi.withState

class PowerOffViewController(
    private val powerOffArgs: PowerOffArgs,
    private val toolbar: SavantToolbar,
    private val viewModel: PowerOffViewModel,
    private val fragment: BaseFragment
) : BaseViewController() {

    init {
        // Re-runs whenever either property changes: a running timer swaps in the sleep-timer icon,
        // and loaded is passed as the icon's second argument.
        selectSubscribe(viewModel, PowerOffViewState::deviceLoaded, PowerOffViewState::isSleepTimerActive) { loaded, isActive ->
            val iconResource = if (isActive) R.drawable.ic_power_sleep_timer_48 else R.drawable.ic_power_48
            toolbar.withRightIcon(iconResource, loaded)
        }

        // Starts with the plain power icon and false, the same values the subscription gives for
        // an unloaded device with no timer.
        toolbar.withRightIcon(R.drawable.ic_power_48, false)
        toolbar.addClickListener { view, type ->
            if (type == SavantToolbar.ButtonType.RIGHT) {
                withState(viewModel) {
                    // A tap opens the menu only when the timer is running and controllable; in
                    // every other case, including a running timer that cannot be controlled, it
                    // powers off.
                    if (it.canControlSleepTimer && it.isSleepTimerActive) {
                        showMenu()
                    } else {
                        powerOff()
                    }
                }
            }
        }

        toolbar.addLongClickListener { view, type ->
            if (type == SavantToolbar.ButtonType.RIGHT) {
                withState(viewModel) {
                    when {
                        // A long press with no running timer offers durations, a running one opens
                        // the menu, and without sleep-timer control it shows the error.
                        it.canControlSleepTimer && !it.isSleepTimerActive -> showDurations()
                        it.canControlSleepTimer && it.isSleepTimerActive -> showMenu()
                        else -> showError()
                    }
                }
            }
        }
    }

    /**
     * The companion tag is passed to showDialogOnce along with the power-off arguments.
     */
    private fun showMenu() = fragment.showDialogOnce<SleepTimerDialogFragment>(POWER_OFF_DIALOG_TAG, powerOffArgs)

    private fun showDurations() = SleepTimerBottomSheetDialog.create(fragment.requireContext(), viewModel).show()

    private fun showError() = fragment.showDialogOnce<SimpleMessageDialogFragment>(
        args = SimpleMessageDialogArgs(
            title = fragment.getString(R.string.sleepTimer_error_title),
            message = fragment.getString(R.string.sleepTimer_error_message),
            positiveButtonText = fragment.getString(R.string.ok)
        )
    )

    /**
     * Sends the power-off request first, then finishes the hosting activity.
     */
    private fun powerOff() {
        viewModel.powerOff()
        fragment.requireActivity().finish()
    }

    companion object {
        /**
         * Dialog tag used only by showMenu.
         */
        const val POWER_OFF_DIALOG_TAG = "logout_dialog"
    }
}
