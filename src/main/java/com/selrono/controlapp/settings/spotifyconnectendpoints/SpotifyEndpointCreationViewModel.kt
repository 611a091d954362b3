/*
 * Backs the screen for creating or editing a Spotify Connect endpoint: the rooms of the endpoint's
 * streamer device, which of them are selected, and their volume and volume type. On creation it
 * copies the endpoint's name into state, loads the sorted room list and watches the repository for
 * a free slot number. User actions then edit the rooms in state by room name. Saving sends the
 * chosen rooms, name and slot to the repository and turns the returned code into a one-shot
 * Message.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.data.room.Room
import com.selrono.data.rooms.RoomRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import javax.inject.Provider

class SpotifyEndpointCreationViewModel(
    initialState: SpotifyEndpointCreationViewState,
    arguments: SpotifyConnectEndpoint,
    private val spotifyConnectEndpointsRepository: SpotifyConnectEndpointsRepository,
    private val roomRepository: RoomRepository
) : BaseViewModelArgs<SpotifyEndpointCreationViewState, SpotifyConnectEndpoint>(initialState, arguments) {

    /**
     * The streamer from the arguments supplies the device for room services, slot lookup and the
     * saved endpoint.
     */
    val streamer = arguments.streamer

    init {
        setState {
            copy(
                roomName = arguments.name
            )
        }
        buildEndpointRoomItems(arguments)
        observeLatestSlotNumber()
    }

    /**
     * Rejects the toggle when the given slot is above ROOM_LIMIT. Otherwise it flips isSelected on
     * every room whose name matches.
     */
    fun onRoomSelected(endpointRoom: SpotifyEndpointRoom, slot: Int) {
        //Validation to check there are no more than 31 rooms selected
        if(slot > ROOM_LIMIT) {
            sendMessage(Message.RoomLimitReached)
            return
        }

        setState {
            copy(
                endpointRooms = endpointRooms.updateItems(
                    predicate = { endpoint -> endpoint.name == endpointRoom.name },
                    update = { endpoint -> endpoint.copy(isSelected = !endpoint.isSelected) }
                )
            )
        }
    }

    /**
     * Stores half of the given volume, rounded up: 7 gives 3 + 1 = 4, and 100 gives 50.
     */
    fun updateVolumeForRoom(endpointRoom: SpotifyEndpointRoom, volume: Int) {
        setState {
            copy(
                endpointRooms = endpointRooms.updateItems(
                    predicate = { endpoint -> endpoint.name == endpointRoom.name },
                    update = { endpoint -> endpoint.copy(volume = (volume / 2) + (volume % 2)) }
                )
            )
        }
    }

    fun updateVolumeTypeForRoom(endpointRoom: SpotifyEndpointRoom, volumeType: SpotifyEndpointVolumeType) {
        setState {
            copy(
                endpointRooms = endpointRooms.updateItems(
                    predicate = { endpoint -> endpoint.name == endpointRoom.name },
                    update = { endpoint -> endpoint.copy(volumeType = volumeType) }
                )
            )
        }
    }

    /**
     * The saved endpoint carries only the rooms passed in, not the selection held in state. Scene
     * name and id come from the arguments.
     */
    fun updateEndpointName(name: String, selectedRooms: List<SpotifyEndpointRoom>, slot: Int) {
        val streamerModel = SpotifyEndpointStreamer(streamer.device, selectedRooms)

        disposeOnClear(
            spotifyConnectEndpointsRepository.updateSpotifyEndpoints(
            spotifyConnectEndpoint = SpotifyConnectEndpoint(streamerModel, name, arguments?.sceneName ?: "", arguments?.sceneId ?: ""),
                slot = slot
            ).subscribe {
                    // roomName is set to the new name before the code is checked, whatever the
                    // outcome.
                    code ->
                    setState {
                        copy(roomName = name)
                    }
                    // Codes other than the three known ones count as a successful update.
                    when(code) {
                        ROOM_LIMIT_REACHED_CODE -> sendMessage(Message.RoomLimitReached)
                        NAME_NOT_UNIQUE_CODE -> sendMessage(Message.NameMustBeUnique)
                        SCENE_NOT_VALID_CODE -> sendMessage(Message.InvalidScene)
                        else -> sendMessage(Message.NameUpdated)
                    }
            }
        )
    }

    /**
     * Rooms come from the repository in sorted order. A room is marked selected when its id is a
     * key of the existing endpoint rooms, which are keyed by name. Only a selected room keeps its
     * stored volume and volume type; the rest get 0 and DEFAULT.
     */
    private fun buildEndpointRoomItems(spotifyConnectEndpoint: SpotifyConnectEndpoint) =
        disposeOnClear(
            roomRepository.getSortedRooms(
                spotifyConnectEndpoint.streamer.device.rooms.map { room -> Room(room) }
            ).map { rooms ->
                val endpointRooms = spotifyConnectEndpoint.streamer.endpointRooms.associateBy { it.name }
                rooms.map { room ->
                    val isSelected = endpointRooms.containsKey(room.id)
                    SpotifyEndpointRoom(
                        name = room.name,
                        isSelected = isSelected,
                        volume = if(isSelected) endpointRooms[room.id]?.volume ?: 0 else 0,
                        volumeType = if(isSelected) endpointRooms[room.id]?.volumeType ?: SpotifyEndpointVolumeType.DEFAULT else SpotifyEndpointVolumeType.DEFAULT,
                        service = streamer.device.getServicesForRoom(room)[0]
                    )
                }
            }.subscribe {
                items ->
                setState {
                    copy(
                        endpointRooms = items
                    )
                }
            }
        )

    /**
     * The slot state is read as a bracketed, comma-separated list of quoted entries. For ["a",""],
     * stripping the brackets and splitting gives "a" and "" at indexes 0 and 1, so slot 2 is
     * chosen. If there is no empty entry, or the state is null or empty, the slot stays unchanged.
     */
    private fun observeLatestSlotNumber() = disposeOnClear(
            spotifyConnectEndpointsRepository.getSpotifyEndpointSlotNumberState(
                streamer.device
            ).subscribe { slotState ->
                if(!slotState.isNullOrEmpty()) {
                    val inUseSlots = slotState.substring(1, slotState.length - 1).split(",")

                    val emptySlot = inUseSlots.indexOf("\"\"")
                    if (emptySlot != -1) {
                        //Slots are n+1 not 0 indexed.
                        setState { copy(slot = emptySlot + 1) }
                    }
                }
            }
    )

    /**
     * One-shot results sent to the view through sendMessage.
     */
    sealed class Message {
        object RoomLimitReached : Message()
        object NameMustBeUnique : Message()
        object InvalidScene : Message()
        object NameUpdated : Message()
    }

    companion object {
        private const val ROOM_LIMIT = 31
        /**
         * These three codes are the only ones updateEndpointName maps to error messages.
         */
        private const val ROOM_LIMIT_REACHED_CODE = 100
        private const val SCENE_NOT_VALID_CODE = 101
        private const val NAME_NOT_UNIQUE_CODE = 102
    }

    /**
     * Builds the view model with repositories from providers. The arguments must not be null,
     * since create uses !! and throws otherwise.
     */
    class Factory constructor(
        private val spotifyConnectEndpointsRepository: Provider<SpotifyConnectEndpointsRepository>,
        private val roomRepository: Provider<RoomRepository>
    ) : InjectableViewModelFactory<SpotifyEndpointCreationViewModel, SpotifyEndpointCreationViewState, SpotifyConnectEndpoint> {
        override fun create(
            initialState: SpotifyEndpointCreationViewState,
            arguments: SpotifyConnectEndpoint?
        ): SpotifyEndpointCreationViewModel = SpotifyEndpointCreationViewModel(
            initialState = initialState,
            arguments = arguments!!,
            spotifyConnectEndpointsRepository = this.spotifyConnectEndpointsRepository.get(),
            roomRepository = this.roomRepository.get(),
        )
    }
}
