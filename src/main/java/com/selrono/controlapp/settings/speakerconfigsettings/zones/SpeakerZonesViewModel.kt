/*
 * Keeps the zone list in state. It subscribes once at construction to the supported zones from the
 * configuration model and stores each emitted list as Success. The subscription is disposed when
 * the view model is cleared. The factory gets a fresh model from its Provider for each view model
 * and ignores any arguments.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.zones

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerConfigurationModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.Success
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class SpeakerZonesViewModel(
    initialState: SpeakerZonesViewState,
    speakerConfigurationModel: SpeakerConfigurationModel
) : BaseViewModel<SpeakerZonesViewState>(initialState) {
    init {
        // State stays at its initial Loading() until the first emission. Each later emission
        // replaces the whole list.
        speakerConfigurationModel.getSupportedZones().subscribe { zones ->
            setState { copy(zones = Success(zones)) }
        }.disposeOnClear()
    }

    class Factory(
        private val speakerConfigurationModel: Provider<SpeakerConfigurationModel>
    ) : InjectableViewModelFactory<SpeakerZonesViewModel, SpeakerZonesViewState, MviArgs> {
        override fun create(initialState: SpeakerZonesViewState, arguments: MviArgs?): SpeakerZonesViewModel {
             return SpeakerZonesViewModel(initialState, speakerConfigurationModel.get())
        }
    }
}
