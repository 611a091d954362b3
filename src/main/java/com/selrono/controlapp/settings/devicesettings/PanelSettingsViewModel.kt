/*
 * Builds the panel settings rows once, when the view model is constructed, and publishes them as
 * the state's items. The add calls fix the row order. Two rows are conditional: the entry row
 * appears only when the repository returns at least one service for the entry service ID, and the
 * orientation row only when DeviceModel.isLargeWally() is true. The nested Factory asks its
 * provider for a repository each time it creates a view model.
 */
package com.selrono.controlapp.settings.devicesettings

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.home.settings.HomeSettingsItemType
import com.selrono.controlapp.home.settings.HomeSettingsSimpleListItem
import com.selrono.core.data.service.Service
import com.selrono.data.service.ServiceRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class PanelSettingsViewModel(
    initialState: PanelSettingsViewState,
    private val serviceRepository: ServiceRepository
) : BaseViewModel<PanelSettingsViewState>(initialState) {

    private fun hasEntryServices(): Boolean {
        val service = Service.fromServiceID("SVC_ENV_ENTRY")
        // blockingGet holds the calling thread until the repository's Single gives back the list.
        // Here that thread is the one running the constructor.
        val entries = serviceRepository.getServices(service).blockingGet()
        return entries.isNotEmpty()
    }

    init {
        setState {
            copy(items = ArrayList<HomeSettingsSimpleListItem>().apply {
                add(HomeSettingsSimpleListItem(type = HomeSettingsItemType.WAKEUP_SCREEN))
                add(HomeSettingsSimpleListItem(type = HomeSettingsItemType.BRIGHTNESS))
                if (hasEntryServices()) add(HomeSettingsSimpleListItem(type = HomeSettingsItemType.ENTRY))
                add(HomeSettingsSimpleListItem(type = HomeSettingsItemType.INTERFACE_LOCK))
                add(HomeSettingsSimpleListItem(type = HomeSettingsItemType.SLEEP))
                add(HomeSettingsSimpleListItem(type = HomeSettingsItemType.PROXIMITY))
                if (DeviceModel.isLargeWally()) {
                    // The orientation, factory reset and reboot rows pass showArrow = false.
                    add(HomeSettingsSimpleListItem(type = HomeSettingsItemType.ORIENTATION, showArrow = false))
                }
                add(HomeSettingsSimpleListItem(type = HomeSettingsItemType.FACTORY_RESET, showArrow = false))
                add(HomeSettingsSimpleListItem(type = HomeSettingsItemType.REBOOT, showArrow = false))
            })
        }
    }

    class Factory(
        private val serviceRepository: Provider<ServiceRepository>
    ) : InjectableViewModelFactory<PanelSettingsViewModel, PanelSettingsViewState, MviArgs> {

        override fun create(initialState: PanelSettingsViewState, arguments: MviArgs?) =
            PanelSettingsViewModel(initialState, serviceRepository.get())
    }
}
