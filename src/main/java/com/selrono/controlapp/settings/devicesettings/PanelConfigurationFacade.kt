package com.selrono.controlapp.settings.devicesettings

/*
 * This facade class accesses static methods in the PanelConfiguration class and can be injected as an instance.
*/
class PanelConfigurationFacade {
    /**
     * Reads and writes go straight to PanelConfiguration, and this class keeps no copy of its own.
     */
    var proximitySensorDisabled: Boolean
        get() = PanelConfiguration.getProximitySensorDisabled()
        set(value) {
            PanelConfiguration.setProximitySensorDisabled(value)
        }
}
