/*
 * Backs a screen for choosing mono or stereo for one speaker service, taken from the arguments. On
 * creation it fills the two options from string resources and feeds the speaker configuration
 * observed for that service into selectedMode. updateSelectedMode changes only local state;
 * nothing reaches the speaker until sendUpdatedSpeakerConfigRequest reads the state and passes a
 * successful selection to the configuration model.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.modes

import android.content.res.Resources
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerConfigurationModel
import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerMode
import com.selrono.core.data.service.Service
import com.evrino.mvi.Success
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class SpeakerModeViewModel(
    initialState: SpeakerModeViewState,
    arguments: SpeakerModeArgs,
    private val speakerConfigurationModel: SpeakerConfigurationModel,
    resources: Resources
) : BaseViewModelArgs<SpeakerModeViewState, SpeakerModeArgs>(initialState, arguments) {

    private val service: Service = arguments.service

    init {
        setState {
            copy(
                speakerModes = listOf(
                    SpeakerModeListItem(resources.getString(R.string.mono), SpeakerMode.MONO),
                    SpeakerModeListItem(resources.getString(R.string.stereo), SpeakerMode.STEREO)
                )
            )
        }
        // Each result passed to this reducer replaces selectedMode, including a choice the user
        // made through updateSelectedMode.
        execute(speakerConfigurationModel.observeSpeakerConfiguration(service)) {
            copy(selectedMode = it)
        }
    }

    fun updateSelectedMode(mode: SpeakerMode) = setState { copy(selectedMode = Success(mode)) }

    /**
     * Any selectedMode that is not a Success, such as the initial Uninitialized, sends nothing.
     */
    fun sendUpdatedSpeakerConfigRequest() = withState { state ->
        if (state.selectedMode is Success) {
            speakerConfigurationModel.updateSpeakerConfiguration(service, state.selectedMode.invoke())
        }
    }

    class Factory(
        private val speakerConfigurationModel: Provider<SpeakerConfigurationModel>,
        private val resources: Provider<Resources>
    ) : InjectableViewModelFactory<SpeakerModeViewModel, SpeakerModeViewState, SpeakerModeArgs> {
        /**
         * Fresh dependencies come from the providers on each call, and a null arguments value
         * throws a NullPointerException, since the view model needs the service the arguments
         * carry.
         */
        override fun create(
            initialState: SpeakerModeViewState,
            arguments: SpeakerModeArgs?
        ) = SpeakerModeViewModel(
            initialState,
            arguments!!,
            speakerConfigurationModel.get(),
            resources.get()
        )
    }
}
