/*
 * Builds the mode settings list from the daylight repository. Each value from isDaylightCapable
 * rebuilds the list from scratch, adding DAY_LIGHT only when the value is true, and publishes it
 * as state. The subscription is disposed when the view model is cleared. Factory gets a repository
 * from its Provider for each view model it creates.
 */
package com.selrono.controlapp.settings.modesettings

import com.selrono.controlapp.dev.daylight.model.DaylightRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class ModeSettingsViewModel(
    initialState: ModeSettingsViewState,
    daylightRepository: DaylightRepository
) : BaseViewModel<ModeSettingsViewState>(initialState) {

    /**
     * This list is kept across emissions and a copy of it is published as the state's items.
     */
    private val listItems = mutableListOf<ModeSettingsItem>()

    init {
        daylightRepository.isDaylightCapable().subscribe { hasDaylight ->
            listItems.clear()
            if (hasDaylight) {
                listItems.add(ModeSettingsItem.DAY_LIGHT)
            }
            // toMutableList gives each state its own list, so clearing listItems on the next value
            // leaves a published state unchanged.
            setState { copy(items = listItems.toMutableList()) }
        }.disposeOnClear()
    }

    class Factory(
        private val daylightRepository: Provider<DaylightRepository>
    ) : InjectableViewModelFactory<ModeSettingsViewModel, ModeSettingsViewState, MviArgs> {
        override fun create(
            initialState: ModeSettingsViewState,
            arguments: MviArgs?
        ): ModeSettingsViewModel = ModeSettingsViewModel(
            initialState,
            daylightRepository.get()
        )
    }
}
