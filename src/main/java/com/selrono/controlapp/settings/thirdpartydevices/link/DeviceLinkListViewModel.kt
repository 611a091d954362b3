/*
 * Loads the devices of the vendor given in the arguments and tracks which one the user picks. The
 * load result goes into the state's devices field, and a device whose description equals the
 * argument's device name is preselected. Each change to selectedDevice, whether from that
 * preselection or from updateSelectedItem, is copied into the state so observers can read it
 * there.
 */
package com.selrono.controlapp.settings.thirdpartydevices.link

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.thirdpartydevices.model.OAuthVendorDevice
import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel
import com.selrono.core.data.OAuthVendor
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class DeviceLinkListViewModel(
    initialState: DeviceLinkListViewState,
    arguments: DeviceLinkListArgs,
    deviceModel: ThirdPartyDevicesModel
): BaseViewModelArgs<DeviceLinkListViewState, DeviceLinkListArgs>(initialState, arguments) {

    var selectedDevice: OAuthVendorDevice? = null
        get() = field
        /**
         * The setter is private, so the selection changes only through updateSelectedItem, which
         * keeps the property and the state in step.
         */
        private set(value) {
            field = value
            setState { copy(selectedDevice = value) }
        }

    val vendor: OAuthVendor = arguments.vendor
    val componentId: String = arguments.componentId
    private val deviceName: String = arguments.deviceName

    init {
        logStateChanges()

        execute(deviceModel.getVendorDevices(vendor, false)) {
            // Preselect the device whose description matches the given device name
            it()?.find { device -> device.description == deviceName }?.run {
                // find takes the first match, so the earliest of several devices with the same
                // description wins; if nothing matches or no list has arrived, nothing is
                // selected.
                updateSelectedItem(this)
            }
            copy(devices = it)
        }
    }

    fun updateSelectedItem(item: OAuthVendorDevice) {
        selectedDevice = item
    }

    class Factory(
        private val deviceModel: Provider<ThirdPartyDevicesModel>
    ): InjectableViewModelFactory<DeviceLinkListViewModel, DeviceLinkListViewState, DeviceLinkListArgs> {
        override fun create(
            initialState: DeviceLinkListViewState,
            arguments: DeviceLinkListArgs?
        ): DeviceLinkListViewModel {
            // The !! throws when no arguments are passed, so this view model can only be built
            // with arguments.
            return DeviceLinkListViewModel(initialState, arguments!!, deviceModel.get())
        }
    }
}
