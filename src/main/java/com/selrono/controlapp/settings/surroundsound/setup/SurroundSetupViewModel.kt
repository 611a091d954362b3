/*
 * Turns the setup screen for one sound bar service into a single view state by merging four
 * repository streams. At construction it subscribes to the discovery state, the sound bar status,
 * the current configurations and the room's active non-blacklisted services. Each subscription
 * updates one flag through setState and is handed to disposeOnClear. turnOffAllAVServices queries
 * the same room again and powers off whatever is active at that moment. The nested Factory gets
 * the repositories from providers and requires non-null arguments.
 */
package com.selrono.controlapp.settings.surroundsound.setup

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.surroundsound.model.SurroundSettingsRepository
import com.selrono.controlapp.settings.surroundsound.model.WisaDiscoveryState
import com.selrono.core.data.room.Room
import com.selrono.data.service.ActiveServiceRepository
import com.selrono.data.service.ServiceRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class SurroundSetupViewModel(
        initialState: SurroundSetupViewState,
        arguments: SoundBarSelectionArgs,
        surroundSettingsRepository: SurroundSettingsRepository,
        private val activeServiceRepository: ActiveServiceRepository,
        private val serviceRepository: ServiceRepository
) : BaseViewModelArgs<SurroundSetupViewState, SoundBarSelectionArgs>(initialState, arguments) {

    /**
     * Derived from the service's zone and shared by the init stream and turnOffAllAVServices, so
     * both query the same room.
     */
    val room = Room(arguments.service.zone)

    init {
        surroundSettingsRepository.observeDiscoveryState()
                .subscribe { discoveryState ->
                    setState { copy(isDiscoveryInProgress = discoveryState != WisaDiscoveryState.IDLE) }
                }
                .disposeOnClear()

        surroundSettingsRepository.observeSoundBarStatus(arguments.service)
                .subscribe { isActive -> setState { copy(isSoundBarActive = isActive) } }
                .disposeOnClear()

        surroundSettingsRepository.fetchCurrentConfig(arguments.service)
                .subscribe { configurations -> setState { copy(isWisaConfigured = configurations.isNotEmpty()) } }
                .disposeOnClear()

        // Blacklisted services are left out; any other active service in the room sets the flag.
        activeServiceRepository.observeActiveServices(room, includeBlacklisted = false)
                .map { it.isNotEmpty() }
                .subscribe { isActive -> setState { copy(isAVServiceActive = isActive) } }
                .disposeOnClear()
    }

    fun turnOffAllAVServices() {
        // Takes one snapshot of the room's active services, blacklisted ones left out, and
        // sends each a PowerOff request; if the stream completes without emitting, nothing is
        // sent.
        activeServiceRepository.observeActiveServices(room, includeBlacklisted = false)
                .first(emptyList())
                .subscribe { activeAVServices ->
                    activeAVServices.forEach { serviceRepository.sendServiceRequest("PowerOff", it) }
                }
                .disposeOnClear()
    }

    /**
     * Holds Providers rather than instances, so the repositories are obtained only when create
     * runs.
     */
    class Factory(
            private val surroundSettingsRepository: Provider<SurroundSettingsRepository>,
            private val activeServiceRepository: Provider<ActiveServiceRepository>,
            private val serviceRepository: Provider<ServiceRepository>
            ) : InjectableViewModelFactory<SurroundSetupViewModel, SurroundSetupViewState, SoundBarSelectionArgs> {

        override fun create(
                initialState: SurroundSetupViewState,
                arguments: SoundBarSelectionArgs?
        ): SurroundSetupViewModel = SurroundSetupViewModel(initialState, arguments!!,
                surroundSettingsRepository.get(),
                activeServiceRepository.get(),
                serviceRepository.get()
        )
    }
}
