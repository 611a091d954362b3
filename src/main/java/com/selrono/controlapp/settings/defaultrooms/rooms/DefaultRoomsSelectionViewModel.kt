/*
 * Drives a screen where the user picks which of a streamer's device rooms become default rooms and
 * sets each room's volume and service. On creation it orders the device's rooms through
 * RoomRepository and merges them with the streamer's saved defaults into DefaultRoomItem entries.
 * Each later action rewrites the item whose roomId matches, through setState. The state's
 * selectedRooms then yields the chosen StreamerRoom values.
 */
package com.selrono.controlapp.settings.defaultrooms.rooms

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.controlapp.settings.defaultrooms.StreamerRoom
import com.selrono.controlapp.settings.defaultrooms.streamers.StreamerItem
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.rooms.RoomRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import javax.inject.Provider

class DefaultRoomsSelectionViewModel(
        initialState: DefaultRoomsSelectionViewState,
        arguments: StreamerItem,
        private val roomRepository: RoomRepository
) : BaseViewModelArgs<DefaultRoomsSelectionViewState, StreamerItem>(initialState, arguments) {

    /**
     * Until the repository emits, roomItems holds whatever initialState carried.
     */
    init {
        buildRoomItems(arguments)
    }

    fun toggleRoomSelection(item: DefaultRoomItem) {
        setState {
            copy(roomItems = roomItems.updateItems(predicate = { it.streamerRoom.roomId == item.streamerRoom.roomId }) { room ->
                room.copy(isSelected = !room.isSelected)
            })
        }
    }

    /**
     * Update the volume of the room. The given volume is halved, rounding up.
     */
    fun updateRoomVolume(item: DefaultRoomItem, volume: Int) {
        // The stored volume is volume / 2 + volume % 2, so 7 becomes 3 + 1 = 4 and 8 becomes 4 + 0
        // = 4.
        updateStreamerRoom(roomId = item.streamerRoom.roomId) { streamerRoom ->
            streamerRoom.copy(volume = volume / 2 + volume % 2)
        }
    }

    /**
     * The service change and the selection are applied in two separate setState calls, in that
     * order.
     */
    fun updateSelectedService(item: DefaultRoomItem, service: Service) {
        updateStreamerRoom(roomId = item.streamerRoom.roomId) { streamerRoom ->
            streamerRoom.copy(service = service)
        }
        // Picking a service marks the room as selected.
        setState {
            copy(roomItems = roomItems.updateItems(predicate = { it.streamerRoom.roomId == item.streamerRoom.roomId }) { room ->
                room.copy(isSelected = true)
            })
        }
    }

    /**
     * Items are matched by roomId, so the reducer only sees and replaces the StreamerRoom of
     * matching items.
     */
    private fun updateStreamerRoom(roomId: String, reducer: (StreamerRoom) -> StreamerRoom) {
        setState {
            copy(roomItems = roomItems.updateItems(predicate = { it.streamerRoom.roomId == roomId }) { item ->
                item.copy(streamerRoom = reducer(item.streamerRoom))
            })
        }
    }

    /**
     * Combine the device's sorted rooms with the streamer's list of default rooms
     */
    private fun buildRoomItems(streamer: StreamerItem) {
        // Map the device's room names to Room objects
        val rooms = streamer.device.rooms.map { Room(it) }
        // Rooms are keyed by roomId, so one lookup gives both the saved settings and whether the
        // room starts selected.
        val selectedRooms = streamer.defaultRooms.associateBy { it.roomId }

        // Each emission of sorted rooms replaces the whole roomItems list. Any toggles or edits
        // made before it are discarded.
        disposeOnClear(roomRepository.getSortedRooms(rooms).map {
            it.map { room ->
                val services = streamer.device.getServicesForRoom(room)
                // A saved default keeps its own volume and service and starts selected. Any other
                // room starts unselected, with volume 25 and its first listed service.
                DefaultRoomItem(
                    streamerRoom = selectedRooms[room.id] ?: StreamerRoom(room.id, 25, services[0]),
                    services = services,
                    isSelected = selectedRooms.containsKey(room.id)
                )
            }
        }.subscribe { roomItems ->
            setState {
                copy(roomItems = roomItems)
            }
        })
    }

    class Factory(private val roomRepository: Provider<RoomRepository>)
        : InjectableViewModelFactory<DefaultRoomsSelectionViewModel, DefaultRoomsSelectionViewState, StreamerItem> {
        override fun create(initialState: DefaultRoomsSelectionViewState, arguments: StreamerItem?): DefaultRoomsSelectionViewModel {
            // A null arguments value throws a NullPointerException here.
            return DefaultRoomsSelectionViewModel(initialState, arguments!!, roomRepository.get())
        }
    }
}
