/*
 * Holds the third-party device screen state for one vendor: whether the vendor is authorized, and
 * its device list. On creation, the view model reads authorization from the model and keeps it
 * current from the model's auth events. Each authorized value it receives either starts a device
 * load or clears the list. The Factory gets a new model from its provider for each view model and
 * requires non-null arguments.
 */
package com.selrono.controlapp.settings.thirdpartydevices.distribution

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel
import com.selrono.core.data.OAuthVendor
import com.evrino.mvi.Loading
import com.evrino.mvi.Success
import com.evrino.mvi.Uninitialized
import com.evrino.mvi.di.InjectableViewModelFactory

import io.reactivex.schedulers.Schedulers

import javax.inject.Inject
import javax.inject.Provider

class ThirdPartyDeviceDistributionViewModel(
    initialState: ThirdPartyDeviceDistributionViewState,
    arguments: ThirdPartyDeviceDistributionArgs,
    private val deviceModel: ThirdPartyDevicesModel
) : BaseViewModelArgs<ThirdPartyDeviceDistributionViewState, ThirdPartyDeviceDistributionArgs>(initialState, arguments) {

    class Factory @Inject constructor(
            private val deviceModel: Provider<ThirdPartyDevicesModel>
    ) : InjectableViewModelFactory<ThirdPartyDeviceDistributionViewModel, ThirdPartyDeviceDistributionViewState, ThirdPartyDeviceDistributionArgs> {

        override fun create(initialState: ThirdPartyDeviceDistributionViewState, arguments: ThirdPartyDeviceDistributionArgs?): ThirdPartyDeviceDistributionViewModel {
            // Null arguments throw here.
            return ThirdPartyDeviceDistributionViewModel(initialState, arguments!!, deviceModel.get())
        }
    }

    val vendor: OAuthVendor = arguments.vendor

    init {
        logStateChanges()
        setState {
            // Reads authorization directly, so state has a value before any auth event arrives.
            copy(authorized = Success(deviceModel.isVendorAuthorized(vendor)))
        }
        // The subscription is disposed when the view model is cleared.
        disposeOnClear(deviceModel.observeAuthEvents(vendor).subscribe { event ->
            setState {
                copy(authorized = Success(event.isAuthorized))
            }
        })
        // Load devices once authorized, clear them when access is revoked
        asyncSubscribe(ThirdPartyDeviceDistributionViewState::authorized) { authorized ->
            when (authorized) {
                true -> refreshDevices()
                false -> setState { copy(devices = Uninitialized) }
            }
        }
    }

    fun refreshDevices() {
        withState {
            // Does nothing while a load is running or unless authorization is known to be true, so
            // repeated calls do not stack requests.
            if (it.devices !is Loading && it.authorized() == true) {
                deviceModel.getSavantDevices(vendor)
                        .subscribeOn(Schedulers.io())
                        .execute { copy(devices = it) }
            }
        }
    }

    fun deauthorizeVendor() {
        // The success and error callbacks are both empty, so this call changes no state itself.
        disposeOnClear(deviceModel.deauthorizeVendor(vendor)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { }))
    }
}
