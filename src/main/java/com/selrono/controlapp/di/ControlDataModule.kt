/*
 * Adds EnergyRepository to the cache data source map under CacheKey.ENERGY_LEVELS, so lookups by
 * that key reach it.
 */
package com.selrono.controlapp.di

import com.selrono.controlapp.dev.energy.repository.EnergyRepository
import com.selrono.data.DataModule
import com.selrono.data.cache.CacheDataSource
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ControlDataModule: DataModule() {

    @Binds
    @IntoMap
    @CacheDataSourceKey(CacheKey.ENERGY_LEVELS)
    abstract fun provideEnergyRepository(cache: EnergyRepository): CacheDataSource

}
