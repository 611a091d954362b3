/*
 * Builds the list of rooms that have lighting for a scope selector, either grouped under zone
 * headers from the UI manifest or as one flat list. It keeps each room row's selected flag in step
 * with that room's live lighting status. On creation, loadLights picks grouped or flat building.
 * Either path subscribes to the lighting service's rooms, publishes the rows and subscribes to
 * each room's status. Status values go through lightingStatusLatch, whose callback is
 * updateLightingStatus. toggleRoomLight flips the row at once, then sends the on or off command
 * through the same latch. Every subscription is disposed when the view model is cleared.
 */
package com.selrono.controlapp.dev.daylight.scope

import com.selrono.controlapp.dev.lighting.LightingRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.core.data.service.Service
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.service.ServiceRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.util.CompositeStateLatch
import javax.inject.Provider

class LightingScopeSelectorViewModel(
    initialState: LightingScopeViewState,
    private val serviceRepository: ServiceRepository,
    private val control: SavantControlFacade,
    private val lighting: LightingRepository
) : BaseViewModel<LightingScopeViewState>(initialState) {

    /**
     * Keyed by room name; both incoming status and user commands pass through this latch, and its
     * updates land in updateLightingStatus.
     */
    private val lightingStatusLatch = CompositeStateLatch(
        updateCallback = ::updateLightingStatus
    )

    init {
        loadLights()

        disposeOnClear(lightingStatusLatch)
    }

    private fun buildGroupedItems(zoneGrouping: Map<String, List<String>>) {
        val service = Service.fromServiceID("SVC_ENV_LIGHTING")
        disposeOnClear(
            serviceRepository.getRoomsForService(service).subscribe { rooms ->
                val allGroups = mutableListOf<RoomScopeListItem>()

                // Groups follow the map's key order; a group with an empty or missing room list
                // gets no header at all.
                zoneGrouping.keys.forEach { key ->
                    if (zoneGrouping[key]?.size ?: 0 > 0) {
                        val groupHeader = RoomScopeHeaderListItem(key)
                        allGroups.add(groupHeader)

                        var found = false

                        // Rooms inside a group follow the repository's order, not the group's list
                        // order; rooms named in no group are left out, and a room named in two
                        // groups appears twice.
                        rooms.forEach { room ->
                            if (zoneGrouping[key]?.contains(room.name) == true && room.hasLighting) {
                                allGroups.add(RoomScopeRoomListItem(room))
                                found = true
                            }
                        }

                        // Drops headers that matched no lit room, e.g. a group listing "Hall"
                        // where Hall has no lighting.
                        if (!found) {
                            allGroups.remove(groupHeader)
                        }
                    }
                }

                // Rows are published before status subscriptions start.
                setState { copy(items = allGroups) }

                allGroups.filterIsInstance<RoomScopeRoomListItem>().forEach { item -> observeRoomLightingStatus(item) }
            }
        )
    }

    private fun buildUngroupedItems() {
        val service = Service.fromServiceID("SVC_ENV_LIGHTING")
        disposeOnClear(
            serviceRepository.getRoomsForService(service).map { rooms ->
                rooms.filter { room ->
                    room.hasLighting
                }.map { room ->
                    RoomScopeRoomListItem(room)
                }
            }.subscribe { items ->
                items.forEach { item -> observeRoomLightingStatus(item) }
                setState { copy(items = items) }
            }
        )
    }

    private fun loadLights() {
        val zoneGrouping = control.getUIManifestSettings()?.zoneGroupingOrder
        // Grouping is used only when present, non-empty, and its first key is neither null nor
        // empty; anything else falls back to the flat list.
        if (zoneGrouping != null && zoneGrouping.size > 0 && !zoneGrouping.keys.first().isNullOrEmpty()) {
            buildGroupedItems(zoneGrouping)
        } else {
            buildUngroupedItems()
        }
    }

    fun toggleRoomLight(item: RoomScopeRoomListItem) {
        val id = item.room.name
        // Inverts the row immediately, before the command is sent.
        updateLightingStatus(id, !item.selected)
        lightingStatusLatch.sendState(id) {
            // Reads the passed item, so this is the state from before the flip: a selected row
            // turns its room off.
            if (item.selected) {
                lighting.turnRoomLightsOff(item.room)
            } else {
                lighting.turnRoomLightsOn(item.room)
            }
        }
    }

    private fun observeRoomLightingStatus(item: RoomScopeRoomListItem) {
        disposeOnClear(
            lighting.observeRoomLightingStatus(item.room).subscribe { isOn ->
                lightingStatusLatch.setState(item.room.name, isOn)
            }
        )
    }

    private fun updateLightingStatus(id: String, selected: Boolean) {
        // Matches rows by room name, so every row sharing that name changes; headers and an
        // unknown id leave the list as it was.
        setState {
            copy(
                items = items.map { item ->
                    if (item !is RoomScopeRoomListItem) {
                        item
                    } else if (item.room.name == id) {
                        item.copy(selected = selected)
                    } else {
                        item
                    }
                }
            )
        }
    }

    /**
     * Providers are resolved on each create; the arguments are not used.
     */
    class Factory(
        private val serviceRepository: Provider<ServiceRepository>,
        private val control: Provider<SavantControlFacade>,
        private val lighting: Provider<LightingRepository>
    ) : InjectableViewModelFactory<LightingScopeSelectorViewModel, LightingScopeViewState, MviArgs> {
        override fun create(
            initialState: LightingScopeViewState,
            arguments: MviArgs
        ): LightingScopeSelectorViewModel {
            return LightingScopeSelectorViewModel(
                initialState = initialState,
                serviceRepository = serviceRepository.get(),
                control = control.get(),
                lighting = lighting.get()
            )
        }
    }
}
