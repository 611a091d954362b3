/*
 * Manages a room selection for a daylight curve: it loads the curve from the repository, puts its
 * name and rooms into state, then subscribes to each room's status. Incoming statuses and user
 * toggles both go through a latch keyed by room name. The latch's callback writes a status into
 * the matching room. Activation sends the current curve name and rooms back to the repository. All
 * subscriptions and the latch are disposed when the view model is cleared.
 */
package com.selrono.controlapp.dev.daylight.rooms

import android.util.Log
import com.selrono.controlapp.dev.daylight.model.DayLightRoom
import com.selrono.controlapp.dev.daylight.model.DaylightRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import com.evrino.mvi.util.CompositeStateLatch
import javax.inject.Provider

class DaylightRoomSelectionViewModel(
    initialState: DayLightRoomSelectionViewState,
    private val daylightRepository: DaylightRepository

): BaseViewModel<DayLightRoomSelectionViewState>(initialState) {

    internal val roomStatusLatch = CompositeStateLatch<String, Boolean> { roomId, roomStatus ->
        updateRoomStatus(roomId, roomStatus)
    }

    init {
        logStateChanges()

        // The rooms are stored in state before per-room observation starts, so a status update
        // finds its room already there; load errors are only logged.
        disposeOnClear(daylightRepository.getCurve().subscribe({ curve ->
            setState { copy(curveName = curve.name, rooms = curve.rooms) }
            observeRoomStatus(rooms = curve.rooms)
        }, {
            Log.e(tag, "Could not load curve", it)
        }))

        disposeOnClear(roomStatusLatch)
    }

    private fun activateCurve() {
        withState { state ->
            daylightRepository.activateCurve(curveName = state.curveName, rooms = state.rooms)
        }
    }

    fun toggleRoom(room: DayLightRoom) {
        setState {
            copy(rooms = rooms.updateItems(predicate = { it.roomName == room.roomName }){
                // The new flag is the negation of the passed room's isActive, not of the stored
                // copy, and every room with that name receives it.
                copy(isActive = !room.isActive)
            })
        }
        // The room name and activateCurve are handed to the latch only after the local toggle is
        // applied.
        roomStatusLatch.sendState(room.roomName, ::activateCurve)
    }

    private fun updateRoomStatus(roomId: String, roomStatus: Boolean) {
        setState {
            copy(rooms = rooms.updateItems(predicate = { it.roomName == roomId }) {
                copy(isActive = roomStatus)
            })
        }
    }

    private fun observeRoomStatus(rooms: List<DayLightRoom>) {
        rooms.forEach { room ->
            disposeOnClear(daylightRepository.observeRoomStatus(room.roomName).subscribe {
                // Each emitted status goes to the latch under the room's name instead of straight
                // into state.
                roomStatusLatch.setState(key = room.roomName, state = it)
            })
        }
    }

    class Factory(
        private val daylightRepository: Provider<DaylightRepository>
    ) : InjectableViewModelFactory<DaylightRoomSelectionViewModel, DayLightRoomSelectionViewState, MviArgs> {

        override fun create(
            initialState: DayLightRoomSelectionViewState,
            arguments: MviArgs?
        ): DaylightRoomSelectionViewModel {
            // The repository is resolved from the provider once per create call.
            val repository = daylightRepository.get()
            return DaylightRoomSelectionViewModel(
                initialState = initialState,
                daylightRepository = repository
            )
        }
    }
}
