/*
 * Loads the services for the WiSA settings service ID on an IO thread, tags each with a
 * SoundBarType read from its zone configuration component, and publishes the list as wisaServices
 * in the view state. The subscription starts in init and is held until the view model is cleared.
 * Factory builds instances from injected providers.
 */
package com.selrono.controlapp.settings.surroundsound.services

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.service.ServiceRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider

class SurroundSettingsServicesViewModel(
        initialState: SurroundSettingsServicesViewState,
        serviceRepository: ServiceRepository,
        control: SavantControlFacade
) : BaseViewModel<SurroundSettingsServicesViewState>(initialState) {

    init {

        val wisaService = Service.fromServiceID("SVC_SETTINGS_WISA")

        disposeOnClear(
            serviceRepository.getServices(wisaService)
                    .subscribeOn(Schedulers.io())
                    .subscribe { services ->
                        val wisaServices = services.map { service ->
                            val configComponent = control.data?.getZoneConfigComponentForService(service, 6)
                            // If control.data or the component is null, the key is null and
                            // fromString falls back to MARLEY.
                            WisaService(service, SoundBarType.fromString(configComponent?.internalId))
                        }
                        setState { copy(wisaServices = wisaServices) }
                    }
        )
    }

    class Factory(
            private val serviceRepository: Provider<ServiceRepository>,
            private val control: Provider<SavantControlFacade>
    ) : InjectableViewModelFactory<SurroundSettingsServicesViewModel, SurroundSettingsServicesViewState, MviArgs> {
        /**
         * Each call fetches the repository and facade from their providers; any MviArgs passed are
         * not used.
         */
        override fun create(initialState: SurroundSettingsServicesViewState, arguments: MviArgs?): SurroundSettingsServicesViewModel {
            return SurroundSettingsServicesViewModel(
                    initialState,
                    serviceRepository.get(),
                    control.get()
            )
        }
    }
}
