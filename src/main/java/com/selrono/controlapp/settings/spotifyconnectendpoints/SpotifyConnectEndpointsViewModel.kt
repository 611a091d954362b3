/*
 * Exposes the saved Spotify Connect endpoints as view state. refreshSpotifyEndpoints feeds each
 * list of music streamers from the repository into an endpoint lookup and writes every result into
 * state. deleteSpotifyEndpoint removes an endpoint from state first and then passes the deletion
 * to the repository. Factory builds instances from an injected repository provider.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.logger.logD
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.removeItem
import io.reactivex.disposables.SerialDisposable
import javax.inject.Provider

class SpotifyConnectEndpointsViewModel(
    initialState: SpotifyConnectEndpointsViewState,
    private val spotifyConnectEndpointsRepository: SpotifyConnectEndpointsRepository
) : BaseViewModel<SpotifyConnectEndpointsViewState>(initialState) {

    /**
     * Holds at most one lookup subscription: setting a new one disposes the one already held, so
     * results from a stale streamer list stop arriving.
     */
    private val endpointsLookup = SerialDisposable().disposeOnClear()

    fun refreshSpotifyEndpoints() {
        // Both subscriptions are disposed on clear. Each emission of music streamers starts a new
        // endpoint lookup, which replaces the previous one. isLoading becomes false only when an
        // endpoint list arrives.
        disposeOnClear(
            spotifyConnectEndpointsRepository.getMusicStreamers()
                .subscribe { musicStreamers ->
                    endpointsLookup.set(
                        spotifyConnectEndpointsRepository.getSpotifyEndpoints(musicStreamers)
                            .doOnError { logD(TAG, it) }
                            .subscribe({ spotifyEndpoints ->
                                setState { copy(endpoints = spotifyEndpoints, isLoading = false) }
                            }, { })
                    )
                }
        )
    }

    fun deleteSpotifyEndpoint(spotifyConnectEndpoint: SpotifyConnectEndpoint) {
        setState {
            // Removes the first entry equal to the argument, so the list updates at once without
            // waiting for the repository.
            copy(endpoints = endpoints.removeItem(endpoints.indexOf(spotifyConnectEndpoint)))
        }
        spotifyConnectEndpointsRepository.deleteSpotifyEndpoint(spotifyConnectEndpoint)
    }

    class Factory constructor(private val spotifyConnectEndpointsRepository: Provider<SpotifyConnectEndpointsRepository>) : InjectableViewModelFactory<SpotifyConnectEndpointsViewModel, SpotifyConnectEndpointsViewState, MviArgs> {
        /**
         * Resolves the repository from the Provider on each create; arguments are not used.
         */
        override fun create(initialState: SpotifyConnectEndpointsViewState, arguments: MviArgs?) = SpotifyConnectEndpointsViewModel(
            initialState,
            spotifyConnectEndpointsRepository.get()
        )
    }

    companion object {
        /**
         * Tag used when logging endpoint lookup errors.
         */
        internal val TAG = SpotifyConnectEndpointsViewModel::class.java.simpleName
    }
}
