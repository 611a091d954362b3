/*
 * Shows the devices offered for one vendor, lets the user pick one, and then opens the action
 * screen to link it. The view model drives everything: the subscriptions set up in onCreate push
 * each device list into the adapter, toggle the progress bar, and enable Next only while a device
 * is selected. onViewCreated wires up the toolbar, the buttons and the list. It then fills the
 * adapter from the current state straight away.
 */
package com.selrono.controlapp.settings.thirdpartydevices.link

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.thirdpartydevices.action.DeviceActionArgs
import com.selrono.controlapp.settings.thirdpartydevices.action.DeviceActionFragment
import com.selrono.controlapp.settings.thirdpartydevices.list.getStringRes
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.evrino.mvi.Success
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.*

class DeviceLinkListFragment : BaseFragment() {

    private val viewModel: DeviceLinkListViewModel by viewModel()
    // Built on first use by whichever caller reaches it first, either a subscription or
    // onViewCreated; NONE skips lazy's locking.
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { DeviceLinkListAdapter(this, viewModel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectSubscribe(viewModel, DeviceLinkListViewState::devices) { devices ->
            when (devices) {
                is Success -> {
                    // Invoking the Success yields its list; results that are not Success leave the
                    // adapter's rows as they were.
                    adapter.updateData(devices())
                }
            }

            // Evaluated for every emission of devices, not just Success, so the spinner stays
            // visible until the request completes.
            if (devices.complete) {
                progressBar.hide()
            } else {
                progressBar.show()
            }
        }

        // Keeps Next in step with linkDevice, which does nothing while no device is selected.
        selectSubscribe(viewModel, DeviceLinkListViewState::selectedDevice) { device ->
            positiveButton.isEnabled = device != null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupButtons()

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@DeviceLinkListFragment.context, RecyclerView.VERTICAL, false)
            this.adapter = this@DeviceLinkListFragment.adapter
            addItemDecoration(
                SimpleDividerItemDecoration(
                    requireContext(),
                    R.color.color01shade06,
                    R.dimen.row00025,
                    0,
                    true
                )
            )
        }

        // Fills the list synchronously from the current state when the view is built, instead of
        // waiting for the devices subscription.
        withState(viewModel) { state ->
            (state.devices as? Success)?.let { adapter.updateDataImmediate(it()) }
        }
    }

    private fun setupToolbar() {
        toolbar.withTitle(R.string.link_a_device)
        toolbar.withSurTitle(viewModel.vendor.getStringRes())
        toolbar.withLeftIcon(R.drawable.ic_left_48, true)
        // Both callback arguments are ignored, so any toolbar event navigates back.
        toolbar.setListener { view, type -> activity?.onBackPressed() }
    }

    private fun setupButtons() {
        pinnedButtonContainer.visibility = View.VISIBLE

        positiveButton.text = getString(R.string.next)
        positiveButton.setOnClickListener { linkDevice() }

        negativeButton.text = getString(R.string.cancel)
        negativeButton.setOnClickListener { activity?.onBackPressed() }
    }

    private fun linkDevice() {
        // With no selection there is no navigation; otherwise the action screen gets the vendor,
        // the selected device's partnerId and the componentId.
        viewModel.selectedDevice?.let { selected ->
            nav.pushScreen(screen<DeviceActionFragment> {
                arguments = DeviceActionArgs.DeviceLinkActionArgs(
                    viewModel.vendor,
                    selected.partnerId,
                    viewModel.componentId
                )
            })
        }
    }

}
