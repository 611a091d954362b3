/*
 * Tracks daylight for the current room and across the curve's rooms, and publishes the results as
 * DaylightStatusViewState. On construction it asks whether daylight is available, copies the
 * current room's status into a StateLatch whose changes write roomToggleStatus, and counts the
 * active rooms. Toggling sets the state at once, then loads the curve and sends an activation
 * through the latch. The subscriptions made in init end with the view model through
 * disposeOnClear, while the toggle subscription is disposed separately.
 */
package com.selrono.controlapp.dev.daylight.status

import com.selrono.controlapp.dev.daylight.model.DaylightRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.data.rooms.RoomRepository
import com.selrono.logger.logE
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import com.evrino.mvi.util.StateLatch
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import javax.inject.Provider

class DaylightStatusViewModel(
        initialState: DaylightStatusViewState,
        val daylight: DaylightRepository,
        val roomRepository: RoomRepository
) : BaseViewModel<DaylightStatusViewState>(initialState) {

    /**
     * Each change the latch reports is written to roomToggleStatus through
     * updateRoomDaylightStatus.
     */
    val daylightRoomStatusLatch = StateLatch<Boolean>(
            onChange = this::updateRoomDaylightStatus
    )

    /**
     * Holds only the latest toggle request, so a repeated toggle cancels a curve load that is
     * still in flight.
     */
    private var toggleDisposable: Disposable? = null

    fun isInRoom() = roomRepository.isCurrentlyInRoom

    init {
        fetchDaylightCapabilities()

        // The room status subscription is made only when a room is current; otherwise nothing here
        // feeds the latch.
        if (isInRoom()) {
            val room = roomRepository.currentRoom
            disposeOnClear(daylight.observeRoomStatus(room.name).subscribe {
                daylightRoomStatusLatch.setState(it)
            })
        }

        observeActiveRoomCount()

        // Registering the latch here releases it when the view model is cleared.
        disposeOnClear(daylightRoomStatusLatch)
    }

    fun toggleRoomDaylight(isChecked: Boolean) {
        // The switch state changes before the curve loads, so the UI shows the tap at once.
        updateRoomDaylightStatus(isChecked)
        toggleDisposable?.dispose()

        toggleDisposable = daylight.getCurve().subscribe({ curve ->
            daylightRoomStatusLatch.sendState {
                // Only the current room's entry changes. It is set to isChecked.
                daylight.activateCurve(curve.name, curve.rooms.updateItems(
                        { it.roomName == roomRepository.currentRoom.name },
                        { copy(isActive = isChecked) }
                ))
            }
        }, {
            logE(tag, it) { "Could not load curve" }
        })
    }

    /**
     * toggleDisposable is not registered with disposeOnClear, so it is disposed here.
     */
    override fun onCleared() {
        super.onCleared()
        toggleDisposable?.dispose()
    }

    private fun observeActiveRoomCount() {
        disposeOnClear(daylight.getCurve()
                .flatMapObservable { curve ->
                    val rooms = curve.rooms.map {
                        daylight.observeRoomStatus(it.roomName)
                    }

                    // Number of rooms whose daylight status is currently on
                    Observable.combineLatest(rooms) { result -> result.count { it == true } }

                }.subscribe ({ count ->
                    setState { copy(activeRooms = count) }
                }, {
                    logE(tag, it) { "Could not load curve" }
                })
        )
    }

    private fun updateRoomDaylightStatus(isChecked: Boolean) {
        setState { copy(roomToggleStatus = isChecked) }
    }

    private fun fetchDaylightCapabilities() {
        // Outside a room, capability is queried with null.
        val room = if (roomRepository.isCurrentlyInRoom) roomRepository.currentRoom else null
        disposeOnClear(daylight.isDaylightCapable(room).subscribe { it: Boolean ->
            setState { copy(hasDaylight = it) }
        })
    }

    class Factory(
        private val daylightRepository: Provider<DaylightRepository>,
        private val roomRepository: Provider<RoomRepository>
    ) : InjectableViewModelFactory<DaylightStatusViewModel, DaylightStatusViewState, MviArgs> {
        /**
         * The providers are resolved on each create call.
         */
        override fun create(initialState: DaylightStatusViewState, arguments: MviArgs?) = DaylightStatusViewModel(
                initialState,
                daylightRepository.get(),
                roomRepository.get()
        )
    }
}
