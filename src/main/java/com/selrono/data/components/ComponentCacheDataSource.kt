/*
 * Keeps the last fetched component list in memory as a singleton shared by all repository calls.
 */
package com.selrono.data.components

import com.selrono.config.components.EDMComponent
import com.selrono.data.cache.CacheDataSource

import io.reactivex.Maybe

import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ComponentCacheDataSource @Inject constructor() : CacheDataSource {
    /**
     * Null means nothing is cached; an empty list is a valid cached value.
     */
    private val componentCache = AtomicReference<List<EDMComponent>?>()

    /**
     * The reference is read when subscribed, not when called; a null value completes without a
     * value, so the caller can fall through.
     */
    fun getComponents() = Maybe.create<List<EDMComponent>> { e ->
        val components = componentCache.get()

        components?.let { e.onSuccess(it) } ?: e.onComplete()
    }

    fun cacheComponents(components: List<EDMComponent>) {
        componentCache.set(components)
    }

    override fun clearCache() {
        componentCache.set(null)
    }
}
