/*
 * Keeps lists of services per zone id in a thread-safe map, and empties the whole map when the
 * cache is cleared.
 */
package com.selrono.data.tiling

import com.selrono.core.data.service.Service
import com.selrono.data.cache.CacheDataSource

import java.util.concurrent.ConcurrentHashMap

class TilingCacheDataSource : CacheDataSource {

	// Map<ZoneId, List<TilingServices>>
	private val tilingServicesForZones = ConcurrentHashMap<String, List<Service>>()

	override fun clearCache() {
		tilingServicesForZones.clear()
	}
}
