/*
 * Loads the speakers of one zone into view state and keeps each speaker's mode up to date. The
 * init block subscribes to the zone's speaker list and publishes it with every mode set to
 * UNKNOWN. It then opens a configuration stream per speaker, and each emission patches only the
 * item whose service matches. Both levels of subscription go through disposeOnClear. The nested
 * Factory builds the view model from a provider of the configuration model.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.speakers

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerConfigurationModel
import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerMode
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import javax.inject.Provider

class SpeakerSelectionViewModel(
    initialState: SpeakerSelectionViewState,
    arguments: SpeakerSelectionArgs,
    private val speakerConfigurationModel: SpeakerConfigurationModel
) : BaseViewModelArgs<SpeakerSelectionViewState, SpeakerSelectionArgs>(initialState, arguments) {

    val zone = arguments.zone

    init {
        disposeOnClear(
            speakerConfigurationModel
                .getSpeakers(arguments.zone)
                .map { speakers -> speakers.map { SpeakerItem(it, SpeakerMode.UNKNOWN) } }
                .subscribe { speakers ->
                    setState { copy(speakers = speakers) }

                    speakers.forEach { speaker ->
                        disposeOnClear(
                            speakerConfigurationModel
                                .observeSpeakerConfiguration(speaker.service)
                                .subscribe { mode ->
                                    // Update the mode of the matching speaker in the current state
                                    setState {
                                        // This reads this.speakers at update time rather than the
                                        // captured list, so modes already applied to other
                                        // speakers are kept. Items are matched by service.
                                        copy(speakers = this.speakers.updateItems({it.service == speaker.service}, {it.copy(mode = mode)}))
                                    }
                                }
                        )
                    }
                }
        )
    }

    class Factory(
        private val speakerConfigurationModel: Provider<SpeakerConfigurationModel>
    ) : InjectableViewModelFactory<SpeakerSelectionViewModel, SpeakerSelectionViewState, SpeakerSelectionArgs> {

        override fun create(
            initialState: SpeakerSelectionViewState,
            arguments: SpeakerSelectionArgs?
        ): SpeakerSelectionViewModel {
            // Arguments are required here, and a null value throws NullPointerException.
            return SpeakerSelectionViewModel(initialState, arguments!!, speakerConfigurationModel.get())
        }
    }
}
