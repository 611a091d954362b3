/*
 * Dagger bindings for the demo graph, reached through MVPComponent's DemoModelModule overload.
 * They match ProductionModelModule binding for binding, except that color favorites come from
 * DemoColorFavoriteModel and ServiceSyncModel gets no default sync config factory. Every provider
 * is @Singleton, so within one demo graph each model is built once and every consumer, the
 * auto-start set included, shares the same instances. Each time loadDemoModels switches to demo,
 * it asks for a fresh graph and so gets fresh instances.
 */
package savant.savantmvp.model

import android.content.Context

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
import savant.savantmvp.model.environmental.lighting.DemoColorFavoriteModel
import savant.savantmvp.model.environmental.lighting.LightingModel
import savant.savantmvp.model.environmental.lighting.TrueImageModel
import savant.savantmvp.model.keypad.HomeKeyPadModel
import savant.savantmvp.model.sdk.HomeModel
import savant.savantmvp.model.sdk.ProductionHomeModel
import savant.savantmvp.model.sdk.analytics.AnalyticsModel
import savant.savantmvp.model.sdk.analytics.AppInfo
import savant.savantmvp.model.sdk.analytics.LogSenderModel
import savant.savantmvp.model.sdk.analytics.ProductionAnalyticsModel
import savant.savantmvp.model.servicesync.ServiceSyncModel

@Module
class DemoModelModule {
    /**
     * Demo mode keeps the production home model, built from the event bus, so only the bindings
     * noted below differ from production.
     */
    @Provides
    @Singleton
    fun provideHomeModel(bus: Bus, schedulers: AsyncSchedulers): HomeModel {
        return ProductionHomeModel(bus)
    }

    /**
     * Receives the graph's single TrueImageModel and the demo color favorite binding, so lighting
     * in demo mode reads favorites from DemoColorFavoriteModel.
     */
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
     * This binding differs from production: a DemoColorFavoriteModel built with no arguments,
     * independent of the home model passed in.
     */
    @Provides
    @Singleton
    fun provideColorFavoriteModel(model: HomeModel): BaseColorFavoriteModel {
        return DemoColorFavoriteModel()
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
     * EntryModel is also in the auto-start set, so this same instance is started when the demo
     * graph loads.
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

    /**
     * Unlike production, no default sync config factory is installed on this instance.
     */
    @Provides
    @Singleton
    fun provideServiceSyncModel(context: Context, appInfo: AppInfo, homeModel: HomeModel, schedulers: AsyncSchedulers): ServiceSyncModel {
        return ServiceSyncModel(context, homeModel, schedulers)
    }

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
