/*
 * Loads the current speaker configuration of the sound bar in the arguments and keeps it in the
 * view state.
 */
package com.selrono.controlapp.settings.surroundsound.preview

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.surroundsound.model.SurroundSettingsRepository
import com.selrono.controlapp.settings.surroundsound.setup.SoundBarSelectionArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class SurroundSetupPreviewViewModel(
    initialState: SurroundSetupPreviewViewState,
    arguments: SoundBarSelectionArgs,
    surroundSettingsRepository: SurroundSettingsRepository
) : BaseViewModelArgs<SurroundSetupPreviewViewState, SoundBarSelectionArgs>(initialState, arguments) {

    /**
     * The fetch starts as soon as the view model is built. Each emitted list replaces speakers.
     * The subscription is disposed when the view model is cleared.
     */
    init {
        surroundSettingsRepository.fetchCurrentConfig(arguments.service).subscribe { speakers ->
            setState { copy(speakers = speakers) }
        }.disposeOnClear()
    }

    /**
     * The repository is taken from its provider on each create. Null arguments fail at the !! with
     * an exception.
     */
    class Factory(
        private val surroundSettingsRepository: Provider<SurroundSettingsRepository>
    ) : InjectableViewModelFactory<SurroundSetupPreviewViewModel, SurroundSetupPreviewViewState, SoundBarSelectionArgs> {
        override fun create(
            initialState: SurroundSetupPreviewViewState,
            arguments: SoundBarSelectionArgs?
        ) = SurroundSetupPreviewViewModel(
            initialState,
            arguments!!,
            surroundSettingsRepository.get()
        )
    }
}
