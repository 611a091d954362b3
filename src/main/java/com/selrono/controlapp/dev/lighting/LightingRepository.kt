/*
 * Gives screens room-level lighting: it lists a room's light entities, streams whether the room's
 * lights are on, and sends room-wide on or off requests. Status updates arrive as bus events
 * relayed into a subject. On and off both build a lighting service request addressed by room name.
 */
package com.selrono.controlapp.dev.lighting

import com.selrono.control.events.states.env.RoomLightStatusEvent
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.entity.EntityRepository
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.facade.StateManagerFacade
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import java.util.HashMap

class LightingRepository(
    bus: Bus,
    private val control: SavantControlFacade,
    private val states: StateManagerFacade,
    private val entityRepository: EntityRepository
) {

    companion object {
        const val ROOM_SET_BRIGHTNESS_REQUEST = "__RoomSetBrightness"
        const val BRIGHTNESS_LEVEL_ARG = "BrightnessLevel"
        const val LEVEL_OFF = 0
        const val LEVEL_FULL_ON = 100
    }

    /**
     * Hot stream with no replay, so events sent before a subscriber attaches never reach it.
     */
    private val roomLightStatusStream = PublishSubject.create<RoomLightStatusEvent>()

    init {
        // Forwards every room light event, for all rooms, into the subject.
        bus.register(object {
            @Subscribe
            fun onRoomLightStatusEvent(event: RoomLightStatusEvent) {
                roomLightStatusStream.onNext(event)
            }
        })
    }

    fun getLightEntitiesForRoom(room: Room): Single<List<SavantEntities.LightEntity>> {
        // Scopes the lighting service to the room's id; entities that are not light entities are
        // dropped rather than causing an error.
        val service = Service.fromServiceID("SVC_ENV_LIGHTING").apply {
            zone = room.id
        }
        return entityRepository.getEntities(room, room.id, service).flatMap { entities ->
            Single.just(entities.mapNotNull { it as? SavantEntities.LightEntity })
        }
    }

    fun observeRoomLightingStatus(room: Room): Observable<Boolean> {
        return roomLightStatusStream
            .filter { it.room.name == room.name }
            .map { it.status }
            .startWith(Observable.defer { Observable.just(states.environmentalValues.getLightsOn(room)) })
    }

    fun turnRoomLightsOn(room: Room) {
        control.sendMessage(createRoomSetBrightnessRequest(room, true, true))
    }

    fun turnRoomLightsOff(room: Room) {
        control.sendMessage(createRoomSetBrightnessRequest(room, false, true))
    }

    private fun createRoomSetBrightnessRequest(room: Room, isOn: Boolean, useLastDimmer: Boolean): SavantMessages.ServiceRequest {
        return SavantMessages.ServiceRequest().apply {
            zone = room.name
            request = ROOM_SET_BRIGHTNESS_REQUEST
            serviceID = "SVC_ENV_LIGHTING"
            val args = HashMap<Any, Any>()
            requestArguments = args
            // On sends 100 and off sends 0; both public callers pass true, so the request also
            // carries 1 for using the last dimmer value.
            args[BRIGHTNESS_LEVEL_ARG] = if (isOn) LEVEL_FULL_ON else LEVEL_OFF
            requestArguments["useLastDimmerValue"] = if (useLastDimmer) 1 else 0
        }
    }
}
