/*
 * Builds the security status screen state: it loads every security system and its sensors, keeps
 * live sensor readings up to date, and exposes a filtered, sorted sensor list. Loading fills
 * `sensorStates` with each state name mapped to its sensor, and only then subscribes to those
 * state names. Each live update changes the summary, status or bypass flag of the matching list
 * item. Whenever the room, system or summary filter or the sensor list changes, `items` is
 * rebuilt, so filter setters and live updates both reach the screen through that one path.
 */
package com.selrono.controlapp.dev.security.status

import android.util.Log

import com.selrono.controlapp.dev.security.model.SensorStatus
import com.selrono.controlapp.dev.security.model.SensorSummary
import com.selrono.controlapp.dev.security.repository.SecurityRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.core.data.SavantEntities.SecurityEntity
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.rooms.RoomRepository
import com.selrono.data.states.ContentStateModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems

import javax.inject.Provider

class SecurityStatusViewModel(
    initialState: SecurityStatusViewState,
    private val securityRepository: SecurityRepository,
    private val roomRepository: RoomRepository,
    private val contentStateModel: ContentStateModel
): BaseViewModel<SecurityStatusViewState>(initialState) {

    /**
     * Maps each state name to the sensor that owns it, so an incoming reading can be traced back
     * to its sensor. If two sensors list the same state name, the sensor added last is kept.
     */
    private val sensorStates = hashMapOf<String, SecurityEntity>()

    init {
        disposeOnClear(roomRepository.getAllRooms().subscribe { it ->
            setState { copy(rooms = it) }
        })

        getSecuritySystems()

        // Fires when any of the four fields changes. This is the only place `items` is assigned.
        selectSubscribe(
                SecurityStatusViewState::selectedRoom,
                SecurityStatusViewState::selectedSystem,
                SecurityStatusViewState::selectedSummary,
                SecurityStatusViewState::sensors
        ) { room, system, summary, sensors ->
            setState { copy(items = buildFilteredList(room, system, summary, sensors)) }
        }
    }

    private fun getSecuritySystems() {
        disposeOnClear(securityRepository.getSecuritySystems()
                .flatMap { securityRepository.getSensors(it) }
                .subscribe { it ->
                    Log.d(tag, Thread.currentThread().name)
                    // An empty result leaves the state unchanged. It also keeps `systems.first()`
                    // below from throwing.
                    if (it.isNotEmpty()) {
                        val systems = it.map { it.system }
                        val sensorItems = arrayListOf<SecuritySensorListItem>()

                        it.forEach {  system ->
                            system.sensors.forEach { sensor ->
                                sensor.states.forEach { state ->
                                    sensorStates[state] = sensor
                                }
                                // Each sensor gets exactly one list item, tagged with the system
                                // it came from so the system filter can match it.
                                sensorItems.add(SecuritySensorListItem(sensor.label, entity = sensor, system = system.system))
                            }
                        }
                        // Runs after the loop so the key set passed to the observer holds the
                        // states of every loaded sensor.
                        observeSensorStates()
                        // The first loaded system becomes the initial system filter.
                        setState { copy(systems = systems,
                                selectedSystem = systems.first(), sensors = sensorItems) }
                    }
                })
    }

    /**
     * A null filter lets every item through. Items are sorted by label, ignoring case, and then by
     * priority. `sortedBy` is stable, so label order is kept within a priority. Example: CRITICAL
     * "b", READY "A", CRITICAL "a" gives "a", "b", "A".
     */
    internal fun buildFilteredList(room: Room?, system: Service?, summary: SensorSummary?, sensors: List<SecuritySensorListItem>): List<SecuritySensorListItem> {
        return sensors.asSequence()
                .filter { system?.let { security -> it.system == security  } ?: true }
                .filter { room?.let { r -> it.entity.room == r.id } ?: true }
                .filter { summary?.let { s -> it.summary == s} ?: true }
                .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.label })
                .sortedBy { getSortPriority(it.summary!!) }
                .toList()
    }

    /**
     * Lower numbers sort first. UNKNOWN uses `Int.MAX_VALUE` so it always comes last.
     */
    private fun getSortPriority(summary: SensorSummary): Int {
        return when(summary) {
            SensorSummary.CRITICAL -> 0
            SensorSummary.TROUBLE -> 1
            SensorSummary.READY -> 2
            SensorSummary.UNKNOWN -> Int.MAX_VALUE
        }
    }

    /**
     * Passing null clears the room filter. The list is rebuilt through the `selectSubscribe` in
     * `init`.
     */
    fun setRoomFilter(room: Room?) {
        setState { copy(selectedRoom = room) }
    }

    fun setSystemFilter(system: Service?) {
        setState { copy(selectedSystem = system) }
    }

    fun setSummaryFilter(summary: SensorSummary?) {
        setState { copy(selectedSummary = summary) }
    }

    /**
     * Forwards to the repository and returns its result unchanged. The item's `bypassed` flag
     * changes only when the bypass state is later reported back through `observeSensorStates`.
     */
    fun setBypassState(securityEntity: SecurityEntity, bypassOn: Boolean) =
            securityRepository.setBypassState(securityEntity, bypassOn)

    private fun observeSensorStates() {
        disposeOnClear(contentStateModel.observeContentStates(sensorStates.keys, true)
                .subscribe {
                    // The same reading carries int, string and bool values. Which value is read
                    // depends on the state's type.
                    val state = it.state
                    val entity = sensorStates[state]
                    // Readings with no state name, or with a name not in `sensorStates`, are
                    // dropped.
                    if (entity != null && state != null) {
                        // State types: 1 = summary, 2 = status, 3 = bypassed
                        when(entity.typeFromState(state)) {
                            // Summary readings use the int value. `SensorSummary.fromInt` turns it
                            // into the enum that drives both the summary filter and the sort
                            // priority.
                            SecurityEntity.STATE_SENSOR_SUMMARY -> updateSensorSummary(SensorSummary.fromInt(it.intValue), state)
                            SecurityEntity.STATE_SENSOR_STATUS -> updateSensorStatus(SensorStatus.fromString(it.stringValue), state)
                            SecurityEntity.STATE_SENSOR_BYPASS_TOGGLE -> updateSensorBypassed(it.boolValue, state)
                        }
                    }
                })
    }

    /**
     * The item is matched by comparing the sensor's own summary state name with the name of the
     * reading. Readings for other sensors leave the item untouched.
     */
    private fun updateSensorSummary(summary: SensorSummary, state: String) =
            setState {
                copy(sensors = sensors.updateItems(
                        {
                            it.entity.stateFromType(SecurityEntity.STATE_SENSOR_SUMMARY) == state
                        },
                        {
                            it.copy(summary = summary)
                        }))
            }

    /**
     * Matches the item the same way, using the sensor's status state name.
     */
    private fun updateSensorStatus(status: SensorStatus, state: String) =
            setState {
                copy(sensors = sensors.updateItems(
                        {
                            it.entity.stateFromType(SecurityEntity.STATE_SENSOR_STATUS) == state
                        },
                        {
                            it.copy(status = status)
                        }))
            }

    /**
     * Matches the item the same way, using the sensor's bypass-toggle state name.
     */
    private fun updateSensorBypassed(bypassed: Boolean, state: String) =
            setState {
                copy(sensors = sensors.updateItems(
                        {
                            it.entity.stateFromType(SecurityEntity.STATE_SENSOR_BYPASS_TOGGLE) == state
                        },
                        {
                            it.copy(bypassed = bypassed)
                        }))
            }

    /**
     * Each `create` call resolves all three providers, so every new ViewModel gets its
     * dependencies at the moment it is built.
     */
    class Factory(
            private val securityRepository: Provider<SecurityRepository>,
            private val roomRepository: Provider<RoomRepository>,
            private val contentStateModel: Provider<ContentStateModel>
    ): InjectableViewModelFactory<SecurityStatusViewModel, SecurityStatusViewState, MviArgs> {
        override fun create(initialState: SecurityStatusViewState, arguments: MviArgs?): SecurityStatusViewModel {
            return SecurityStatusViewModel(
                    initialState = initialState,
                    securityRepository = securityRepository.get(),
                    roomRepository = roomRepository.get(),
                    contentStateModel = contentStateModel.get()
            )
        }
    }
}
