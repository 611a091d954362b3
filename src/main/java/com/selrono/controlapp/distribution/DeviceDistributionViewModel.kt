package com.selrono.controlapp.distribution

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.rooms.RoomRepository
import com.selrono.data.service.ActiveServiceRepository
import com.selrono.data.service.ServiceRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.moveItem
import com.evrino.mvi.extensions.updateItems
import com.evrino.mvi.util.CompositeStateLatch
import javax.inject.Provider

class DeviceDistributionViewModel(
        initialState: DeviceDistributionViewState,
        arguments: DeviceDistributionArgs,
        private val control: SavantControlFacade,
        private val roomRepository: RoomRepository,
        private val serviceRepository: ServiceRepository,
        private val activeServiceRepository: ActiveServiceRepository
) : BaseViewModelArgs<DeviceDistributionViewState, DeviceDistributionArgs>(initialState, arguments) {

    /**
     * A [CompositeStateLatch] that holds the power actions sent for each room and
     * reports state changes through [updateRoomState].
     *
     * The key of the latch is based on the room identifier.
     */
    private val roomStatusLatch: CompositeStateLatch<String, Boolean> = CompositeStateLatch(
            updateCallback = ::updateRoomState
    )

    init {
        // Load the device before building the room list
        execute(serviceRepository.getSavantDevice(arguments.deviceIdentifier)) { copy(completeDevice = it) }

        asyncSubscribe(DeviceDistributionViewState::completeDevice) { device ->
            // After we have the device, we need to build our first list of rooms as a baseline
            val rooms = buildDeviceRoomsList(device)

            // Then get a sorted list of these rooms and build the distribution list from it
            disposeOnClear(roomRepository.getSortedRooms(rooms).subscribe { sortedRooms ->
                // Move the current room to the top of the list
                val orderedList = sortedRooms.let { rooms ->
                    val currentIndex = rooms.indexOf(arguments.room)
                    // Without a current room, or if it is not in the list, the sorted order stays
                    // as it is.
                    if (currentIndex != -1) rooms.moveItem(currentIndex, 0) else rooms
                }

                buildDistributionList(orderedList, device, arguments.room)
            })
        }

        // Tie the latch to the view model so it is released when the view model is cleared.
        disposeOnClear(roomStatusLatch)
    }

    /**
     * Toggles the power state of a device in a specific room.
     */
    fun toggleRoomStatus(roomId: String, isActive: Boolean, deviceActiveService: Service) {
        // Update the list first so the toggle shows at once. Turning off clears the room's device
        // service, and turning on shows the passed service.
        updateActiveService(roomId, if (isActive) null else deviceActiveService)
        // Flip the item's isActive now. The latch later replaces it with the state reported for
        // this room.
        updateRoomState(roomId, !isActive)

        // After we have locally updated the stateful values, hand the power action for this room to the latch
        roomStatusLatch.sendState(roomId) {
            // isActive is the state before the toggle, so true sends PowerOff and false sends
            // PowerOn.
            if (isActive) powerOffService(deviceActiveService) else powerOnService(deviceActiveService)
        }
    }

    private fun buildDeviceRoomsList(completeDevice: SavantDevice): List<Room> {
        val permissions = control.permissions
        return completeDevice.rooms
                .filter { permissions == null || !permissions.roomIsRestricted(it) }
                .map(::Room)
    }

    private fun buildDistributionList(rooms: List<Room>?, completeDevice: SavantDevice, room: Room?) {
        // A null or empty room list leaves the items state unchanged.
        if (rooms.isNullOrEmpty()) return

        // Map the room list to a list of distribution items which will be used to create the UI list
        val list = rooms.map { orderedRoom ->
            val servicesForRoom = completeDevice.getServicesForRoom(orderedRoom)
            // Only the item for the room passed in the arguments is the current room. With no room
            // given, none is.
            DeviceDistributionListItem(
                room = orderedRoom,
                servicesForRoom = servicesForRoom,
                isCurrentRoom = room == orderedRoom
            )
        }

        // Set this initial state, so the UI recycler gets all of the list elements
        setState { copy(items = list) }

        // Now that we have the initial list, observe individual room states.
        // The observer will update each list element.
        list.forEach { observeRoomServiceStatus(it, completeDevice) }
    }

    /**
     * Each room gets its own subscription, which stays active until the view model is cleared.
     */
    private fun observeRoomServiceStatus(item: DeviceDistributionListItem, completeDevice: SavantDevice) {
        disposeOnClear(activeServiceRepository
                .observeActiveServices(item.room, false)
                .subscribe { activeServices ->
                    var deviceActiveService: Service? = null
                    val roomActiveServices = arrayListOf<Service>()

                    // A service whose identifier matches the device becomes the room's device
                    // service. If several match, the last one wins. Every other service goes into
                    // the room's own list.
                    activeServices.forEach { service ->
                        if (completeDevice.identifier == service.identifier) {
                            deviceActiveService = service
                        } else {
                            roomActiveServices.add(service)
                        }
                    }

                    // A room with no matching service gets null here, so the room shows the device
                    // as not playing.
                    updateActiveService(item.room.id, deviceActiveService)
                    updateRoomActiveServices(item.room.id, roomActiveServices)

                    // Set the state manually instead of evaluating a new appropriate one in the future
                    roomStatusLatch.setState(item.room.id, deviceActiveService != null)
                })
    }

    /**
     * Only items whose room id matches change. The other items keep their values.
     */
    private fun updateRoomState(id: String, status: Boolean) {
        setState {
            val newItems = items.updateItems({ it.room.id == id }, { it.copy(isActive = status) })
            copy(items = newItems)
        }
    }

    private fun updateActiveService(id: String, deviceActiveService: Service?) {
        setState {
            val newItems = items.updateItems({ it.room.id == id }, { it.copy(deviceActiveService = deviceActiveService) })
            copy(items = newItems)
        }
    }

    private fun updateRoomActiveServices(id: String, roomActiveServices: ArrayList<Service>) {
        setState {
            val newItems = items.updateItems({ it.room.id == id }, { it.copy(roomActiveServices = roomActiveServices) })
            copy(items = newItems)
        }
    }

    private fun powerOnService(service: Service) {
        serviceRepository.sendServiceRequest("PowerOn", service)
    }

    private fun powerOffService(service: Service) {
        serviceRepository.sendServiceRequest("PowerOff", service)
    }

    class Factory(
            private val control: Provider<SavantControlFacade>,
            private val roomRepository: Provider<RoomRepository>,
            private val serviceRepository: Provider<ServiceRepository>,
            private val activeServiceRepository: Provider<ActiveServiceRepository>
    ) : InjectableViewModelFactory<DeviceDistributionViewModel, DeviceDistributionViewState, DeviceDistributionArgs> {

        override fun create(initialState: DeviceDistributionViewState, arguments: DeviceDistributionArgs?): DeviceDistributionViewModel {
            return DeviceDistributionViewModel(
                    initialState = initialState,
                    arguments = checkNotNull(arguments) { "Required arguments not provided" },
                    control = control.get(),
                    roomRepository = roomRepository.get(),
                    serviceRepository = serviceRepository.get(),
                    activeServiceRepository = activeServiceRepository.get()
            )
        }
    }
}
