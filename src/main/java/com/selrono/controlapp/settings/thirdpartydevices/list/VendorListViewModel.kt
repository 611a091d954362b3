/*
 * Loads the vendor list once, when the view model is created, and keeps the request's result in
 * VendorListViewState.vendors for the fragment to observe.
 */
package com.selrono.controlapp.settings.thirdpartydevices.list

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class VendorListViewModel(initialState: VendorListViewState, deviceModel: ThirdPartyDevicesModel) : BaseViewModel<VendorListViewState>(initialState) {

    init {
        // The request's result, as an Async value, is written into vendors through copy.
        deviceModel.getAvailableVendors().execute { copy(vendors = it) }
    }

    /**
     * Takes a Provider so the model is obtained only when a view model is created; arguments are
     * ignored.
     */
    class Factory(private val deviceModel: Provider<ThirdPartyDevicesModel>)
        : InjectableViewModelFactory<VendorListViewModel, VendorListViewState, MviArgs> {

        override fun create(initialState: VendorListViewState, arguments: MviArgs?): VendorListViewModel {
            return VendorListViewModel(initialState, deviceModel.get())
        }
    }
}
