/*
 * Serves the room list from the in-memory cache and, on a miss, loads it from the local source and
 * caches it. Otto room updates are pushed into a subject, and the current room falls back to the
 * shared NO_ROOM sentinel.
 */
package com.selrono.data.rooms

import com.selrono.control.events.rooms.RoomUpdateEvent
import com.selrono.core.data.room.Room
import com.selrono.data.connection.HomeConnectionModel
import com.selrono.data.facade.SavantContextFacade
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class RoomRepository(
    bus: Bus,
    private val local: RoomLocalDataSource,
    private val cache: RoomCacheDataSource,
    private val savantContext: SavantContextFacade,
    private val homeConnectionModel: HomeConnectionModel) {

    private val roomState: PublishSubject<Room> = PublishSubject.create()

   @Suppress("UNUSED")
   inner class EventLifecycle {
       @Subscribe
       fun onRoomUpdate(event: RoomUpdateEvent) {
           roomState.onNext(event.room ?: NO_ROOM)
       }
   }

    init {
        bus.register(EventLifecycle())
    }

    val currentRoom: Room get() = savantContext.currentRoom ?: NO_ROOM

    val isCurrentlyInRoom: Boolean
        get() = currentRoom !== NO_ROOM

    /**
     * Maybe.concat subscribes to the local source only when the cache completes empty. first()
     * takes the earliest list, or an empty list when both sources are empty.
     */
    fun getAllRooms(): Single<List<Room>>
    = Maybe.concat(
            cache.getAllRooms(),
            local.getAllRooms().doOnSuccess{ cache.cacheAllRooms(it) }
    ).first(listOf()).subscribeOn(Schedulers.io())

    fun getSortedRooms(unsortedRooms: List<Room>): Single<List<Room>>
    = getAllRooms().flatMap { allRooms -> sortRooms(unsortedRooms, allRooms) }

    private fun sortRooms(unsortedRooms: List<Room>, allRooms: List<Room>): Single<List<Room>> = Single.fromCallable {
        val roomIndexMap = HashMap<Room, Int>()
        // For example, allRooms [A, B, C] maps A to 0, B to 1 and C to 2, so [C, X, A] sorts to
        // [A, C, X], with X given index 3.
        allRooms.forEachIndexed { index, room -> roomIndexMap[room] = index }

        unsortedRooms.sortedWith(Comparator { lhs, rhs ->
            val lhsIndex = roomIndexMap[lhs] ?: allRooms.size
            val rhsIndex = roomIndexMap[rhs] ?: allRooms.size
            // Order by position in the full room list; rooms not found there go last, in input order
            lhsIndex.compareTo(rhsIndex)
        })
    }

    companion object {
        val NO_ROOM = Room()
    }
}
