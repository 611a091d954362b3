/*
 * Contract every cache must meet so it can be cleared in one pass.
 */
package com.selrono.data.cache

interface CacheDataSource {
    fun clearCache()
}
