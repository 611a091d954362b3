/*
 * Exposes the music streamer devices a Spotify Connect endpoint can be attached to. On creation it
 * subscribes to the repository's streamers and keeps them in the view state, sorted by alias. It
 * can also build a new endpoint for a device the user picks. The nested factory creates the view
 * model with a repository obtained from an injected provider.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.core.data.SavantDevice
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import java.util.UUID
import javax.inject.Provider

class SpotifyEndpointStreamersViewModel(
    initialState: SpotifyEndpointStreamersViewState,
    spotifyConnectEndpointsRepository: SpotifyConnectEndpointsRepository
) : BaseViewModel<SpotifyEndpointStreamersViewState>(initialState) {

    init {
        // Each emission replaces the whole streamers list in state, sorted ascending by alias; for
        // example aliases Kitchen, Den become Den, Kitchen. The subscription is passed to
        // disposeOnClear.
        spotifyConnectEndpointsRepository.getMusicStreamers().subscribe { streamers ->
            setState { copy(streamers = streamers.sortedBy { device -> device.alias }) }
        }.disposeOnClear()
    }

    fun buildNewSpotifyEndpoint(device: SavantDevice): SpotifyConnectEndpoint {
        // Each call generates a fresh random UUID string, so two endpoints built for the same
        // device still differ in that field; the streamer starts with an empty list.
        return SpotifyConnectEndpoint(SpotifyEndpointStreamer(device, listOf()), "", "", UUID.randomUUID().toString(), true)
    }

    class Factory(
        private val spotifyConnectEndpointsRepository: Provider<SpotifyConnectEndpointsRepository>
    ) : InjectableViewModelFactory<SpotifyEndpointStreamersViewModel, SpotifyEndpointStreamersViewState, MviArgs> {
        override fun create(initialState: SpotifyEndpointStreamersViewState, arguments: MviArgs?): SpotifyEndpointStreamersViewModel {
            // The provider is queried on every create call, not when the factory is built; the
            // arguments are ignored.
            return SpotifyEndpointStreamersViewModel(initialState, spotifyConnectEndpointsRepository.get())
        }
    }
}
