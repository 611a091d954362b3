package com.selrono.controlapp.di

import dagger.MapKey

/**
 * Map key for the cache data sources bound in [ControlDataModule].
 */
@MapKey
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class CacheDataSourceKey(val value: CacheKey)
