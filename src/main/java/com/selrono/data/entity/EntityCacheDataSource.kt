/*
 * Keeps entity lists in memory, keyed by room, zone and service, and serves them as a Maybe that
 * completes empty on a miss; clearCache drops every entry.
 */
package com.selrono.data.entity

import com.selrono.core.data.SavantEntities.Entity
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.cache.CacheDataSource

import io.reactivex.Maybe

import java.util.concurrent.ConcurrentHashMap

class EntityCacheDataSource : CacheDataSource {

    /**
     * Data-class equality compares all three fields, so a null room or zone is its own key value
     * and does not act as a wildcard.
     */
    data class CacheKey(private val room: Room?, private val zone: String?, private val service: Service)

    private val entitiesCache = ConcurrentHashMap<CacheKey, List<Entity>>()

    fun getEntities(room: Room?, zone: String?, service: Service): Maybe<List<Entity>> = Maybe.create { e ->
        val entities = entitiesCache[CacheKey(room, zone, service)]
        if(entities != null) e.onSuccess(entities)
        else e.onComplete()
    }

    fun cacheEntities(room: Room?, zone: String?, service: Service, entities: List<Entity>) {
        entitiesCache[CacheKey(room, zone, service)] = entities
    }

    override fun clearCache() {
        entitiesCache.clear()
    }
}
