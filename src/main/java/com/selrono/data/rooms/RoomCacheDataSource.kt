/*
 * Keeps the full room list in memory and returns it as a Maybe that completes empty until a list
 * is cached, or after clearCache.
 */
package com.selrono.data.rooms

import com.selrono.core.data.room.Room
import com.selrono.data.cache.CacheDataSource
import io.reactivex.Maybe
import java.util.concurrent.atomic.AtomicReference

class RoomCacheDataSource : CacheDataSource {

    /**
     * A null value means nothing is cached.
     */
    private val allRooms: AtomicReference<List<Room>> = AtomicReference()

    fun getAllRooms(): Maybe<List<Room>> = Maybe.create { e ->
        val value = allRooms.get()
        if (value != null) {
            e.onSuccess(value)
        } else {
            e.onComplete()
        }
    }

    fun cacheAllRooms(allRooms: List<Room>) {
        this.allRooms.set(allRooms)
    }

    override fun clearCache() {
        allRooms.set(null)
    }
}
