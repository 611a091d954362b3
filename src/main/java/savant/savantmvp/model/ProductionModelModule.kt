/*
 * Dagger bindings for the production graph, which initialize loads by default and
 * loadProductionModels restores. All providers are @Singleton, so one graph holds a single
 * instance of each model, shared by every consumer, with the HomeModel fed to nearly all the rest.
 * Color favorites come from ProductionColorFavoriteModel backed by the home model.
 * ServiceSyncModel gets a default sync config factory that decides from the home's start room and
 * the app's wall-mount flag. The auto-start set at the end names the models SavantMVP starts and
 * later disposes.
 */
package savant.savantmvp.model

import android.content.Context

import com.selrono.core.data.room.Room
import com.squareup.otto.Bus

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

import savant.async.schedulers.AsyncSchedulers
import savant.savantmvp.model.av.lmq.LMQModel
import savant.savantmvp.model.customscreens.CustomScreenDataModel
import savant.savantmvp.model.environmental.Shade.ShadeModel
import savant.savantmvp.model.environmental.climate.ClimateModel
import savant.savantmvp.model.environmental.doorlock.DoorLockModel
import savant.savantmvp.model.environmental.entry.EntryModel
import savant.savantmvp.model.environmental.fan.FanModel
import savant.savantmvp.model.environmental.garage.GarageModel
import savant.savantmvp.model.environmental.lighting.BaseColorFavoriteModel
import savant.savantmvp.model.environmental.lighting.LightingModel
import savant.savantmvp.model.environmental.lighting.ProductionColorFavoriteModel
import savant.savantmvp.model.environmental.lighting.TrueImageModel
import savant.savantmvp.model.keypad.HomeKeyPadModel
import savant.savantmvp.model.sdk.HomeModel
import savant.savantmvp.model.sdk.ProductionHomeModel
import savant.savantmvp.model.sdk.analytics.AnalyticsModel
import savant.savantmvp.model.sdk.analytics.AppInfo
import savant.savantmvp.model.sdk.analytics.LogSenderModel
import savant.savantmvp.model.sdk.analytics.ProductionAnalyticsModel
import savant.savantmvp.model.servicesync.ScreenSyncConfig
import savant.savantmvp.model.servicesync.ServiceSyncModel

@Module
class ProductionModelModule {
    /**
     * Shared home model: nearly every other binding here depends on this one instance.
     */
    @Provides
    @Singleton
    fun provideHomeModel(bus: Bus, schedulers: AsyncSchedulers): HomeModel {
        return ProductionHomeModel(bus)
    }

    @Provides
    @Singleton
    fun provideLightingModel(model: HomeModel, schedulers: AsyncSchedulers, trueImageModel: TrueImageModel, colorFavoriteModel: BaseColorFavoriteModel): LightingModel {
        return LightingModel(model, schedulers, trueImageModel, colorFavoriteModel)
    }

    @Provides
    @Singleton
    fun provideTrueImageModel(model: HomeModel): TrueImageModel {
        return TrueImageModel(model)
    }

    /**
     * Production favorites are backed by the home model, where the demo graph uses a standalone
     * DemoColorFavoriteModel.
     */
    @Provides
    @Singleton
    fun provideColorFavoriteModel(model: HomeModel): BaseColorFavoriteModel {
        return ProductionColorFavoriteModel(model)
    }

    @Provides
    @Singleton
    fun provideShadeModel(model: HomeModel, schedulers: AsyncSchedulers): ShadeModel {
        return ShadeModel(model, schedulers)
    }

    @Provides
    @Singleton
    fun provideClimateModel(model: HomeModel, schedulers: AsyncSchedulers): ClimateModel {
        return ClimateModel(model, schedulers)
    }

    @Provides
    @Singleton
    fun provideFanModel(model: HomeModel, schedulers: AsyncSchedulers): FanModel {
        return FanModel(model, schedulers)
    }

    @Provides
    @Singleton
    fun provideDoorLockModel(model: HomeModel, schedulers: AsyncSchedulers): DoorLockModel {
        return DoorLockModel(model, schedulers)
    }

    @Provides
    @Singleton
    fun provideGarageModel(model: HomeModel, schedulers: AsyncSchedulers): GarageModel {
        return GarageModel(model, schedulers)
    }

    /**
     * Takes AppInfo besides the home model and schedulers, and EntryModel is also one of the
     * auto-start models.
     */
    @Provides
    @Singleton
    fun provideEntryModel(model: HomeModel, schedulers: AsyncSchedulers, appInfo: AppInfo): EntryModel {
        return EntryModel(model, schedulers, appInfo)
    }

    @Provides
    @Singleton
    fun provideHomeKeyPadModel(model: HomeModel, schedulers: AsyncSchedulers): HomeKeyPadModel {
        return HomeKeyPadModel(model, schedulers)
    }

    @Provides
    @Singleton
    fun provideCustomScreenModel(model: HomeModel, schedulers: AsyncSchedulers): CustomScreenDataModel {
        return CustomScreenDataModel(model, schedulers)
    }

    @Provides
    @Singleton
    fun provideAnalyticsModel(): AnalyticsModel {
        return ProductionAnalyticsModel()
    }

    @Provides
    @Singleton
    fun provideLMQModel(bus: Bus, homeModel: HomeModel): LMQModel {
        return LMQModel(bus, homeModel)
    }

    @Provides
    @Singleton
    fun provideServiceSyncModel(context: Context, appInfo: AppInfo, homeModel: HomeModel, schedulers: AsyncSchedulers): ServiceSyncModel {

        return ServiceSyncModel(context, homeModel, schedulers).apply {
            // Wall-mounted screens with a start room follow that room's now playing
            setDefaultConfigFactory(object : ServiceSyncModel.SyncConfigFactory {
                // Evaluated whenever it is invoked, so startRoomId is read at that moment, not
                // when the binding is provided. Traced: no start room gives
                // syncInactiveCurrentRoom whatever the mount flag, and a start room on a screen
                // that is not wall mounted also gives syncInactiveCurrentRoom. Only a start room
                // plus isWallMounted gives syncRoomNowPlaying for a Room built from that id.
                override fun createDefaultSyncConfig(): ScreenSyncConfig {
                    return homeModel.startRoomId?.let {
                        if (appInfo.isWallMounted) {
                            ScreenSyncConfig.syncRoomNowPlaying(Room(it))
                        } else {
                            ScreenSyncConfig.syncInactiveCurrentRoom()
                        }
                    } ?: ScreenSyncConfig.syncInactiveCurrentRoom()
                }
            })
        }
    }

    /**
     * Gets Context and AppInfo along with the home model, and is started and disposed with the
     * rest of the graph.
     */
    @Provides
    @Singleton
    fun provideLogSenderModel(homeModel: HomeModel, context: Context, appInfo: AppInfo): LogSenderModel {
        return LogSenderModel(homeModel, context, appInfo)
    }

    @Provides
    @Singleton
    fun provideAutoStartModels(homeModel: HomeModel,
                               trueImageModel: TrueImageModel,
                               climateModel: ClimateModel,
                               logsSenderModel: LogSenderModel,
                               serviceSyncModel: ServiceSyncModel,
                               entryModel: EntryModel): Set<AutoStartModel> {
        return setOf(
                homeModel,
                trueImageModel,
                climateModel,
                logsSenderModel,
                serviceSyncModel,
                entryModel
        )
    }
}
