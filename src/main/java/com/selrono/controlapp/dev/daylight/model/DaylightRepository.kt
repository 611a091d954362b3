/*
 * Connects the daylight screens to a dynamic color manager reached through SavantControlFacade,
 * and reads lighting data from the entity and content-state stores. The write methods build a
 * nested map of string keys, wrap it in a DynamicColorManagerRequest and post the send onto the
 * main scheduler, so they return before anything is sent. getCurve registers an Otto bus listener,
 * sends getMode, and parses the reply's curve list into DaylightCurve, DayLightRoom and
 * DaylightLoad models on the computation scheduler. The get*Data helpers write the same key layout
 * that the generate* parsers read.
 */
package com.selrono.controlapp.dev.daylight.model

import com.selrono.control.events.dcm.DynamicColorManagerEvent
import com.selrono.controlapp.dev.daylight.utils.DaylightSetPointUtils
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.async.AppSchedulers
import com.selrono.data.entity.EntityRepository
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.states.ContentStateModel
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.Single

class DaylightRepository(
    private val entityRepository: EntityRepository,
    private val schedulers: AppSchedulers,
    private val bus: Bus,
    private val control: SavantControlFacade,
    private val contentStateModel: ContentStateModel
) {

    /**
     * Passes room through unchanged, null included, with the lighting service, and keeps only
     * LightEntity results; the flatMap into Single.just works as a plain map.
     */
    fun getAllLightingEntities(room: Room? = null): Single<List<SavantEntities.LightEntity>> {
        val service = Service.fromServiceID("SVC_ENV_LIGHTING")
        return entityRepository.getEntities(room, null, service).flatMap { entities -> Single.just(entities.filterIsInstance<SavantEntities.LightEntity>()) }
    }

    /**
     * Sends setMode with the curve name, every set point in the map's iteration order, and the
     * rooms; no result or error reaches the caller.
     */
    fun saveCurve(curveName: String, setPointsMap: Map<DaylightSetPointType, DaylightSetPoint>, rooms: List<DayLightRoom>) {
        val args = mutableMapOf<String, Any>()
        args[KEY_NAME] = curveName
        args[SET_POINTS_KEY] = getSetPointsData(setPointsMap)
        args[ROOMS_KEY] = getRoomsData(rooms)

        val message = SavantMessages.DynamicColorManagerRequest()
        message.request = SET_CURVES_COMMAND
        // The args are nested one level down, so the payload reads requestArgs -> requestArgs ->
        // {name, setPoints, rooms}.
        message.requestArgs = mapOf("requestArgs" to args)

        schedulers.main.scheduleDirect {
            control.sendMessage(message)
        }
    }

    /**
     * Same payload shape as saveCurve but with the activate command and no set points: only the
     * curve name and target rooms are sent.
     */
    fun activateCurve(curveName: String, rooms: List<DayLightRoom>) {
        val args = mutableMapOf<String, Any>()
        args[KEY_NAME] = curveName
        args[ROOMS_KEY] = getRoomsData(rooms)

        val message = SavantMessages.DynamicColorManagerRequest()
        message.request = ACTIVATE_CURVE_COMMAND
        message.requestArgs = mapOf("requestArgs" to args)

        schedulers.main.scheduleDirect {
            control.sendMessage(message)
        }
    }

    /**
     * Duration is fixed at 60 in the units the receiver expects; with the default empty map the
     * setPoints key is left out entirely rather than sent as an empty list.
     */
    fun runPreview(curveName: String, rooms: List<DayLightRoom>, setPointsMap: Map<DaylightSetPointType, DaylightSetPoint> = emptyMap()) {
        val args = mutableMapOf<String, Any>()
        args[KEY_NAME] = curveName
        args[ROOMS_KEY] = getRoomsData(rooms)
        args[PREVIEW_DURATION_KEY] = 60

        if (setPointsMap.isNotEmpty()) {
            args[SET_POINTS_KEY] = getSetPointsData(setPointsMap)
        }

        val message = SavantMessages.DynamicColorManagerRequest()
        message.request = RUN_PREVIEW_COMMAND
        message.requestArgs = mapOf("requestArgs" to args)

        schedulers.main.scheduleDirect {
            control.sendMessage(message)
        }
    }

    /**
     * Still wraps an empty args map under requestArgs, unlike sendDynamicColorRequest, which sets
     * no requestArgs at all.
     */
    fun stopPreview() {
        val args = mutableMapOf<String, Any>()

        val message = SavantMessages.DynamicColorManagerRequest()
        message.request = STOP_PREVIEW_COMMAND
        message.requestArgs = mapOf("requestArgs" to args)

        schedulers.main.scheduleDirect {
            control.sendMessage(message)
        }
    }

    /**
     * True when at least one light entity reports daylightCapable; an empty entity list yields
     * false.
     */
    fun isDaylightCapable(room: Room? = null): Single<Boolean> {
        return getAllLightingEntities(room).map { it.any { entity -> entity.daylightCapable } }
    }

    fun getCurve(): Single<DaylightCurve> {
        return Single.create<DynamicColorManagerEvent> { emitter ->
            val listener = object {
                // Otto finds this handler through the annotation, and the parameter type decides
                // which posted events reach it.
                @Subscribe
                fun onDynamicColorManagerEvent(event: DynamicColorManagerEvent) {
                    // Any DynamicColorManagerEvent resolves the Single, even one not caused by
                    // this request; later deliveries are ignored because a Single emits once.
                    emitter.onSuccess(event)
                }
            }

            bus.register(listener)
            // In RxJava 2 this cancellable runs after onSuccess as well as on disposal, so the
            // listener is removed once the first event arrives.
            emitter.setCancellable { bus.unregister(listener) }

            // Sent only after registering so a fast reply still finds the listener; later, only
            // the first parsed curve is returned, and an empty curve list makes first() throw
            // NoSuchElementException, which reaches the subscriber as an error.
            sendDynamicColorRequest(GET_CURVES_COMMAND)
        }.subscribeOn(schedulers.main)
            .unsubscribeOn(schedulers.main)
            .observeOn(schedulers.computation)
            .map { event -> generateCurves(event.curves) }
            .map { curves -> curves.first() }
    }

    /**
     * An empty map yields the default DaylightSchedule; otherwise each missing or wrongly typed
     * field falls back on its own: time 0, DAWN, AT_TIME, seven false days.
     */
    private fun generateSchedule(scheduleData: Map<*, *>): DaylightSchedule {
        val schedule = if (scheduleData.isNotEmpty()) {
            // The value must already be an Int; a Long or Double fails the safe cast and becomes
            // 0.
            val scheduledTime = scheduleData[SCHEDULED_TIME_KEY] as? Int ?: 0
            val celestialRef = CelestialReference.fromString((scheduleData[CELESTIAL_REFERENCE_KEY] as? String) ?: "dawn") ?: CelestialReference.DAWN
            val scheduleType = DaylightScheduleType.fromString((scheduleData[TYPE_KEY] as? String) ?: "normal") ?: DaylightScheduleType.AT_TIME
            // Non-Boolean entries are dropped, so [true, "x", false] becomes [true, false],
            // shorter than seven days.
            val scheduledDays = (scheduleData[SCHEDULED_DAYS_KEY] as? List<*>)?.filterIsInstance<Boolean>()
                ?: listOf(false, false, false, false, false, false, false)
            DaylightSchedule(scheduledTime, celestialRef, scheduleType, scheduledDays)
        } else {
            DaylightSchedule()
        }
        return schedule
    }

    /**
     * Sends a request name with no arguments; getCurve uses it for getMode.
     */
    private fun sendDynamicColorRequest(request: String) {
        val message = SavantMessages.DynamicColorManagerRequest()
        message.request = request

        schedulers.main.scheduleDirect {
            control.sendMessage(message)
        }
    }

    /**
     * Each element is cast to Map, so a non-map entry throws ClassCastException and fails the
     * enclosing Single.
     */
    private fun generateCurves(curveData: List<*>): List<DaylightCurve> {
        return curveData.map { curve ->
            curve as Map<*, *>

            val name = curve[KEY_NAME] as? String ?: ""
            val setPoints = generateSetPoints(curve[SET_POINTS_KEY] as? List<*> ?: emptyList<Any>())
            val rooms = generateRooms(curve[ROOMS_KEY] as? List<*> ?: emptyList<Any>())

            DaylightCurve(name, setPoints = setPoints, rooms = rooms)
        }
    }

    /**
     * Temperature and brightness arrive as strings; a non-numeric string makes toInt throw
     * NumberFormatException, while a missing one becomes 0. An unrecognised name falls back to
     * MORNING.
     */
    private fun generateSetPoints(setPointsMap: List<*>): Map<DaylightSetPointType, DaylightSetPoint> {
        val setPoints = linkedMapOf<DaylightSetPointType, DaylightSetPoint>()
        setPointsMap.forEach { setPoint ->
            setPoint as Map<*, *>

            val temp = (setPoint[KEY_TEMPERATURE] as? String ?: "0").toInt()
            val type = DaylightSetPointType.fromString((setPoint[KEY_NAME] as? String ?: "Morning")) ?: DaylightSetPointType.MORNING
            val schedule = generateSchedule(setPoint[KEY_SCHEDULE] as? Map<*, *> ?: emptyMap<String, String>())
            val brightness = (setPoint[KEY_BRIGHTNESS] as? String ?: "0").toInt()
            val setPointData = DaylightSetPoint(temp, type, schedule, brightness)

            val defaultSetPoint = DaylightSetPointUtils.generateDefaultSetPoint(schedule.scheduleType, type)

            // Keyed by type, so a second set point of the same type replaces the first but keeps
            // the first one's position in the linked map.
            setPoints[type] = DaylightSetPoint(temp, type, schedule, brightness)
        }

        return setPoints
    }

    /**
     * A room whose lights list is missing or empty is dropped, so a reply room {name: "Den",
     * lights: []} never reaches the models.
     */
    private fun generateRooms(roomData: List<*>): List<DayLightRoom> {
        val rooms = mutableListOf<DayLightRoom>()
        roomData.forEach { room ->
            room as Map<*, *>

            val name = room[NAME_KEY] as? String ?: ""
            val active = SavantMessages.getBoolValue(room[ACTIVE_KEY])
            val lightsData = (room[LIGHTS_KEY] as? List<*> ?: emptyList<Any>())
            val lights = generateLights(lightsData)

            if (lights.isNotEmpty()) {
                rooms.add(DayLightRoom(name, lights, active))
            }
        }
        return rooms
    }

    /**
     * Disabled loads are kept; only the enabled flag records their state.
     */
    private fun generateLights(lightsData: List<*>): List<DaylightLoad> {
        val lights = mutableListOf<DaylightLoad>()
        lightsData.forEach { load ->
            load as Map<*, *>

            val name = load[NAME_KEY] as? String ?: ""
            val enabled = SavantMessages.getBoolValue(load[ENABLED_KEY])

            lights.add(DaylightLoad(name, enabled))
        }
        return lights
    }

    /**
     * The state key is the room name plus the suffix, so "Kitchen" observes
     * "Kitchen.NaturalLightIsOn".
     */
    fun observeRoomStatus(room: String): Observable<Boolean> {
        return contentStateModel.observeContentState("$room$NATURAL_LIGHT_IS_ON").map { it.boolValue }
    }

    /**
     * Mirrors generateSetPoints: numbers are sent as strings and the type's key goes under name,
     * so a parsed curve can be written back in the same form.
     */
    private fun getSetPointsData(setPoints: Map<DaylightSetPointType, DaylightSetPoint>): List<Map<String, Any>> {
        return setPoints.values.map { setPoint ->
            val setPointData = mutableMapOf<String, Any>()
            setPointData[KEY_TEMPERATURE] = setPoint.temperature.toString()
            setPointData[KEY_NAME] = setPoint.type.key
            setPointData[KEY_SCHEDULE] = getScheduleData(setPoint.schedule)
            setPointData[KEY_BRIGHTNESS] = setPoint.brightness.toString()
            setPointData
        }
    }

    /**
     * celestialReference is written only for CELESTIAL schedules; for other types the key is
     * absent and the parser would fall back to dawn.
     */
    private fun getScheduleData(schedule: DaylightSchedule): Map<String, Any> {
        val scheduleData = linkedMapOf<String, Any>()
        scheduleData[KEY_TYPE] = schedule.scheduleType.key
        scheduleData[KEY_SCHEDULED_DAYS] = schedule.days
        scheduleData[KEY_SCHEDULED_TIME] = schedule.scheduleTime
        if (schedule.scheduleType == DaylightScheduleType.CELESTIAL) {
            scheduleData[KEY_CELESTIAL_REFERENCE] = schedule.celestialReference.key
        }
        return scheduleData
    }

    /**
     * Rooms without loads are sent with no lights key, and generateRooms drops such rooms when the
     * curve is read back.
     */
    private fun getRoomData(room: DayLightRoom): Map<String, Any> {
        val roomData = linkedMapOf<String, Any>()
        roomData[KEY_NAME] = room.roomName
        roomData[ACTIVE_KEY] = if (room.isActive) "1" else "0"
        if (room.loads.isNotEmpty()) {
            roomData[LIGHTS_KEY] = room.loads.map { load -> getLightData(load) }
        }
        return roomData
    }

    private fun getRoomsData(rooms: List<DayLightRoom>): List<Map<String, Any>> {
        return rooms.map { room -> getRoomData(room) }
    }

    /**
     * The load's isActive flag is written under the enabled key as "1" or "0".
     */
    private fun getLightData(load: DaylightLoad): Map<String, Any> {
        val lightData = linkedMapOf<String, Any>()
        lightData[NAME_KEY] = load.name
        lightData[ENABLED_KEY] = if (load.isActive) "1" else "0"
        return lightData
    }

    /**
     * Each KEY_* constant has the same value as its *_KEY counterpart, so the parsers and writers
     * address the same map entries whichever name they use.
     */
    companion object {

        private const val GET_CURVES_COMMAND = "getMode"
        private const val SET_CURVES_COMMAND = "setMode"
        private const val ACTIVATE_CURVE_COMMAND = "activate"
        private const val RUN_PREVIEW_COMMAND = "runPreview"
        private const val STOP_PREVIEW_COMMAND = "stopPreview"

        private const val NAME_KEY = "name"
        private const val ACTIVE_KEY = "active"
        private const val LIGHTS_KEY = "lights"
        private const val ENABLED_KEY = "enabled"
        private const val ROOMS_KEY = "rooms"
        private const val SET_POINTS_KEY = "setPoints"
        private const val TEMPERATURE_KEY = "temperature"
        private const val SCHEDULE_KEY = "schedule"
        private const val BRIGHTNESS_KEY = "brightness"
        private const val CELESTIAL_REFERENCE_KEY = "celestialReference"
        private const val TYPE_KEY = "type"
        private const val SCHEDULED_DAYS_KEY = "scheduledDays"
        private const val SCHEDULED_TIME_KEY = "scheduledTime"
        private const val PREVIEW_DURATION_KEY = "duration"

        private const val KEY_NAME = "name"
        private const val KEY_TEMPERATURE = "temperature"
        private const val KEY_SCHEDULE = "schedule"
        private const val KEY_BRIGHTNESS = "brightness"
        private const val KEY_CELESTIAL_REFERENCE = "celestialReference"
        private const val KEY_TYPE = "type"
        private const val KEY_SCHEDULED_DAYS = "scheduledDays"
        private const val KEY_SCHEDULED_TIME = "scheduledTime"

        private const val NATURAL_LIGHT_IS_ON = ".NaturalLightIsOn"
    }
}
