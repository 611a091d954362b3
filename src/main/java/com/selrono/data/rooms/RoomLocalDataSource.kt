/*
 * Reads the room list from the control facade's data and completes empty when that data is null.
 */
package com.selrono.data.rooms

import com.selrono.core.data.room.Room
import com.selrono.data.facade.SavantControlFacade
import io.reactivex.Maybe

class RoomLocalDataSource(private val control: SavantControlFacade) {

    fun getAllRooms(): Maybe<List<Room>> = Maybe.create { e ->
        control.data?.let { data -> e.onSuccess(data.allRooms) } ?: e.onComplete()
    }
}
