/*
 * Tracks whether the proximity sensor is disabled, reading the stored value in the background at
 * construction and writing each change straight through the facade.
 */
package com.selrono.controlapp.settings.devicesettings.proximity

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.settings.devicesettings.PanelConfigurationFacade
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class ProximitySensorViewModel(
    initialState: ProximitySensorViewState,
    private val panelConfiguration: PanelConfigurationFacade
) : BaseViewModel<ProximitySensorViewState>(initialState) {

    init {
        // The stored value is read on the io scheduler. isLoaded becomes true once that read
        // has delivered a value.
        disposeOnClear(Single.fromCallable { panelConfiguration.proximitySensorDisabled }
            .subscribeOn(Schedulers.io())
            .subscribe { disabled ->
                setState {
                    copy(disabled = disabled, isLoaded = true)
                }
            })
    }

    /**
     * Writes the stored setting on the caller's thread, then updates the state so the fragment's
     * buttons follow. isLoaded is left unchanged.
     */
    fun disableSensor(disable: Boolean) {
        panelConfiguration.proximitySensorDisabled = disable
        setState { copy(disabled = disable) }
    }
}
