/*
 * Runs one link or unlink request for a third-party device as soon as the view model is built,
 * picking which from the subtype of its arguments. The outcome goes into the state's status as
 * Success with no value or Fail with the error.
 */
package com.selrono.controlapp.settings.thirdpartydevices.action

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel
import com.evrino.mvi.Fail
import com.evrino.mvi.Success
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class DeviceActionViewModel(
    initialState: DeviceActionViewState,
    arguments: DeviceActionArgs,
    private val deviceModel: ThirdPartyDevicesModel
) : BaseViewModelArgs<DeviceActionViewState, DeviceActionArgs>(initialState, arguments) {

    val vendor = arguments.vendor
    val action = arguments.action

    /**
     * The request starts in init, so each instance sends it once, at construction. Only the two
     * argument subtypes below are handled.
     */
    init {
        when (arguments) {
            is DeviceActionArgs.DeviceLinkActionArgs -> linkDevice(arguments)
            is DeviceActionArgs.DeviceUnlinkActionArgs -> unlinkDevice(arguments)
        }
    }

    /**
     * Linking needs partnerId and componentId besides the vendor. Success(null) is stored because
     * the state records only that the call finished.
     */
    private fun linkDevice(arguments: DeviceActionArgs.DeviceLinkActionArgs) {
        deviceModel.linkDevice(vendor, arguments.partnerId, arguments.componentId)
            .subscribe({
                setState { copy(status = Success(null)) }
            }, {
                setState { copy(status = Fail(it)) }
            })
            .disposeOnClear()
    }

    /**
     * Unlinking sends only the vendor and componentId; the outcome is handled the same way as
     * linking.
     */
    private fun unlinkDevice(arguments: DeviceActionArgs.DeviceUnlinkActionArgs) {
        deviceModel.unlinkDevice(vendor, arguments.componentId)
            .subscribe({
                setState { copy(status = Success(null)) }
            }, {
                setState { copy(status = Fail(it)) }
            })
            .disposeOnClear()
    }

    class Factory(private val deviceModel: Provider<ThirdPartyDevicesModel>): InjectableViewModelFactory<DeviceActionViewModel, DeviceActionViewState, DeviceActionArgs> {
        override fun create(
            initialState: DeviceActionViewState,
            arguments: DeviceActionArgs?
        ): DeviceActionViewModel {
            // arguments!! throws if the factory is called without arguments. Each new view model
            // takes its model from the Provider.
            return DeviceActionViewModel(initialState, arguments!!, deviceModel.get())
        }
    }
}
