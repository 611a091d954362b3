/*
 * Works out which audio settings entries to show, as Boolean flags built from service lookups and
 * the control facade's feature level. On construction it subscribes to repository streams, and
 * each emission replaces flags in the state through setState. Subscriptions are tied to clearing
 * the view model. The Factory builds it from injected providers.
 */
package com.selrono.controlapp.settings.audiosettings

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.service.ServiceRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.functions.Consumer
import javax.inject.Provider

class AudioSettingsViewModel(
    initialState: AudioSettingsViewState,
    serviceRepository: ServiceRepository,
    control: SavantControlFacade) : BaseViewModel<AudioSettingsViewState>(initialState) {

    init {
        // Surround sound is shown whenever the latest emitted list for this service ID is
        // non-empty, so it can switch on and off as the list changes.
        serviceRepository.getServices(Service.fromServiceID("SVC_SETTINGS_WISA"))
            .subscribe(Consumer { setState { copy(showSurroundSound = it.isNotEmpty()) } })
            .disposeOnClear()

        serviceRepository.getServices(Service.fromServiceID("SVC_SETTINGS_EQUALIZER")).subscribe(
            Consumer { setState { copy(showEqualizerSettings = it.isNotEmpty() && control.getFeatureLevel() >= 6) } }).disposeOnClear()

        // Runs once, without observing changes; if data is null, showSpeakerSetup keeps its value
        // from the initial state.
        control.data?.let { data ->
            val zones = data.zonesWhichHaveServicesWithStereoSettings()
            setState { copy(showSpeakerSetup = zones.isNotEmpty() && control.getFeatureLevel() >= 6) }
        }

        // Default and Spotify room settings need feature level 9 or newer
        if (control.getFeatureLevel() >= 9) {
            serviceRepository.getSavantDevices(Service.fromServiceID("SVC_AV_SAVANTMUSIC")).subscribe(
                Consumer {
                    // Both room flags come from the same device list, so they always match; below
                    // level 9 they keep their initial values.
                    setState { copy(showDefaultRooms = it.isNotEmpty(), showSpotifyRooms = it.isNotEmpty()) }
                }).disposeOnClear()
        }
    }

    class Factory(
        private val serviceRepository: Provider<ServiceRepository>,
        private val control: Provider<SavantControlFacade>
    ) : InjectableViewModelFactory<AudioSettingsViewModel, AudioSettingsViewState, MviArgs> {
        override fun create(initialState: AudioSettingsViewState, arguments: MviArgs?): AudioSettingsViewModel {
            // Providers are resolved on each create call, and the arguments are ignored.
            return AudioSettingsViewModel(initialState, serviceRepository.get(), control.get())
        }
    }
}
