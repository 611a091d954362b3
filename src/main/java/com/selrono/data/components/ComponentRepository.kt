/*
 * Serves the component list cache-first, filling the cache from the local source on a miss.
 */
package com.selrono.data.components

import com.selrono.config.components.EDMComponent
import com.selrono.data.async.AppSchedulers

import io.reactivex.Maybe
import io.reactivex.Single
import javax.inject.Inject

class ComponentRepository @Inject constructor(private val local: ComponentLocalDataSource, private val cache: ComponentCacheDataSource, private val schedulers: AppSchedulers) {
    fun getComponents(): Single<List<EDMComponent>> {
       // Local is queried only if the cache completes empty. If the cache is empty and local has a
       // list, that list is cached and then returned. If both are empty, the result is emptyList
       // and nothing is cached. Subscription runs on the io scheduler.
       return Maybe.concat(
                    cache.getComponents(),
                    local.getComponents().doOnSuccess { cache.cacheComponents(it) })
                .first(emptyList())
                .subscribeOn(schedulers.io)
    }
}
