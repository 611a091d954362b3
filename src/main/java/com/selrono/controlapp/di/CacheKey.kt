package com.selrono.controlapp.di

/**
 * Names the cache data sources of the app.
 */
enum class CacheKey {
    ENERGY_LEVELS
}
