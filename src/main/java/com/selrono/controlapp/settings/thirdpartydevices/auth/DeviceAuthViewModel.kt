/*
 * Loads the vendor's authorization URL into the state and passes on that vendor's auth events as
 * one-off Authorized or Unauthorized messages. Both streams start in init.
 */
package com.selrono.controlapp.settings.thirdpartydevices.auth

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class DeviceAuthViewModel(
    initialState: DeviceAuthViewState,
    arguments: DeviceAuthArgs,
    deviceModel: ThirdPartyDevicesModel
) : BaseViewModelArgs<DeviceAuthViewState, DeviceAuthArgs>(initialState, arguments) {

    /**
     * These results are sent through sendMessage as single events, not stored in the view state.
     */
    sealed class Message {
        object Authorized : Message()
        object Unauthorized : Message()
    }

    val vendor = arguments.vendor

    init {
        logStateChanges()

        // Only the authUrl field of the vendor status is kept, and execute stores it in the
        // state's authUrl as an Async.
        deviceModel.getVendorStatus(vendor).map { it.authUrl }
            .execute { copy(authUrl = it) }

        // Each event becomes exactly one message, chosen by its isAuthorized flag.
        deviceModel.observeAuthEvents(vendor)
            .subscribe { event ->
                if (event.isAuthorized) {
                    sendMessage(Message.Authorized)
                } else {
                    sendMessage(Message.Unauthorized)
                }
            }
            .disposeOnClear()
    }

    class Factory(private val deviceModel: Provider<ThirdPartyDevicesModel>): InjectableViewModelFactory<DeviceAuthViewModel, DeviceAuthViewState, DeviceAuthArgs> {
        override fun create(
            initialState: DeviceAuthViewState,
            arguments: DeviceAuthArgs?
        ): DeviceAuthViewModel {
            // arguments!! throws when the factory gets no arguments.
            return DeviceAuthViewModel(initialState, arguments!!, deviceModel.get())
        }
    }
}
