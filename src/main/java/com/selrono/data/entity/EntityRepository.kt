/*
 * Serves entity lists cache-first: on a cache miss it loads from control data and caches the
 * result, and if both sources are empty it emits an empty list, all on the IO scheduler.
 */
package com.selrono.data.entity

import com.selrono.core.data.SavantEntities.Entity
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class EntityRepository(private val local: EntityLocalDataSource, private val cache: EntityCacheDataSource) {

    /**
     * Maybe.concat subscribes to the local source only after the cache completes empty, so a cache
     * hit never reads control data.
     */
    fun getEntities(room: Room?, zone: String?, service: Service): Single<List<Entity>> =
        Maybe.concat(
            cache.getEntities(room, zone, service),
            local.getEntities(room, zone, service)
                .doOnSuccess { cache.cacheEntities(room, zone, service, it) }
        ).first(emptyList())
            .subscribeOn(Schedulers.io())
}
