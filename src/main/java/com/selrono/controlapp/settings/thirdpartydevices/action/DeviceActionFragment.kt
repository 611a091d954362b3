/*
 * Shows the outcome of a link or unlink request as a status screen. It watches the view model's
 * status and shows a check or an exclamation with title strings chosen by the action. The bottom
 * button is enabled only once the status is complete. The toolbar, the bottom button and the back
 * press all leave by going back to the distribution screen.
 */
package com.selrono.controlapp.settings.thirdpartydevices.action

import android.os.Bundle
import android.view.View

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseStatusFragment
import com.selrono.controlapp.settings.thirdpartydevices.distribution.ThirdPartyDeviceDistributionFragment
import com.selrono.controlapp.settings.thirdpartydevices.list.getStringRes
import com.selrono.style.text.SavantFontButton
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.Fail
import com.evrino.mvi.Success
import com.evrino.mvi.extensions.viewModel

class DeviceActionFragment : BaseStatusFragment() {
    private val viewModel: DeviceActionViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Statuses other than Success and Fail match neither branch, but the button and the
        // loading indicator still update: the button is enabled and loading is hidden only once
        // the status is complete.
        selectSubscribe(viewModel, DeviceActionViewState::status) { status ->
            when (status) {
                is Success -> showSuccess()
                is Fail -> showError()
            }
            this.view!!.findViewById<SavantFontButton>(R.id.bottomButton).isEnabled = status.complete
            showLoading(!status.complete)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        this.view!!.findViewById<SavantFontButton>(R.id.bottomButton).setOnClickListener { close() }
    }

    private fun setupToolbar() {
        view!!.findViewById<SavantToolbar>(R.id.toolbar).withTitle(getToolbarTitle())
        // The sur-title names the vendor through its string resource.
        view!!.findViewById<SavantToolbar>(R.id.toolbar).withSurTitle(viewModel.vendor.getStringRes())
        view!!.findViewById<SavantToolbar>(R.id.toolbar).withLeftIcon(R.drawable.ic_left_48, true)
        view!!.findViewById<SavantToolbar>(R.id.toolbar).setListener { _, _ -> close() }
    }

    /**
     * Returning true consumes the back press so the default handling doesn't run, and close
     * navigates instead.
     */
    override fun onBackPressed(): Boolean {
        close()
        return true
    }

    // Returns to the device distribution screen.
    override fun close() {
        nav.goBack(ThirdPartyDeviceDistributionFragment::class.java.simpleName)
    }

    private fun showSuccess() {
        showPositiveCheck()
        showTitle(R.string.success)
        showSubtitle(getSuccessSubtitle())
        // Only success closes on its own; after an error the screen stays until the user taps the
        // button, the toolbar icon or back.
        scheduleClose()
    }

    private fun showError() {
        showNegativeExclamation()
        showTitle(R.string.error)
        showSubtitle(getErrorSubtitle())
    }

    /**
     * Chooses the string resource from the action derived from the args; the exhaustive when
     * returns a resource ID.
     */
    private fun getToolbarTitle(): Int = when (viewModel.action) {
        DeviceActionArgs.Action.LINK -> R.string.link_a_device
        DeviceActionArgs.Action.UNLINK -> R.string.unlink_a_device
    }

    private fun getSuccessSubtitle(): Int = when (viewModel.action) {
        DeviceActionArgs.Action.LINK -> R.string.link_success_message
        DeviceActionArgs.Action.UNLINK -> R.string.unlink_success_message
    }

    private fun getErrorSubtitle(): Int = when (viewModel.action) {
        DeviceActionArgs.Action.LINK -> R.string.link_failure_message
        DeviceActionArgs.Action.UNLINK -> R.string.unlink_failure_message
    }
}
