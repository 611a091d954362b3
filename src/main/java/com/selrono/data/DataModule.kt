/*
 * Wires the data layer for Dagger by mapping each interface to the class that implements it, so
 * callers depend only on the interface. The five cache sources are also added to one injectable
 * Set of CacheDataSource, which CacheDataModel walks to clear every cache at once. Adding a new
 * cache to that clearing pass takes one more @IntoSet binding here.
 */
package com.selrono.data

import com.selrono.data.battery.BatteryModel
import com.selrono.data.battery.BatteryModelImpl
import com.selrono.data.cache.CacheDataSource
import com.selrono.data.components.ComponentCacheDataSource
import com.selrono.data.connection.HomeConnectionModel
import com.selrono.data.connection.HomeConnectionModelImpl
import com.selrono.data.entity.EntityCacheDataSource
import com.selrono.data.favorites.FavoritesModel
import com.selrono.data.favorites.FavoritesModelImpl
import com.selrono.data.images.ImageModel
import com.selrono.data.images.ImageModelImpl
import com.selrono.data.rooms.RoomCacheDataSource
import com.selrono.data.scenes.ScenesModel
import com.selrono.data.scenes.ScenesModelImpl
import com.selrono.data.service.ServiceCacheDataSource
import com.selrono.data.states.ContentStateModel
import com.selrono.data.states.ContentStateModelImpl
import com.selrono.data.tiling.TilingCacheDataSource
import com.selrono.data.tiling.TilingServiceRepository
import com.selrono.data.tiling.TilingServiceRepositoryImpl
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import dagger.multibindings.Multibinds

@Module
abstract class DataModule {

    @IntoSet
    @Binds abstract fun provideServiceRequestCache(cache: ServiceCacheDataSource): CacheDataSource

    @IntoSet
    @Binds abstract fun provideEntityCache(cache: EntityCacheDataSource): CacheDataSource

    @IntoSet
    @Binds abstract fun provideRoomCache(cache: RoomCacheDataSource): CacheDataSource

    @IntoSet
    @Binds abstract fun provideComponentCache(cache: ComponentCacheDataSource): CacheDataSource

    @IntoSet
    @Binds abstract fun provideTilingServicesCache(cache: TilingCacheDataSource): CacheDataSource

    @Multibinds
    abstract fun cacheDataSources(): Set<CacheDataSource>

    @Binds abstract fun bindTilingServicesRepository(repository: TilingServiceRepositoryImpl) : TilingServiceRepository

    @Binds internal abstract fun provideContentStateModel(model: ContentStateModelImpl): ContentStateModel

    @Binds abstract fun provideScenesModel(model: ScenesModelImpl): ScenesModel

    @Binds abstract fun provideFavoritesModel(model: FavoritesModelImpl): FavoritesModel

    @Binds abstract fun provideHomeConnectionModel(model: HomeConnectionModelImpl): HomeConnectionModel

    @Binds abstract fun provideBatteryModel(model: BatteryModelImpl): BatteryModel

    @Binds abstract fun provideImageModel(model: ImageModelImpl): ImageModel
}
