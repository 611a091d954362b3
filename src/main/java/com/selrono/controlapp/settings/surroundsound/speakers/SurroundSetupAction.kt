/*
 * Inputs fed to SurroundSetupState.consumeAction; all are singletons except DiscoveryStateUpdated,
 * which carries the discovery state that Initializing branches on.
 */
package com.selrono.controlapp.settings.surroundsound.speakers

import com.selrono.controlapp.settings.surroundsound.model.WisaDiscoveryState

sealed class SurroundSetupAction {
    object Retry : SurroundSetupAction()
    /**
     * Not a data class, so states match it with is rather than by equality.
     */
    class DiscoveryStateUpdated(val discoveryState: WisaDiscoveryState) : SurroundSetupAction()
    object SpeakerListUpdated : SurroundSetupAction()
    object Timeout : SurroundSetupAction()
    object Save : SurroundSetupAction()
    object SaveSuccess : SurroundSetupAction()
    object SaveFailed : SurroundSetupAction()
    object DiscoveryFailed: SurroundSetupAction()
    object SoundBarInActive: SurroundSetupAction()
}
