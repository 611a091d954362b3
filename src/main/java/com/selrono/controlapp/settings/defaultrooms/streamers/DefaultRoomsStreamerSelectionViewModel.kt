/*
 * Loads music streamers with their default rooms, sorts them by the UI manifest's service order
 * and publishes them as view state. Loading starts once in init, and isLoading stays true until it
 * emits. updateStreamer sends new default rooms to the repository and updates state without
 * waiting for the result.
 */
package com.selrono.controlapp.settings.defaultrooms.streamers

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.settings.defaultrooms.DefaultRoomsRepository
import com.selrono.data.facade.SavantControlFacade
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import javax.inject.Provider

class DefaultRoomsStreamerSelectionViewModel(
    initialState: DefaultRoomsStreamerSelectionViewState,
    private val defaultRoomsRepository: DefaultRoomsRepository,
    private val control: SavantControlFacade
) : BaseViewModel<DefaultRoomsStreamerSelectionViewState>(initialState) {

    // Orders streamers by the position of their first service in the manifest's service order
    private val streamerComparator = Comparator<StreamerItem> { item1: StreamerItem, item2: StreamerItem ->

        val order = control.getUIManifest()?.settings?.serviceOrder
        // Without a service order all pairs compare equal, so the stable sortedWith keeps the
        // repository's order.
        if (order != null) {
            val index1 = order.indexOf(item1.device.firstService.serviceString)
            val index2 = order.indexOf(item2.device.firstService.serviceString)
            // indexOf returns -1 for unlisted services, so those streamers sort first: with order
            // [A, B], a streamer on C (-1) comes before one on A (0).
            index1 - index2
        } else 0

    }

    init {
        loadStreamers()
    }

    fun updateStreamer(streamerItem: StreamerItem) {
        // Both the success and error callbacks are empty, so the outcome of the save never reaches
        // state.
        disposeOnClear(
            defaultRoomsRepository.updateDefaultRooms(streamerItem.device, streamerItem.defaultRooms)
                .subscribe({}, {})
        )
        // Items are matched by device equality, and state changes before the repository call
        // completes.
        setState {
            copy(
                streamers = streamers.updateItems(
                    predicate = { it.device == streamerItem.device },
                    update = { copy(defaultRooms = streamerItem.defaultRooms) }
                )
            )
        }
    }

    private fun loadStreamers() {
        // getDefaultRooms pairs each device with its rooms; each pair becomes a StreamerItem, then
        // the list is sorted.
        disposeOnClear(
            defaultRoomsRepository.getMusicStreamers()
                .flatMap { devices ->
                    defaultRoomsRepository.getDefaultRooms(devices)
                        .map { it.map { (device, defaultRooms) -> StreamerItem(device, defaultRooms) } }
                }
                .map { it.sortedWith(streamerComparator) }
                .subscribe { streamers ->
                    setState {
                        copy(
                            isLoading = false,
                            streamers = streamers
                        )
                    }
                }
        )
    }

    class Factory(
        private val defaultRoomsRepository: Provider<DefaultRoomsRepository>,
        private val savantControlFacade: Provider<SavantControlFacade>
    ) : InjectableViewModelFactory<DefaultRoomsStreamerSelectionViewModel, DefaultRoomsStreamerSelectionViewState, MviArgs> {
        /**
         * Dependencies are taken from the providers on each create call, not when the factory is
         * built.
         */
        override fun create(
            initialState: DefaultRoomsStreamerSelectionViewState,
            arguments: MviArgs?
        ): DefaultRoomsStreamerSelectionViewModel {

            return DefaultRoomsStreamerSelectionViewModel(
                initialState = initialState,
                defaultRoomsRepository = defaultRoomsRepository.get(),
                control = savantControlFacade.get()

            )

        }
    }

}
